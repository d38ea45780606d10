// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project.artifact.collectors;

import com.m7.wide.mldoc.TagElem;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;

/** Records what the elements of a collected document report into the helper of the collection. */
public class ArtifactCollectionMgr implements IArtifactCollectionMgr
{
	private DocArtifactCollectionHelper mHelper;

	public ArtifactCollectionMgr(DocArtifactCollectionHelper helper)
	{
		mHelper = helper;
	}

	public DocArtifactCollectionHelper getHelper()
	{
		return mHelper;
	}

	public void addTypeReference(IArtifact srcArtifact, String typeName, TagElem elem, String attrName, boolean isClass)
	{
		mHelper.getReferences().add(new ArtifactRef(typeName, elem, attrName));
	}
}
