// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tag of a markup document: its name, attributes, text and child tags.
 */
public class TagElem extends DocumentElement
{
	private String mTagName;
	private String mText;
	private Map<String, String> mAttributes = new LinkedHashMap<String, String>();

	public TagElem(Document doc)
	{
		super(doc);
	}

	public String getTagName()
	{
		return mTagName;
	}

	public void setTagName(String tagName)
	{
		mTagName = tagName;
	}

	public TagDefinition getTagDefinition()
	{
		return new TagDefinition(mTagName);
	}

	/** The tag's own text, as written. */
	public String getText()
	{
		return mText;
	}

	public void setText(String text)
	{
		mText = text;
	}

	public String getAttribute(String name)
	{
		return mAttributes.get(name);
	}

	/** Sets an attribute; null removes it. */
	public void setAttribute(String name, String value)
	{
		if (value == null)
			mAttributes.remove(name);
		else
			mAttributes.put(name, value);
	}

	public String toString()
	{
		return mTagName;
	}

	/**
	 * The definition of a kind of tag.
	 */
	public static class TagDefinition
	{
		private String mName;

		public TagDefinition(String name)
		{
			mName = name;
		}

		public String getName()
		{
			return mName;
		}
	}
}
