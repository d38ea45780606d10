// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import java.util.List;

/** A web app type's registration: its class, its plug-ins and the type prefixes that are not application types. */
public class WebAppMetaData
{
	private String mAppType;
	private String mClassName;
	private List<WebAppPluginMetaData> mPlugins;
	private List<String> mNonAppDataTypePrefixes;

	public WebAppMetaData(String appType, String className, List<WebAppPluginMetaData> plugins, List<String> nonAppDataTypePrefixes)
	{
		mAppType = appType;
		mClassName = className;
		mPlugins = plugins;
		mNonAppDataTypePrefixes = nonAppDataTypePrefixes;
	}

	public String getAppType()
	{
		return mAppType;
	}

	public String getClassName()
	{
		return mClassName;
	}

	public List<WebAppPluginMetaData> getPlugins()
	{
		return mPlugins;
	}

	public List<String> getNonAppDataTypePrefixes()
	{
		return mNonAppDataTypePrefixes;
	}
}
