// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

import com.m7.wide.project.ProjectManager;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Points at something of a project (a class, a key of a resource file...) through attributes that
 * the locator registered under the marker's locator name understands.
 */
public class Marker
{
	public Marker()
	{
	}

	public Marker(String locatorName, WebApp webApp)
	{
		mLocatorName = locatorName;
		mWebApp = webApp;
		mApplicationType = webApp.getMetaData().getAppType();
		mProjectFolder = webApp.getProject().getProjectFolder();
	}

	public String getLocatorName()
	{
		return mLocatorName;
	}

	public void setLocatorName(String locatorName)
	{
		mLocatorName = locatorName;
	}

	public String getApplicationType()
	{
		return mApplicationType;
	}

	public void setApplicationType(String applicationType)
	{
		mApplicationType = applicationType;
	}

	public File getProjectFolder()
	{
		return mProjectFolder;
	}

	public void setProjectFolder(File projectFolder)
	{
		mProjectFolder = projectFolder;
	}

	public WebApp getWebApp()
	{
		return mWebApp;
	}

	public String getAttributeValue(String name)
	{
		return mAttributes.get(name);
	}

	public void setAttributeValue(String name, String value)
	{
		mAttributes.put(name, value);
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	/**
	 * Hands the marker to the locator the plug-ins register as "locator.&lt;locator name&gt;=&lt;class&gt;"
	 * and returns the location found, where the host shows it; null when there is none.
	 */
	public Location open()
	{
		try
		{
			for (Properties props : ProjectManager.getRegistrations().values())
			{
				String className = props.getProperty("locator." + mLocatorName);
				if (className != null)
					return ((Locator)Class.forName(className.trim(), true, Marker.class.getClassLoader()).getConstructor().newInstance()).locate(this);
			}
		}
		catch (IOException | ReflectiveOperationException ex)
		{
			throw new IllegalStateException("locator " + mLocatorName, ex);
		}
		throw new IllegalStateException("no locator registered for " + mLocatorName);
	}

	private String mLocatorName;
	private String mApplicationType;
	private File mProjectFolder;
	private WebApp mWebApp;
	private final Map<String, String> mAttributes = new HashMap<String, String>();
	private String mName;
}
