// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtil
{
	/** The root element of the XML at the URL; a DOCTYPE's DTD is not read. */
	public static Element parseWithoutDocType(URL url) throws IOException
	{
		try (InputStream in = url.openStream())
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			return builder.parse(in, url.toExternalForm()).getDocumentElement();
		}
		catch (ParserConfigurationException | SAXException ex)
		{
			throw new IOException(ex);
		}
	}
}
