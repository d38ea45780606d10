// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Finds the tag library URL of a namespace by asking the web app's plug-ins, caching the answers. */
public class WebAppTagLibHandler
{
	private WebApp mWebApp;
	private Map<String, URL> mUrls = new HashMap<String, URL>();

	public WebAppTagLibHandler(WebApp webApp)
	{
		mWebApp = webApp;
	}

	public synchronized URL getTagLibUrlFromNameSpace(String docType, String ns, String schemaLocation)
	{
		String key = docType + " " + ns + " " + schemaLocation;
		if (mUrls.containsKey(key))
			return mUrls.get(key);
		URL url = null;
		for (WebAppPlugin plugin : mWebApp.getPlugins())
		{
			PluginTagLibHandler handler = plugin.getTagLibHandler();
			if (handler != null && (url = handler.getTagLibUrlFromNameSpace(docType, ns, schemaLocation)) != null)
				break;
		}
		mUrls.put(key, url);
		return url;
	}

	/** Drops the cached answers, since the plug-ins' configuration changed. */
	public synchronized void pluginConfigurationChanged()
	{
		mUrls.clear();
	}
}
