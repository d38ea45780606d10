// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.common.project.facet;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class JavaFacetUtils
{
	/** The compiler compliance level of the Java project, from its own settings or the workspace's. */
	public static String getCompilerLevel(IProject project)
	{
		return JavaCore.create(project).getOption(JavaCore.COMPILER_COMPLIANCE, true);
	}

	/** The Java facet version of a compliance level, or null. */
	public static IProjectFacetVersion compilerLevelToFacet(String level)
	{
		return ProjectFacetsManager.getProjectFacet("jst.java").getVersion(level);
	}
}
