// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.common.project.facet;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class WtpUtils
{
	private static final String MODULE_NATURE = "org.eclipse.wst.common.modulecore.ModuleCoreNature";

	/** Adds the module nature web tools need on a project they manage. */
	public static void addNatures(IProject project) throws CoreException
	{
		// This stub adds only the module core nature; the web tools method also adds the Java EMF
		// nature.
		addNature(project, MODULE_NATURE, null);
	}

	/** Gives the project the nature, unless it has it. */
	public static void addNature(IProject project, String nature, IProgressMonitor monitor) throws CoreException
	{
		IProjectDescription desc = project.getDescription();
		if (!desc.hasNature(nature))
		{
			String[] natures = Arrays.copyOf(desc.getNatureIds(), desc.getNatureIds().length + 1);
			natures[natures.length - 1] = nature;
			desc.setNatureIds(natures);
			project.setDescription(desc, monitor);
		}
	}
}
