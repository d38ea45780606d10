// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project;

/** Told by its web project about changed resources of the project. */
public interface ProjectResourceChangeListener
{
	void resourceChanged(ProjectResourceChangeEvent evt);
}
