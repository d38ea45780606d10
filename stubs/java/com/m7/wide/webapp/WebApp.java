// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import com.m7.util.FileUtil;
import com.m7.wide.project.WebProject;

import java.io.File;
import java.net.URL;
import java.util.List;

/** A web application of a web project, served by the plug-ins registered for its app type. */
public class WebApp
{
	private WebAppMetaData mMetaData;
	private WebProject mProject;
	private WebAppPlugin[] mPlugins;
	private WebAppTagLibHandler mTagLibHandler;
	private DataTypeIntrospector mTypeIntrospector;

	public WebApp(WebAppMetaData metaData, WebProject project)
	{
		mMetaData = metaData;
		mProject = project;
	}

	public WebAppMetaData getMetaData()
	{
		return mMetaData;
	}

	public WebProject getProject()
	{
		return mProject;
	}

	/** The plug-ins registered for this app type, constructed with their registration and this web app on first use. */
	public synchronized WebAppPlugin[] getPlugins()
	{
		if (mPlugins == null)
		{
			List<WebAppPluginMetaData> infos = mMetaData.getPlugins();
			WebAppPlugin[] plugins = new WebAppPlugin[infos.size()];
			for (int i = 0; i < plugins.length; i++)
			{
				WebAppPluginMetaData info = infos.get(i);
				try
				{
					plugins[i] = (WebAppPlugin)Class.forName(info.getClassName()).getConstructor(WebAppPluginMetaData.class, WebApp.class).newInstance(info, this);
				}
				catch (ReflectiveOperationException ex)
				{
					throw new IllegalStateException("plug-in " + info.getId(), ex);
				}
			}
			mPlugins = plugins;
		}
		return mPlugins;
	}

	/** The plug-in with that id, or null. */
	public WebAppPlugin getPlugin(String id)
	{
		for (WebAppPlugin plugin : getPlugins())
		{
			if (plugin.getMetaData().getId().equals(id))
				return plugin;
		}
		return null;
	}

	public WebAppFolderMapper getFolderMapper()
	{
		return mProject.getFolderMapper();
	}

	/** The URL of the existing file a web path maps to, or null. */
	public URL resolveUri(String uri)
	{
		File file = getFolderMapper().getFile(uri);
		return file == null || !file.exists() ? null : FileUtil.getFileUrl(file);
	}

	/** The web path within the web application ("/a.jsp") of a file URL in a mapped folder, or null. */
	public String makeAbsoluteUri(URL url)
	{
		try
		{
			return getFolderMapper().getWebUri(new File(url.toURI()));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/** The document type of a file; the base web app knows none. */
	public String getDocTypeFromUrl(URL url)
	{
		return null;
	}

	public List getNonAppDataTypePrefixes()
	{
		return mMetaData.getNonAppDataTypePrefixes();
	}

	public synchronized WebAppTagLibHandler getTagLibHandler()
	{
		if (mTagLibHandler == null)
			mTagLibHandler = new WebAppTagLibHandler(this);
		return mTagLibHandler;
	}

	public void pluginConfigurationChanged()
	{
		if (mTagLibHandler != null)
			mTagLibHandler.pluginConfigurationChanged();
	}

	/** The type introspector the base web app supplies: none. */
	protected DataTypeIntrospector createTypeIntrospector()
	{
		return null;
	}

	public synchronized DataTypeIntrospector getTypeIntrospector()
	{
		if (mTypeIntrospector == null)
			mTypeIntrospector = createTypeIntrospector();
		return mTypeIntrospector;
	}

	/** The code analyzer the base web app supplies: none. */
	protected CodeAnalyzer createCodeAnalyzer()
	{
		return null;
	}

	/** The code analyzer of the app type; analyzers keep their caches per web app themselves. */
	public CodeAnalyzer getCodeAnalyzer()
	{
		return createCodeAnalyzer();
	}

	/** The data type of a name, resolved against the imported type names. */
	public DataType getDataType(String typeName, List importedTypeNames)
	{
		return getTypeIntrospector().introspect(typeName, importedTypeNames);
	}

	/** Releases what the web app holds. */
	public synchronized void close()
	{
		mTypeIntrospector = null;
		mTagLibHandler = null;
	}
}
