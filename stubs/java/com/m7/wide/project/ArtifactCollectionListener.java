// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project;

import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.ProjectArtifact;

/** Told by a web project about its artifact collection. */
public interface ArtifactCollectionListener
{
	void collectionStarted(WebProject project);

	void collectionDone(WebProject project, boolean globalWebVarsChanged);

	void artifactAdded(WebProject project, IArtifact artifact);

	void artifactRemoved(WebProject project, IArtifact artifact);

	void artifactChanged(WebProject project, IArtifact artifact);

	void projectStartRebuilt(WebProject project);

	void projectRebuilt(ProjectArtifact projectArtifact);
}
