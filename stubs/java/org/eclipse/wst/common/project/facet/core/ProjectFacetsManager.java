// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.project.facet.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.datamodel.FacetInstallDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;

/**
 * The known facets and the faceted projects. The facets are those this plug-in names: Java, with a
 * version for each compliance level of the Java tools, web module and enterprise application.
 */
public class ProjectFacetsManager
{
	private static final Map<String, IProjectFacet> sFacets = new LinkedHashMap<String, IProjectFacet>();
	private static final Map<IProject, FacetedProject> sProjects = new HashMap<IProject, FacetedProject>();

	/**
	 * Only these three facets exist in this stub, with fixed version lists, unlike the real
	 * manager, which loads facets from plug-in extensions.
	 */
	static
	{
		define("jst.java", JavaCore.getAllVersions().toArray(new String[0]));
		define("jst.web", "2.2", "2.3", "2.4", "2.5");
		define("jst.ear", "1.2", "1.3", "1.4", "5.0");
	}

	/** The facet with that id, or null. */
	public static IProjectFacet getProjectFacet(String id)
	{
		// An unknown id gives null in this stub, unlike the real manager, which throws
		// IllegalArgumentException.
		return sFacets.get(id);
	}

	public static Set<IProjectFacet> getProjectFacets()
	{
		return new LinkedHashSet<IProjectFacet>(sFacets.values());
	}

	/** The faceted project of the project, or null when it is not faceted. */
	public static IFacetedProject create(IProject project) throws CoreException
	{
		return create(project, false, null);
	}

	/** The faceted project of the project; one that is not faceted is made so if asked, else null. */
	public static synchronized IFacetedProject create(IProject project, boolean convertIfNecessary, IProgressMonitor monitor) throws CoreException
	{
		FacetedProject fp = sProjects.get(project);
		if (fp == null && (convertIfNecessary || project.getFile(FacetedProject.METADATA_FILE).exists()))
		{
			// Converting only writes the metadata file here, unlike the real manager, which also
			// adds the faceted project nature.
			fp = new FacetedProject(project);
			sProjects.put(project, fp);
		}
		return fp;
	}

	/** Creates and opens a new faceted project, at the location or in the workspace when it is null. */
	public static IFacetedProject create(String name, IPath location, IProgressMonitor monitor) throws CoreException
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription desc = project.getWorkspace().newProjectDescription(name);
		desc.setLocation(location);
		project.create(desc, monitor);
		project.open(monitor);
		return create(project, true, monitor);
	}

	private static void define(String id, String... versions)
	{
		Facet facet = new Facet(id);
		for (String v : versions)
			facet.mVersions.put(v, new Version(facet, v));
		sFacets.put(id, facet);
	}

	private static class Facet implements IProjectFacet
	{
		private final String mId;
		private final Map<String, IProjectFacetVersion> mVersions = new LinkedHashMap<String, IProjectFacetVersion>();

		Facet(String id)
		{
			mId = id;
		}

		public String getId()
		{
			return mId;
		}

		public Set<IProjectFacetVersion> getVersions()
		{
			return new LinkedHashSet<IProjectFacetVersion>(mVersions.values());
		}

		public boolean hasVersion(String version)
		{
			return mVersions.containsKey(version);
		}

		public IProjectFacetVersion getVersion(String version)
		{
			return mVersions.get(version);
		}

		public String toString()
		{
			return mId;
		}
	}

	private static class Version implements IProjectFacetVersion
	{
		private final IProjectFacet mFacet;
		private final String mVersion;

		Version(IProjectFacet facet, String version)
		{
			mFacet = facet;
			mVersion = version;
		}

		public IProjectFacet getProjectFacet()
		{
			return mFacet;
		}

		public String getVersionString()
		{
			return mVersion;
		}

		/** A facet data model naming the facet, this version, the action and the project. */
		public Object createActionConfig(IFacetedProject.Action.Type type, String projectName)
		{
			IDataModel config = DataModelFactory.createDataModel(new FacetInstallDataModelProvider(mFacet.getId()));
			config.setProperty("IFacetDataModelProperties.FACET_TYPE", type);
			config.setProperty("IFacetDataModelProperties.FACET_VERSION_STR", mVersion);
			config.setProperty("IFacetDataModelProperties.FACET_PROJECT_NAME", projectName);
			return config;
		}

		public String toString()
		{
			return mFacet.getId() + " " + mVersion;
		}
	}
}
