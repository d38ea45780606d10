// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

/** A facet a project can have, in one of its versions. */
public interface IProjectFacet
{
	String getId();

	Set<IProjectFacetVersion> getVersions();

	boolean hasVersion(String version);

	/** The version with that name, or null. */
	IProjectFacetVersion getVersion(String version);
}
