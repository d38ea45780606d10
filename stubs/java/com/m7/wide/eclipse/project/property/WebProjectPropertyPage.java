// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse.project.property;

import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.dialogs.PropertyPage;

/** A property page of a web project. */
public abstract class WebProjectPropertyPage extends PropertyPage
{
	private IProject getProject()
	{
		return getElement().getAdapter(IProject.class);
	}

	/** The web project in the folder of the project the page is shown for. */
	protected WebProject getWebProject()
	{
		return ProjectManager.getProjectManager().getProject(getProject().getLocation().toFile());
	}

	/** Runs the web project builder on the project in the background, so its artifacts are collected anew. */
	protected void rebuildProjectArtifacts()
	{
		final IProject project = getProject();
		new WorkspaceJob("Rebuilding " + project.getName())
		{
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
			{
				project.build(IncrementalProjectBuilder.CLEAN_BUILD, "com.m7.nitrox.nitroxbuilder", null, monitor);
				return Status.OK_STATUS;
			}
		}.schedule();
	}
}
