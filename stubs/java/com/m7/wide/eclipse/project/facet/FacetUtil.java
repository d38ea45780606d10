// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse.project.facet;

import com.bea.workshop.common.util.wtp.FacetedProjectMetadata;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public class FacetUtil
{
	/** The web project the new web project wizard made, while the wizard finishes. */
	public static WebProject NewWebProjectWizard_webProject;

	/** Whether the new web project wizard is making the project being enabled. */
	public static boolean NewWebProjectWizard_New;

	/** The web project in the project's folder, or null. */
	public static WebProject getWebProject(IProject project)
	{
		return ProjectManager.getProjectManager().getProject(project.getLocation().toFile());
	}

	/** Whether the project's facet metadata records the facet as installed; unreadable metadata records none. */
	public static boolean isFacetInstalled(IProject project, String facetId)
	{
		try
		{
			if (FacetedProjectMetadata.isFacetedProject(project))
			{
				for (FacetedProjectMetadata.InstalledFacet facet : new FacetedProjectMetadata(project).getInstalledFacets())
				{
					if (facet.getFacetId().equals(facetId))
						return true;
				}
			}
			return false;
		}
		catch (CoreException ex)
		{
			return false;
		}
	}

	/** The project folder deployed as the web root, relative to the project ("" for the project itself); null when the project is no module. */
	public static String getContentRoot(IProject project)
	{
		IVirtualComponent c = ComponentCore.createComponent(project);
		return c.exists() ? c.getRootFolder().getUnderlyingResource().getProjectRelativePath().toString() : null;
	}
}
