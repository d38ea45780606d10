// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project;

import com.m7.wide.ConfigException;
import com.m7.wide.webapp.WebAppFolderMapper;
import com.m7.wide.webapp.WebAppMetaData;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the open web projects by folder. The app types and their plug-ins come from the plug-ins'
 * registrations, the META-INF/wide/plugin.properties resources on the class path.
 */
public class ProjectManager
{
	public static final String REGISTRATION = "META-INF/wide/plugin.properties";

	private static final ProjectManager sManager = new ProjectManager();
	private static Map<URL, Properties> sRegistrations;

	private Map<File, WebProject> mProjects = new LinkedHashMap<File, WebProject>();

	public static ProjectManager getProjectManager()
	{
		return sManager;
	}

	public WebProject createProject(File folder, String name, WebAppFolderMapper.MappingInfo[] mappings, String appType,
		boolean createWebInf, boolean saveSettings, boolean startListening) throws ConfigException, IOException
	{
		return createProject(folder, name, mappings, appType, createWebInf, saveSettings, startListening, false);
	}

	/**
	 * Makes the web project of the folder with one web app of the app type. A project the manager
	 * already holds for the folder is replaced only if asked, else it is an error.
	 */
	public synchronized WebProject createProject(File folder, String name, WebAppFolderMapper.MappingInfo[] mappings, String appType,
		boolean createWebInf, boolean saveSettings, boolean startListening, boolean replaceExisting) throws ConfigException, IOException
	{
		folder = folder.getCanonicalFile();
		WebProject old = mProjects.get(folder);
		if (old != null && !replaceExisting)
			throw new ConfigException("already a web project: " + folder, null);
		if (old != null)
			old.getWebApp(0).close();
		if (createWebInf)
			new WebAppFolderMapper(folder, mappings).getFile("/WEB-INF").mkdirs();
		WebProject project = new WebProject(folder, name, mappings, getAppMetaData(appType));
		if (saveSettings)
			project.saveSettings();
		mProjects.put(folder, project);
		if (startListening)
			project.startListening();
		return project;
	}

	/** Whether the folder holds the project settings file. */
	public boolean isValidProjectFolder(File folder)
	{
		return new File(folder, WebProject.SETTINGS_FILE).isFile();
	}

	/** The web project made for the folder, or null. */
	public synchronized WebProject getProject(File folder)
	{
		try
		{
			return mProjects.get(folder.getCanonicalFile());
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	/** The first web project made, or null. */
	public synchronized WebProject getFirstProject()
	{
		return mProjects.isEmpty() ? null : mProjects.values().iterator().next();
	}

	/** Tells the host's views to show the web project of the folder; no view listens in this stand-in. */
	public void notifySwitchToWebProject(File folder)
	{
	}

	/** Every registration on the class path by its URL, read once. */
	public static synchronized Map<URL, Properties> getRegistrations() throws IOException
	{
		if (sRegistrations == null)
		{
			Map<URL, Properties> registrations = new LinkedHashMap<URL, Properties>();
			for (URL url : Collections.list(ProjectManager.class.getClassLoader().getResources(REGISTRATION)))
			{
				Properties props = new Properties();
				try (InputStream in = url.openStream())
				{
					props.load(in);
				}
				registrations.put(url, props);
			}
			sRegistrations = registrations;
		}
		return sRegistrations;
	}

	/**
	 * The registration of an app type: the class given by the registration naming it in app.class,
	 * the non-application type prefixes every registration of the app type gives in app.nonAppTypePrefixes,
	 * and every plug-in registered with app.type for it.
	 */
	private WebAppMetaData getAppMetaData(String appType) throws ConfigException, IOException
	{
		String appClass = null;
		List<String> prefixes = new ArrayList<String>();
		List<WebAppPluginMetaData> plugins = new ArrayList<WebAppPluginMetaData>();
		for (Map.Entry<URL, Properties> e : getRegistrations().entrySet())
		{
			Properties props = e.getValue();
			if (!appType.equals(props.getProperty("app.type")))
				continue;
			if (props.getProperty("app.class") != null)
				appClass = props.getProperty("app.class");
			String p = props.getProperty("app.nonAppTypePrefixes");
			if (p != null)
				prefixes.addAll(Arrays.asList(p.trim().split("\\s*,\\s*")));
			plugins.add(new WebAppPluginMetaData(props.getProperty("plugin.id"), props.getProperty("plugin.class"),
				props.getProperty("plugin.facetId"), new URL(e.getKey(), ".")));
		}
		if (appClass == null)
			throw new ConfigException("no registration for app type " + appType, null);
		return new WebAppMetaData(appType, appClass, plugins, prefixes);
	}
}
