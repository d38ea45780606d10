// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project.artifact;

public class ProjectArtifact
{
}
