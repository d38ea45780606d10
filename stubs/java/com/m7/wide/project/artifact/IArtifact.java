// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project.artifact;

import java.io.File;

public interface IArtifact
{
	File getDefinitionFile();
}
