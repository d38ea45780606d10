// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc.xml;

import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.TagElem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A slash-separated path of tag names, e.g. "jsp-config/taglib".
 */
public class TagPath
{
	private String[] mNames;

	public TagPath(String path)
	{
		mNames = path.split("/");
	}

	/** The name of the tags the path leads to: its last name. */
	public String getTagName()
	{
		return mNames[mNames.length - 1];
	}

	/** The tags at this path below parent, in document order. */
	public List<TagElem> getTags(DocumentElement parent)
	{
		List<? extends DocumentElement> parents = Collections.singletonList(parent);
		List<TagElem> tags = new ArrayList<TagElem>();
		for (String name : mNames)
		{
			tags = new ArrayList<TagElem>();
			for (DocumentElement elem : parents)
				tags.addAll(ElementIteratorUtil.getTags(name, elem, TagElem.class));
			parents = tags;
		}
		return tags;
	}
}
