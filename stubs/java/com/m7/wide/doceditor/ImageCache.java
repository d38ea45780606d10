// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.doceditor;

import java.awt.Image;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Images read once and kept. */
public class ImageCache
{
	private static final Map<URL, Image> sImages = new HashMap<URL, Image>();

	/** The image at uri, resolved against baseUrl, or when that is null, beside baseClass. */
	public static synchronized Image getImage(URL baseUrl, String uri, Class baseClass)
	{
		try
		{
			URL url = baseUrl != null ? new URL(baseUrl, uri) : baseClass.getResource(uri);
			Image image = sImages.get(url);
			if (image == null)
				sImages.put(url, image = ImageIO.read(url));
			return image;
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
	}
}
