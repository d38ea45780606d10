// Stand-in for the host's workshop framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.util.wtp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The facets a project's metadata file records as installed, read without the facet framework. */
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
		IFile file = project.getFile(FacetedProject.METADATA_FILE);
		try (InputStream in = file.getContents(true))
		{
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("installed");
			for (int i = 0; i < nodes.getLength(); i++)
				mInstalled.add(new InstalledFacet(((Element)nodes.item(i)).getAttribute("facet")));
		}
		catch (CoreException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CoreException(new Status(IStatus.ERROR, FacetedProjectMetadata.class.getName(), "cannot read " + file, ex));
		}
	}

	public List<InstalledFacet> getInstalledFacets()
	{
		return mInstalled;
	}
}
