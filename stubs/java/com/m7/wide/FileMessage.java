// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

import java.net.URL;

/** A validation message about a file. */
public class FileMessage
{
	private URL mFileUrl;
	private String mMessage;

	public FileMessage(URL fileUrl, String message)
	{
		mFileUrl = fileUrl;
		mMessage = message;
	}

	public URL getFileUrl()
	{
		return mFileUrl;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public String toString()
	{
		return mFileUrl + ": " + mMessage;
	}
}
