// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacetVersion
{
	IProjectFacet getProjectFacet();

	String getVersionString();

	/** A new configuration for doing the action with this version on the named project. */
	Object createActionConfig(IFacetedProject.Action.Type type, String projectName);
}
