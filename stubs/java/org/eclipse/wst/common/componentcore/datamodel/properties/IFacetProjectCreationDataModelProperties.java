// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.componentcore.datamodel.properties;

import java.util.HashMap;

public interface IFacetProjectCreationDataModelProperties
{
	/** The install data models of a new project's facets, by facet id. */
	class FacetDataModelMap extends HashMap<String, Object>
	{
	}
}
