// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

import java.net.URL;

/** A place in a file: its URL and the offset and length of a text range. */
public class Location
{
	public URL getUrl()
	{
		return mUrl;
	}

	public void setUrl(URL url)
	{
		mUrl = url;
	}

	public int getOffset()
	{
		return mOffset;
	}

	public void setOffset(int offset)
	{
		mOffset = offset;
	}

	public int getLength()
	{
		return mLength;
	}

	public void setLength(int length)
	{
		mLength = length;
	}

	private URL mUrl;
	private int mOffset;
	private int mLength;
}
