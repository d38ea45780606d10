// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse;

import com.m7.wide.HostProjectMgr;
import com.m7.wide.project.ProjectManager;

import org.eclipse.core.resources.IProject;

/** The host's project view inside the workbench. */
public class EclipseHostProjectMgr extends HostProjectMgr
{
	/** Shows the web project just made in the project's folder in the host's views. */
	public void notifyNewProjectOpen(IProject project)
	{
		ProjectManager.getProjectManager().notifySwitchToWebProject(project.getLocation().toFile());
	}
}
