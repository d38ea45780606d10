// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import java.net.MalformedURLException;
import java.net.URL;

/** A plug-in's part of finding the tag library (schema) of a document's namespace. */
public class PluginTagLibHandler
{
	public PluginTagLibHandler(WebAppPlugin plugin)
	{
	}

	/** The schema location, else the namespace, when it is a URL; null otherwise. */
	public URL getTagLibUrlFromNameSpace(String docType, String ns, String schemaLocation)
	{
		try
		{
			return new URL(schemaLocation != null ? schemaLocation : ns);
		}
		catch (MalformedURLException ex)
		{
			return null;
		}
	}
}
