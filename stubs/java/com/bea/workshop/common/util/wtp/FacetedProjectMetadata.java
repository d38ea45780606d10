// Stand-in for the host's common framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.util.wtp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;

/** The facets a project's metadata file records as installed, read from the file without opening the faceted project. */
public class FacetedProjectMetadata
{
	/** A facet recorded as installed. */
	public static class InstalledFacet
	{
		private final String mFacetId;

		InstalledFacet(String facetId)
		{
			mFacetId = facetId;
		}

		public String getFacetId()
		{
			return mFacetId;
		}
	}

	private final List<InstalledFacet> mInstalled = new ArrayList<InstalledFacet>();

	public static boolean isFacetedProject(IProject project)
	{
		return project.getFile(FacetedProject.METADATA_FILE).exists();
	}

	public FacetedProjectMetadata(IProject project) throws CoreException
	{
		Map<String, String> installed = new LinkedHashMap<String, String>();
		FacetedProject.read(project.getFile(FacetedProject.METADATA_FILE), installed, new HashSet<String>());
		for (String id : installed.keySet())
			mInstalled.add(new InstalledFacet(id));
	}

	public List<InstalledFacet> getInstalledFacets()
	{
		return mInstalled;
	}
}
