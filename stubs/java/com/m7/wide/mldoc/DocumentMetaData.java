// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import com.m7.wide.mldoc.xml.XmlDocument;

import java.util.HashMap;
import java.util.Map;

/**
 * A document type: its document class, the element class of each tag name, its preferences.
 */
public class DocumentMetaData
{
	private String mDocType;
	private Class mDocClass = XmlDocument.class;
	private Map<String, Class> mElemClasses = new HashMap<String, Class>();
	private Document.ContentProperties mContentProperties = new Document.ContentProperties();

	public DocumentMetaData(String docType)
	{
		mDocType = docType;
	}

	public String getDocType()
	{
		return mDocType;
	}

	public Class getDocClass()
	{
		return mDocClass;
	}

	public void setDocClass(Class docClass)
	{
		mDocClass = docClass;
	}

	/** The element class for a tag name; TagElem for any tag not registered. */
	public Class getElemClass(String tagName)
	{
		Class elemClass = mElemClasses.get(tagName);
		return elemClass != null ? elemClass : TagElem.class;
	}

	public void setElemClass(String tagName, Class elemClass)
	{
		mElemClasses.put(tagName, elemClass);
	}

	public Document.ContentProperties getContentProperties()
	{
		return mContentProperties;
	}
}
