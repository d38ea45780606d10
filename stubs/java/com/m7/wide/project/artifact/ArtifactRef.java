// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project.artifact;

import com.m7.wide.mldoc.TagElem;

/** A reference from an element's attribute to a named artifact, such as a type. */
public class ArtifactRef
{
	private String mName;
	private TagElem mElem;
	private String mAttrName;

	public ArtifactRef(String name, TagElem elem, String attrName)
	{
		mName = name;
		mElem = elem;
		mAttrName = attrName;
	}

	public String getName()
	{
		return mName;
	}

	public TagElem getElement()
	{
		return mElem;
	}

	public String getAttrName()
	{
		return mAttrName;
	}
}
