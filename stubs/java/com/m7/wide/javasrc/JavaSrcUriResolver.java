// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.javasrc;

import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Maps Java resource names ("a/b/Messages.properties") to the files of a web app's source and class folders. */
public class JavaSrcUriResolver
{
	public JavaSrcUriResolver(WebApp webApp)
	{
		mWebApp = webApp;
	}

	/** The source folders, then the folders of the class path. */
	private List<File> getFolders()
	{
		List<File> folders = new ArrayList<File>(Arrays.asList(mWebApp.getProject().getSrcContainerFolders()));
		for (URL url : WideEnv.getEnv().getHostProjectMgr().getProjectClassPathUrls(mWebApp.getProject().getProjectFolder(), false))
		{
			File file = UrlUtil.getUrlFile(url);
			if (file != null && file.isDirectory())
				folders.add(file);
		}
		return folders;
	}

	/** The file of the resource in the first folder that has it, or null. */
	public File resolve(String rsrcName)
	{
		for (File folder : getFolders())
		{
			File file = new File(folder, rsrcName);
			if (file.isFile())
				return file;
		}
		return null;
	}

	/** The source folder holding the package's folder, or null. */
	public File getPackageSourceFolder(String packageName)
	{
		for (File src : mWebApp.getProject().getSrcContainerFolders())
		{
			if (new File(src, packageName.replace('.', '/')).isDirectory())
				return src;
		}
		return null;
	}

	/** The names of the resources whose names end with the extension (e.g. ".properties"). */
	public Set<String> getResources(String extension)
	{
		Set<String> names = new HashSet<String>();
		for (File folder : getFolders())
		{
			for (File file : FileUtil.getDeepFiles(folder, extension))
				names.add(FileUtil.getRelative(folder, file));
		}
		return names;
	}

	private final WebApp mWebApp;
}
