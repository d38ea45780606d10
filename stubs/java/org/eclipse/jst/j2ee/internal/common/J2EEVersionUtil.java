// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.internal.common;

import java.util.Iterator;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/** J2EE platform version ids: 12, 13, 14 and 50 for J2EE 1.2, 1.3, 1.4 and Java EE 5.0. */
public class J2EEVersionUtil
{
	/**
	 * The id of the platform a servlet specification version belongs to ("2.4" gives 14), or -1 for an
	 * unknown one: the web module facet's versions pair in order with the enterprise application facet's.
	 */
	public static int convertWebVersionStringToJ2EEVersionID(String webVersion)
	{
		Iterator<IProjectFacetVersion> ear = ProjectFacetsManager.getProjectFacet("jst.ear").getVersions().iterator();
		for (IProjectFacetVersion web : ProjectFacetsManager.getProjectFacet("jst.web").getVersions())
		{
			String id = ear.next().getVersionString().replace(".", "");
			if (web.getVersionString().equals(webVersion))
				return Integer.parseInt(id);
		}
		return -1;
	}

	/** The version text of an id: 14 gives "1.4", 50 gives "5.0". */
	public static String convertVersionIntToString(int id)
	{
		return id / 10 + "." + id % 10;
	}
}
