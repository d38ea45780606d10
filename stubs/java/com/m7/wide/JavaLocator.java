// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

/** A locator of Java classes, methods and fields (marker attributes java.class, java.method, java.field). */
public interface JavaLocator extends Locator
{
}
