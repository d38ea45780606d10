// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc.xml;

import com.m7.wide.FileMessage;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.webapp.WebApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * An XML document: its text parsed (with the JDK's SAX parser, external DTDs not fetched) into a
 * tree of the element classes its document type registers. A parse error keeps the tags read
 * before it and is reported by doValidate.
 */
public class XmlDocument extends Document
{
	private String mSystemId;
	private FileMessage mParseError;

	public XmlDocument(DocumentMetaData metaData, WebApp webApp)
	{
		super(metaData, webApp);
	}

	public void setText(String text)
	{
		preSetText();
		try
		{
			parse(new InputSource(new StringReader(text)));
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
	}

	/** Reads and parses the text at the document URL; a read or parse error throws. */
	public void load() throws DocumentException
	{
		preSetText();
		try (InputStream in = getDocumentUrl().openStream())
		{
			parse(new InputSource(in));
		}
		catch (IOException ex)
		{
			throw new DocumentException(getDocumentUrl().toString(), ex);
		}
		if (mParseError != null)
			throw new DocumentException(mParseError.getMessage(), null);
	}

	/** Called before new text replaces the element tree. */
	protected void preSetText()
	{
		DocumentElement root = getRootElement();
		while (root.getChildrenCount() > 0)
			root.removeChild(root.getChild(0));
		mSystemId = null;
		mParseError = null;
	}

	private void parse(InputSource source) throws IOException
	{
		DefaultHandler2 handler = new DefaultHandler2()
		{
			private DocumentElement mCurrent = getRootElement();

			public void startDTD(String name, String publicId, String systemId)
			{
				mSystemId = systemId;
			}

			public InputSource resolveEntity(String name, String publicId, String baseUri, String systemId)
			{
				return new InputSource(new StringReader(""));
			}

			public void startElement(String uri, String localName, String qName, Attributes attrs)
			{
				TagElem tag = createTag(qName);
				for (int i = 0; i < attrs.getLength(); i++)
					tag.setAttribute(attrs.getQName(i), attrs.getValue(i));
				mCurrent.insertChild(tag, null);
				mCurrent = tag;
			}

			public void endElement(String uri, String localName, String qName)
			{
				mCurrent = mCurrent.getParent();
			}

			public void characters(char[] ch, int start, int length)
			{
				if (mCurrent instanceof TagElem)
				{
					TagElem tag = (TagElem)mCurrent;
					tag.setText((tag.getText() != null ? tag.getText() : "") + new String(ch, start, length));
				}
			}
		};
		try
		{
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
			parser.parse(source, handler);
		}
		catch (SAXParseException ex)
		{
			mParseError = new FileMessage(getDocumentUrl(), "line " + ex.getLineNumber() + ": " + ex.getMessage());
		}
		catch (SAXException | ParserConfigurationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** The first top-level tag, or null. */
	public TagElem getContentRootTag()
	{
		DocumentElement root = getRootElement();
		for (int i = 0; i < root.getChildrenCount(); i++)
			if (root.getChild(i) instanceof TagElem)
				return (TagElem)root.getChild(i);
		return null;
	}

	/**
	 * The file name of the DOCTYPE's system id; without a DOCTYPE, the file name of the URL the web
	 * app's tag-lib handler gives for the root tag's namespace and schema location. Null if neither.
	 */
	public String getTagLibFileName()
	{
		String location = mSystemId;
		if (location == null)
		{
			TagElem root = getContentRootTag();
			String ns = null, schemaLocation = null;
			if (root != null)
			{
				int colon = root.getTagName().indexOf(':');
				ns = root.getAttribute(colon < 0 ? "xmlns" : "xmlns:" + root.getTagName().substring(0, colon));
				schemaLocation = root.getAttribute("xsi:schemaLocation");
			}
			URL url = getWebApp().getTagLibHandler().getTagLibUrlFromNameSpace(getDocType(), ns, schemaLocation);
			location = url != null ? url.getPath() : null;
		}
		return location != null ? location.substring(location.lastIndexOf('/') + 1) : null;
	}

	/** The parse error, if any, then the messages of the elements. */
	public List<FileMessage> doValidate()
	{
		List<FileMessage> errors = super.doValidate();
		if (mParseError != null)
			errors.add(0, mParseError);
		return errors;
	}
}
