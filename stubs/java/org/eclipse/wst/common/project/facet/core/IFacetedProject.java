// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/** A project with facets installed, some of them fixed, and a target runtime. */
public interface IFacetedProject
{
	/** A facet version to install, with its configuration. */
	class Action
	{
		public enum Type
		{
			INSTALL
		}

		private final IProjectFacetVersion mVersion;

		/**
		 * Only the version is kept: the type and config are dropped, unlike the real action, which
		 * keeps and returns all three.
		 */
		public Action(Type type, IProjectFacetVersion version, Object config)
		{
			mVersion = version;
		}

		public IProjectFacetVersion getProjectFacetVersion()
		{
			return mVersion;
		}
	}

	IProject getProject();

	boolean hasProjectFacet(IProjectFacet facet);

	boolean hasProjectFacet(IProjectFacetVersion version);

	/** The installed version of the facet, or null. */
	IProjectFacetVersion getInstalledVersion(IProjectFacet facet);

	void installProjectFacet(IProjectFacetVersion version, Object config, IProgressMonitor monitor) throws CoreException;

	void modify(Set<Action> actions, IProgressMonitor monitor) throws CoreException;

	Set<IProjectFacet> getFixedProjectFacets();

	void setFixedProjectFacets(Set<IProjectFacet> facets) throws CoreException;

	/** The runtime the project targets, or null. */
	IRuntime getPrimaryRuntime();

	void setRuntime(IRuntime runtime, IProgressMonitor monitor) throws CoreException;
}
