// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse;

import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class Util
{
	private static final String WEB_NATURE = "com.m7.nitrox.webProjectNature";

	/** Gives the project the web project nature, unless it has it. */
	public static void addWebProjectNature(IProject project, IProgressMonitor monitor) throws CoreException
	{
		IProjectDescription desc = project.getDescription();
		if (!desc.hasNature(WEB_NATURE))
		{
			String[] natures = Arrays.copyOf(desc.getNatureIds(), desc.getNatureIds().length + 1);
			natures[natures.length - 1] = WEB_NATURE;
			desc.setNatureIds(natures);
			project.setDescription(desc, monitor);
		}
	}

	/** The workspace project whose folder the file URL names, or null. */
	public static IProject UrlToProject(URL url)
	{
		File folder = new File(URI.create(url.toString()));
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
