// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the text of tags and the values of attributes.
 */
public class ElementUtil
{
	/** The trimmed text of the tag, null when it has none. */
	public static String getTagText(TagElem tag)
	{
		String text = tag.getText() != null ? tag.getText().trim() : "";
		return text.length() != 0 ? text : null;
	}

	public static void setTagText(TagElem tag, String text)
	{
		tag.setText(text);
	}

	/** The text of the first sub-tag of parent with the name, null when there is none. */
	public static String getTagText(String tagName, TagElem parent)
	{
		TagElem tag = ElementIteratorUtil.getFirstTag(tagName, parent);
		return tag != null ? getTagText(tag) : null;
	}

	/** Sets the text of the named sub-tag, adding it at the end when missing; null removes it. */
	public static void setTagText(String tagName, TagElem parent, String text)
	{
		TagElem tag = ElementIteratorUtil.getFirstTag(tagName, parent);
		if (text == null)
		{
			if (tag != null)
				parent.removeChild(tag);
			return;
		}
		if (tag == null)
		{
			tag = parent.getDocument().createTag(tagName);
			parent.insertChild(tag, null);
		}
		tag.setText(text);
	}

	/** The value as the element resolves it: trimmed, null when empty. */
	public static String getFixedAttrValue(DocumentElement elem, AttributeValue value)
	{
		String text = value != null && value.getString() != null ? value.getString().trim() : "";
		return text.length() != 0 ? text : null;
	}

	/** The fixed values of the attribute on each element that has one, in list order. */
	public static List<String> getFixedAttrValues(List<? extends TagElem> elems, String attrName)
	{
		List<String> values = new ArrayList<String>();
		for (TagElem elem : elems)
		{
			String value = NestedTagAttrUtil.getFixedAttrValue(elem, attrName);
			if (value != null)
				values.add(value);
		}
		return values;
	}
}
