// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project.artifact.collectors;

import com.m7.wide.mldoc.ElementIterator;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;
import com.m7.wide.webapp.WebApp;

import java.io.File;

/** A plug-in's collector: the host offers it each document file of a project. */
public abstract class AbstractCollector
{
	/** Collects the artifacts of the file's document; false when this collector does not handle the file. */
	public abstract boolean collectArtifacts(DocArtifactCollectionHelper helper, File file, ElementIterator documentIterator, boolean referencesOnly);

	public abstract boolean fileNeedsCollectionOrValidation(File file, WebApp webApp);
}
