// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import com.m7.wide.FileMessage;
import com.m7.wide.webapp.WebApp;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * A document of a web app: its type, URL, read-only flag and element tree.
 */
public class Document
{
	private DocumentMetaData mMetaData;
	private WebApp mWebApp;
	private URL mUrl;
	private boolean mReadOnly;
	private DocumentElement mRoot = new DocumentElement(this);

	public Document(DocumentMetaData metaData, WebApp webApp)
	{
		mMetaData = metaData;
		mWebApp = webApp;
	}

	public String getDocType()
	{
		return mMetaData.getDocType();
	}

	public WebApp getWebApp()
	{
		return mWebApp;
	}

	public URL getDocumentUrl()
	{
		return mUrl;
	}

	public void setDocumentUrl(URL url)
	{
		mUrl = url;
	}

	public boolean isReadOnly()
	{
		return mReadOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		mReadOnly = readOnly;
	}

	/** The top of the element tree; its children are the document's top-level elements. */
	public DocumentElement getRootElement()
	{
		return mRoot;
	}

	/** The preferences of this document's type. */
	public ContentProperties getContentProperties()
	{
		return mMetaData.getContentProperties();
	}

	/** Type names a markup document imports: none. */
	public List<String> getImportedTypeNames()
	{
		return Collections.emptyList();
	}

	/** A new tag of the element class this document type registers for the tag name. */
	public TagElem createTag(String tagName)
	{
		try
		{
			TagElem tag = (TagElem)mMetaData.getElemClass(tagName).getConstructor(Document.class).newInstance(this);
			tag.setTagName(tagName);
			return tag;
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** The messages of every element's validate, in document order. */
	public List<FileMessage> doValidate()
	{
		List<FileMessage> errors = new ArrayList<FileMessage>();
		for (ElementIterator it = new ElementIterator(this); it.hasNext();)
			it.next().validate(errors);
		return errors;
	}

	/**
	 * Preferences of a document type.
	 */
	public static class ContentProperties extends Properties
	{
		public boolean getBooleanProperty(String name)
		{
			return Boolean.parseBoolean(getProperty(name));
		}
	}
}
