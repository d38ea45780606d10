// Stand-in for the host's workshop framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.wtp.core.fproj;

import org.eclipse.core.resources.IProject;

/** What a modification of a faceted project works on: here, the project. */
public class ModifyFacetedProjectOperationConfig
{
	private final IProject mProject;

	private ModifyFacetedProjectOperationConfig(IProject project)
	{
		mProject = project;
	}

	public static ModifyFacetedProjectOperationConfig create(IProject project)
	{
		return new ModifyFacetedProjectOperationConfig(project);
	}
}
