// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import java.util.Map;

/**
 * Attributes of a tag, where a sub-tag's text counts as an attribute of its parent under the name
 * getNestedTagAttrName makes ("&lt;servlet-name&gt;" for servlet-name); other names are the tag's
 * own attributes.
 */
public class NestedTagAttrUtil
{
	public static String getNestedTagAttrName(String tagName)
	{
		return "<" + tagName + ">";
	}

	private static String getNestedTagName(String attrName)
	{
		return attrName.startsWith("<") ? attrName.substring(1, attrName.length() - 1) : null;
	}

	public static AttributeValue getAttributeValue(TagElem tag, String attrName)
	{
		String tagName = getNestedTagName(attrName);
		String value = tagName != null ? ElementUtil.getTagText(tagName, tag) : tag.getAttribute(attrName);
		return value != null ? new AttributeValue(value) : null;
	}

	/** Sets the value; null removes the attribute (or the sub-tag). */
	public static void setAttributeValue(TagElem tag, String attrName, AttributeValue value)
	{
		String text = value != null ? value.getString() : null;
		String tagName = getNestedTagName(attrName);
		if (tagName != null)
			ElementUtil.setTagText(tagName, tag, text);
		else
			tag.setAttribute(attrName, text);
	}

	/** Sets each attribute name of the map to its AttributeValue. */
	public static void setAttributeValues(TagElem tag, Map<String, AttributeValue> values)
	{
		for (Map.Entry<String, AttributeValue> entry : values.entrySet())
			setAttributeValue(tag, entry.getKey(), entry.getValue());
	}

	public static String getFixedAttrValue(TagElem tag, String attrName)
	{
		return ElementUtil.getFixedAttrValue(tag, getAttributeValue(tag, attrName));
	}

	/** The definition of the attribute: a document type without a schema knows only text values. */
	public static TagAttribute getTagAttribute(TagElem tag, String attrName)
	{
		return new TagAttribute(attrName, "string", null, null);
	}
}
