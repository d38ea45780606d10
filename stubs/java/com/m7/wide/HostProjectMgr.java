// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

import com.m7.util.FileUtil;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The host's view of a project's folders: here computed from the project on disk. */
public class HostProjectMgr
{
	/**
	 * The class path of the web project in the folder: WEB-INF/classes and each jar of WEB-INF/lib
	 * under its web root, then its source folders when asked for.
	 */
	public List<URL> getProjectClassPathUrls(File projectFolder, boolean includeSrcFolders)
	{
		List<URL> urls = new ArrayList<URL>();
		WebProject project = ProjectManager.getProjectManager().getProject(projectFolder);
		if (project == null)
			return urls;
		File webInf = project.getFolderMapper().getFile("/WEB-INF");
		urls.add(FileUtil.getFileUrl(new File(webInf, "classes")));
		File[] jars = new File(webInf, "lib").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars != null)
		{
			Arrays.sort(jars);
			for (File jar : jars)
				urls.add(FileUtil.getFileUrl(jar));
		}
		if (includeSrcFolders)
		{
			for (File src : project.getSrcContainerFolders())
				urls.add(FileUtil.getFileUrl(src));
		}
		return urls;
	}
}
