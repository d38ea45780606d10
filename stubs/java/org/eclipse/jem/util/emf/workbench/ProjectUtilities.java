// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jem.util.emf.workbench;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class ProjectUtilities
{
	/** The workspace project of that name, which need not exist. */
	public static IProject getProject(String name)
	{
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}
}
