// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import java.util.Collection;
import java.util.Collections;

/** Base of web app plug-ins: keeps its registration and web app. */
public class DefaultWebAppPlugin implements WebAppPlugin
{
	private WebAppPluginMetaData mMetaData;
	private WebApp mWebApp;

	public DefaultWebAppPlugin(WebAppPluginMetaData metaData, WebApp webApp)
	{
		mMetaData = metaData;
		mWebApp = webApp;
	}

	public WebAppPluginMetaData getMetaData()
	{
		return mMetaData;
	}

	public WebApp getWebApp()
	{
		return mWebApp;
	}

	public PluginTagLibHandler getTagLibHandler()
	{
		return null;
	}

	public Collection getArtifactCollectors()
	{
		return Collections.EMPTY_LIST;
	}

	/** A plug-in without a facet of its own has no facet version. */
	public String computeFacetVersion()
	{
		return null;
	}

	public void configurationChanged()
	{
		mWebApp.pluginConfigurationChanged();
	}
}
