// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import java.net.URL;

/** A web app plug-in's registration: its id, class, facet and URL (the folder of its registration file). */
public class WebAppPluginMetaData
{
	private String mId;
	private String mClassName;
	private String mFacetId;
	private URL mUrl;

	public WebAppPluginMetaData(String id, String className, String facetId, URL url)
	{
		mId = id;
		mClassName = className;
		mFacetId = facetId;
		mUrl = url;
	}

	public String getId()
	{
		return mId;
	}

	public String getClassName()
	{
		return mClassName;
	}

	public String getFacetId()
	{
		return mFacetId;
	}

	public URL getUrl()
	{
		return mUrl;
	}
}
