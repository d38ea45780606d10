// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import java.util.Collection;

/** A plug-in serving one web app. */
public interface WebAppPlugin
{
	WebAppPluginMetaData getMetaData();

	WebApp getWebApp();

	PluginTagLibHandler getTagLibHandler();

	/** The artifact collectors the plug-in adds to the project's collection. */
	Collection getArtifactCollectors();

	/** The version of the plug-in's project facet for this web app, or null when it has none. */
	String computeFacetVersion();

	void configurationChanged();
}
