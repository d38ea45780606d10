// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc.xml;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.TagElem;

public class XmlDocumentUtil
{
	/** The tag at the slash-separated path of tag names from the document's top, made where missing. */
	public static TagElem ensureTagPath(Document doc, String path)
	{
		DocumentElement parent = doc.getRootElement();
		for (String name : path.split("/"))
		{
			TagElem tag = ElementIteratorUtil.getFirstTag(name, parent);
			if (tag == null)
			{
				tag = doc.createTag(name);
				parent.insertChild(tag, null);
			}
			parent = tag;
		}
		return (TagElem)parent;
	}

	/** Inserts tag into parent before the given child, or at the end when before is null. */
	public static void insertTag(TagElem tag, TagElem parent, DocumentElement before)
	{
		parent.insertChild(tag, before);
	}

	/** An attribute name as a Java variable name: "servlet-name" gives "servletName". */
	public static String attrNameToVarName(String attrName)
	{
		StringBuilder name = new StringBuilder();
		boolean upper = false;
		for (char c : attrName.toCharArray())
		{
			if (!Character.isJavaIdentifierPart(c))
				upper = name.length() != 0;
			else
			{
				name.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return name.toString();
	}
}
