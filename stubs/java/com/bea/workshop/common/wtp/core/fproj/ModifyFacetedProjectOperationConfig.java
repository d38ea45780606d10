// Stand-in for the host's common framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.wtp.core.fproj;

import org.eclipse.core.resources.IProject;

/** The settings of a modification of a faceted project; the callers set none. */
public class ModifyFacetedProjectOperationConfig
{
	public static ModifyFacetedProjectOperationConfig create(IProject project)
	{
		return new ModifyFacetedProjectOperationConfig();
	}
}
