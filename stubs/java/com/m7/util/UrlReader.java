// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UrlReader
{
	public UrlReader(URL url)
	{
		mUrl = url;
	}

	public String readTextContent() throws IOException
	{
		try (InputStream in = mUrl.openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private final URL mUrl;
}
