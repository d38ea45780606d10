// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class UrlUtil
{
	/** The local file of a file: URL, or null for other URLs. */
	public static File getUrlFile(URL url)
	{
		if (url == null || !"file".equals(url.getProtocol()))
			return null;
		try
		{
			return new File(url.toURI());
		}
		catch (URISyntaxException | IllegalArgumentException ex)
		{
			return new File(url.getPath());
		}
	}

	/** The last segment of the URL's path. */
	public static String getUrlFileName(URL url)
	{
		String path = url.getPath();
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Is child the parent URL itself or below it. */
	public static boolean isParentUrl(URL parent, URL child)
	{
		File pf = getUrlFile(parent);
		File cf = getUrlFile(child);
		if (pf != null && cf != null)
			return cf.getAbsoluteFile().toPath().normalize().startsWith(pf.getAbsoluteFile().toPath().normalize());
		String p = parent.toExternalForm();
		String c = child.toExternalForm();
		if (!p.endsWith("/"))
			p += "/";
		return c.startsWith(p) || (c + "/").equals(p);
	}

	/** The uri resolved against the base URL; null when it makes no URL. */
	public static URL resolveUri(URL base, String uri)
	{
		try
		{
			return new URL(base, uri);
		}
		catch (MalformedURLException ex)
		{
			return null;
		}
	}
}
