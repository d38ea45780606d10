// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import com.m7.wide.mldoc.xml.XmlDocument;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.webapp.WebApp;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Creates documents of the types the plug-ins register in META-INF/wide/plugin.properties:
 * doctype.&lt;type&gt;.class=&lt;document class&gt; and doctype.&lt;type&gt;.elem.&lt;tag&gt;=&lt;element class&gt;.
 * A type nobody registers gets a plain XmlDocument of plain tags.
 */
public class DocumentFactory
{
	private static Map<String, DocumentMetaData> sMetaData;

	/** Reads and parses the document at url, of the type the web app gives for it. */
	public static Document createDocument(URL url, WebApp webApp) throws DocumentException
	{
		XmlDocument doc = (XmlDocument)createDocument(webApp.getDocTypeFromUrl(url), webApp);
		doc.setDocumentUrl(url);
		doc.load();
		return doc;
	}

	/** A new empty document of the type. */
	public static Document createDocument(String docType, WebApp webApp)
	{
		DocumentMetaData metaData = getMetaData(docType);
		try
		{
			return (Document)metaData.getDocClass().getConstructor(DocumentMetaData.class, WebApp.class).newInstance(metaData, webApp);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	private static synchronized DocumentMetaData getMetaData(String docType)
	{
		if (sMetaData == null)
		{
			sMetaData = new HashMap<String, DocumentMetaData>();
			ClassLoader loader = DocumentFactory.class.getClassLoader();
			try
			{
				for (Properties props : ProjectManager.getRegistrations().values())
					for (String key : props.stringPropertyNames())
					{
						if (!key.startsWith("doctype."))
							continue;
						int elem = key.indexOf(".elem.");
						if (elem >= 0 && key.indexOf('.', elem + 6) < 0)
							getMetaData(key.substring(8, elem)).setElemClass(key.substring(elem + 6), Class.forName(props.getProperty(key).trim(), true, loader));
						else if (elem < 0 && key.endsWith(".class"))
							getMetaData(key.substring(8, key.length() - 6)).setDocClass(Class.forName(props.getProperty(key).trim(), true, loader));
					}
			}
			catch (IOException | ClassNotFoundException ex)
			{
				throw new IllegalStateException(ex);
			}
		}
		DocumentMetaData metaData = sMetaData.get(docType);
		if (metaData == null)
			sMetaData.put(docType, metaData = new DocumentMetaData(docType));
		return metaData;
	}
}
