// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.web.project.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class WebFacetUtils
{
	public static final IProjectFacet WEB_FACET = ProjectFacetsManager.getProjectFacet("jst.web");
}
