// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project.artifact.collectors;

import com.m7.wide.mldoc.TagElem;
import com.m7.wide.project.artifact.IArtifact;

public interface IArtifactCollectionMgr
{
	void addTypeReference(IArtifact srcArtifact, String typeName, TagElem elem, String attrName, boolean isClass);
}
