// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.componentcore.internal.operation;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public class FacetProjectCreationOperation
{
	/** Installs the facets the runtime gives every new project; the runtimes of this stand-in give none. */
	public static void addDefaultFactets(IFacetedProject project, IRuntime runtime) throws ExecutionException
	{
	}
}
