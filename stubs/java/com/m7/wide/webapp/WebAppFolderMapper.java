// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import com.m7.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Maps folders of a project to web paths; the web root is the folder mapped to "/". */
public class WebAppFolderMapper
{
	/** A project folder ("./" for the project root) served at a web path. */
	public static class MappingInfo
	{
		private String mProjectName;
		private String mProjectUri;
		private String mWebUri;

		public MappingInfo(String projectName, String projectUri, String webUri)
		{
			mProjectName = projectName;
			mProjectUri = projectUri;
			mWebUri = webUri;
		}

		public String getProjectName()
		{
			return mProjectName;
		}

		public String getProjectUri()
		{
			return mProjectUri;
		}

		public String getWebUri()
		{
			return mWebUri;
		}
	}

	private File mProjectFolder;
	private MappingInfo[] mMappings;

	public WebAppFolderMapper(File projectFolder, MappingInfo[] mappings)
	{
		mProjectFolder = projectFolder;
		mMappings = mappings;
	}

	/** The mapping of the project's folder to the web root "/", or null. */
	public static MappingInfo findProjectRootMapping(MappingInfo[] mappings, String projectName)
	{
		for (MappingInfo mi : mappings)
		{
			if (mi.getProjectName().equals(projectName) && mi.getWebUri().equals("/"))
				return mi;
		}
		return null;
	}

	public MappingInfo[] getMappings()
	{
		return mMappings;
	}

	/** The file a web path maps to, through the mapping with the longest matching web path; null when none maps it. */
	public File getFile(String webUri)
	{
		if (!webUri.startsWith("/"))
			webUri = "/" + webUri;
		MappingInfo best = null;
		for (MappingInfo mi : mMappings)
		{
			String w = withSlash(mi.getWebUri());
			if ((webUri + "/").startsWith(w) && (best == null || w.length() > withSlash(best.getWebUri()).length()))
				best = mi;
		}
		if (best == null)
			return null;
		String rest = webUri.length() < withSlash(best.getWebUri()).length() ? "" : webUri.substring(withSlash(best.getWebUri()).length());
		return new File(getFolder(best), rest);
	}

	/** The web path ("/a/b.jsp") of a file in a mapped folder, or null. */
	public String getWebUri(File file) throws IOException
	{
		String path = file.getCanonicalPath();
		for (MappingInfo mi : mMappings)
		{
			String folder = getFolder(mi).getCanonicalPath();
			if (path.equals(folder) || path.startsWith(folder + File.separator))
				return withSlash(mi.getWebUri()) + path.substring(folder.length()).replace(File.separatorChar, '/').replaceFirst("^/", "");
		}
		return null;
	}

	/** The WEB-INF folders of the mapped folders, only those that exist if asked so. */
	public URL[] getWebInfUrls(boolean existingOnly)
	{
		List<URL> urls = new ArrayList<URL>();
		for (MappingInfo mi : mMappings)
		{
			File webInf = new File(getFolder(mi), "WEB-INF");
			if (!existingOnly || webInf.isDirectory())
				urls.add(FileUtil.getFileUrl(webInf));
		}
		return urls.toArray(new URL[urls.size()]);
	}

	private File getFolder(MappingInfo mi)
	{
		return new File(mProjectFolder, mi.getProjectUri()).toPath().normalize().toFile();
	}

	private static String withSlash(String webUri)
	{
		return webUri.endsWith("/") ? webUri : webUri + "/";
	}
}
