// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.internal.earcreation;

import org.eclipse.wst.common.componentcore.datamodel.FacetInstallDataModelProvider;

/** The install data model of the enterprise application facet. */
public class EarFacetInstallDataModelProvider extends FacetInstallDataModelProvider
{
	public EarFacetInstallDataModelProvider()
	{
		super("jst.ear");
	}
}
