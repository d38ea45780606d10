// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project;

import com.m7.util.FileUtil;
import com.m7.wide.ConfigException;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppFolderMapper;
import com.m7.wide.webapp.WebAppFolderMapper.MappingInfo;
import com.m7.wide.webapp.WebAppMetaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.lang.model.SourceVersion;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A web project: a folder whose mapped folders make up its web app. Its settings (name, app type,
 * context root, folder mappings, other properties) live in .settings/com.bea.workshop.project.
 */
public class WebProject
{
	public static final String SETTINGS_FILE = ".settings/com.bea.workshop.project";

	private File mFolder;
	private Properties mSettings = new Properties();
	private WebAppFolderMapper mFolderMapper;
	private List<WebApp> mWebApps = new ArrayList<WebApp>();
	private List<ProjectResourceChangeListener> mResourceListeners = new CopyOnWriteArrayList<ProjectResourceChangeListener>();
	private List<ArtifactCollectionListener> mArtifactListeners = new CopyOnWriteArrayList<ArtifactCollectionListener>();
	private boolean mListening;

	/** Reads the settings file if there is one, sets name, app type, context root and mappings, and makes the web app. */
	WebProject(File folder, String name, MappingInfo[] mappings, WebAppMetaData appInfo) throws ConfigException, IOException
	{
		mFolder = folder;
		File settings = new File(folder, SETTINGS_FILE);
		if (settings.isFile())
		{
			try (InputStream in = new FileInputStream(settings))
			{
				mSettings.load(in);
			}
		}
		mSettings.setProperty("project.name", name);
		mSettings.setProperty("project.appType", appInfo.getAppType());
		if (mSettings.getProperty("project.contextRoot") == null)
			mSettings.setProperty("project.contextRoot", name);
		putMappings(mappings);
		try
		{
			mWebApps.add((WebApp)Class.forName(appInfo.getClassName()).getConstructor(WebAppMetaData.class, WebProject.class).newInstance(appInfo, this));
		}
		catch (ReflectiveOperationException ex)
		{
			throw new ConfigException("web app " + appInfo.getAppType(), ex);
		}
	}

	private void putMappings(MappingInfo[] mappings)
	{
		for (int i = 0; mSettings.remove("project.mapping." + i) != null; i++);
		for (int i = 0; i < mappings.length; i++)
			mSettings.setProperty("project.mapping." + i, mappings[i].getProjectName() + "|" + mappings[i].getProjectUri() + "|" + mappings[i].getWebUri());
		mFolderMapper = new WebAppFolderMapper(mFolder, mappings);
	}

	void saveSettings() throws IOException
	{
		File settings = new File(mFolder, SETTINGS_FILE);
		settings.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(settings))
		{
			mSettings.store(out, null);
		}
	}

	public File getProjectFolder()
	{
		return mFolder;
	}

	public URL getProjectFolderUrl()
	{
		return FileUtil.getFileUrl(mFolder);
	}

	public String getProjectName()
	{
		return mSettings.getProperty("project.name");
	}

	public String getContextRoot()
	{
		return mSettings.getProperty("project.contextRoot");
	}

	/** A project setting, or null. */
	public String getProperty(String key)
	{
		return mSettings.getProperty(key);
	}

	public WebAppFolderMapper getFolderMapper()
	{
		return mFolderMapper;
	}

	/** The project folder mapped to the web root "/". */
	public String getWebAppRootUri()
	{
		return WebAppFolderMapper.findProjectRootMapping(mFolderMapper.getMappings(), getProjectName()).getProjectUri();
	}

	/** Replaces the folder mappings and saves them; true when they changed, so the project needs a rebuild. */
	public boolean setFolderMappings(MappingInfo[] mappings) throws IOException
	{
		Properties before = (Properties)mSettings.clone();
		putMappings(mappings);
		saveSettings();
		return !before.equals(mSettings);
	}

	public WebApp getWebApp(int index)
	{
		return mWebApps.get(index);
	}

	/** A folder where the web app keeps data it computed, such as caches. */
	public File getScratchFolder(WebApp webApp)
	{
		return new File(mFolder, ".scratch/" + webApp.getMetaData().getAppType());
	}

	/** The source folders: the "src" entries of the project's .classpath file, or "src" when it has none. */
	public File[] getSrcContainerFolders()
	{
		List<File> folders = new ArrayList<File>();
		File classpath = new File(mFolder, ".classpath");
		if (classpath.isFile())
		{
			try
			{
				NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(classpath).getElementsByTagName("classpathentry");
				for (int i = 0; i < entries.getLength(); i++)
				{
					Element e = (Element)entries.item(i);
					if (e.getAttribute("kind").equals("src") && !e.getAttribute("path").startsWith("/"))
						folders.add(new File(mFolder, e.getAttribute("path")));
				}
			}
			catch (Exception ex)
			{
				throw new IllegalStateException("cannot read " + classpath, ex);
			}
		}
		else
			folders.add(new File(mFolder, "src"));
		return folders.toArray(new File[folders.size()]);
	}

	/** Every folder below the source folder. */
	public File[] getSrcFolders(File srcFolder)
	{
		List<File> folders = new ArrayList<File>();
		File[] children = srcFolder.listFiles(File::isDirectory);
		if (children != null)
		{
			Arrays.sort(children);
			for (File child : children)
			{
				folders.add(child);
				folders.addAll(Arrays.asList(getSrcFolders(child)));
			}
		}
		return folders.toArray(new File[folders.size()]);
	}

	/** Whether the folder is a package of a source folder: each name below the source folder is a Java identifier. */
	public boolean isSrcPackage(File folder)
	{
		for (File src : getSrcContainerFolders())
		{
			String path = src.toPath().relativize(folder.toPath()).toString();
			if (!path.startsWith("..") && path.length() > 0)
				return SourceVersion.isName(path.replace(File.separatorChar, '.'));
		}
		return false;
	}

	public void addProjectResourceChangeListener(ProjectResourceChangeListener listener)
	{
		mResourceListeners.add(listener);
	}

	public void addArtifactCollectionListener(ArtifactCollectionListener listener)
	{
		mArtifactListeners.add(listener);
	}

	public void removeArtifactCollectionListener(ArtifactCollectionListener listener)
	{
		mArtifactListeners.remove(listener);
	}

	/** The host's artifact collection of the project has finished: tells the artifact-collection listeners. */
	public void artifactCollectionDone(boolean globalWebVarsChanged)
	{
		for (ArtifactCollectionListener listener : mArtifactListeners)
			listener.collectionDone(this, globalWebVarsChanged);
	}

	/** Starts passing the project's resource changes on to its listeners. */
	public void startListening()
	{
		mListening = true;
	}

	/** The host's file watcher reports a changed resource of the project. */
	public void resourceChanged(ProjectResourceChangeEvent evt)
	{
		if (!mListening)
			return;
		for (ProjectResourceChangeListener listener : mResourceListeners)
			listener.resourceChanged(evt);
	}
}
