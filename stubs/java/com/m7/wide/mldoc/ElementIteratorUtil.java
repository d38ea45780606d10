// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds child tags by tag name.
 */
public class ElementIteratorUtil
{
	/** The children of parent with the tag name that are instances of elemClass, in document order. */
	public static <T> List<T> getTags(String tagName, DocumentElement parent, Class<T> elemClass)
	{
		List<T> tags = new ArrayList<T>();
		for (int i = 0; i < parent.getChildrenCount(); i++)
		{
			DocumentElement child = parent.getChild(i);
			if (child instanceof TagElem && tagName.equals(((TagElem)child).getTagName()) && elemClass.isInstance(child))
				tags.add(elemClass.cast(child));
		}
		return tags;
	}

	/** The first child of parent with the tag name, or null. */
	public static TagElem getFirstTag(String tagName, DocumentElement parent)
	{
		List<TagElem> tags = getTags(tagName, parent, TagElem.class);
		return tags.isEmpty() ? null : tags.get(0);
	}
}
