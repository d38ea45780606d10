// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse;

import com.m7.util.UrlUtil;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.common.project.facet.WtpUtils;

public class Util
{
	private static final String WEB_NATURE = "com.m7.nitrox.webProjectNature";

	/** Gives the project the web project nature, unless it has it. */
	public static void addWebProjectNature(IProject project, IProgressMonitor monitor) throws CoreException
	{
		WtpUtils.addNature(project, WEB_NATURE, monitor);
	}

	/** The workspace project whose folder the file URL names, or null. */
	public static IProject UrlToProject(URL url)
	{
		File folder = UrlUtil.getUrlFile(url);
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			if (project.getLocation() != null && project.getLocation().toFile().equals(folder))
				return project;
		}
		return null;
	}

	/** The Java project of the project, or null when it has no Java nature or cannot be read. */
	public static IJavaProject getJavaProject(IProject project)
	{
		try
		{
			return project.hasNature(JavaCore.NATURE_ID) ? JavaCore.create(project) : null;
		}
		catch (CoreException ex)
		{
			return null;
		}
	}

	/** The Java project of the web app's project folder, or null. */
	public static IJavaProject getJavaProjectFromWebApp(WebApp webApp)
	{
		IProject project = UrlToProject(webApp.getProject().getProjectFolderUrl());
		return project == null ? null : getJavaProject(project);
	}
}
