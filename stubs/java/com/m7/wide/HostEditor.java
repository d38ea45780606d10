// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

/** The host's editor that holds a plug-in's document editor. */
public class HostEditor
{
}
