// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.common.project.facet.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/** Classpath entries added for a facet, recorded by path in a project property so they can be removed again. */
public class ClasspathHelper
{
	/** Adds the entries the project's runtime gives the facet; the runtimes of this stand-in give none. */
	public static boolean addClasspathEntries(IProject project, IProjectFacetVersion fv) throws CoreException
	{
		return false;
	}

	/** Appends the entries the classpath lacks, as the facet's; true when any was added. */
	public static boolean addClasspathEntries(IProject project, IProjectFacetVersion fv, List<IClasspathEntry> entries) throws CoreException
	{
		IJavaProject jproj = JavaCore.create(project);
		List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>(Arrays.asList(jproj.getRawClasspath()));
		Set<String> owned = getOwned(project, fv);
		boolean added = false;
		for (IClasspathEntry entry : entries)
		{
			if (!classpath.contains(entry))
			{
				classpath.add(entry);
				owned.add(entry.getPath().toString());
				added = true;
			}
		}
		if (added)
		{
			jproj.setRawClasspath(classpath.toArray(new IClasspathEntry[classpath.size()]), null);
			project.setPersistentProperty(key(fv), String.join("\n", owned));
		}
		return added;
	}

	/** Removes the entries added for the facet. */
	public static void removeClasspathEntries(IProject project, IProjectFacetVersion fv) throws CoreException
	{
		Set<String> owned = getOwned(project, fv);
		if (owned.isEmpty())
			return;
		IJavaProject jproj = JavaCore.create(project);
		List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>();
		for (IClasspathEntry entry : jproj.getRawClasspath())
		{
			if (!owned.contains(entry.getPath().toString()))
				classpath.add(entry);
		}
		jproj.setRawClasspath(classpath.toArray(new IClasspathEntry[classpath.size()]), null);
		project.setPersistentProperty(key(fv), null);
	}

	private static Set<String> getOwned(IProject project, IProjectFacetVersion fv) throws CoreException
	{
		String paths = project.getPersistentProperty(key(fv));
		return paths == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(Arrays.asList(paths.split("\n")));
	}

	private static QualifiedName key(IProjectFacetVersion fv)
	{
		return new QualifiedName(ClasspathHelper.class.getName(), fv.getProjectFacet().getId());
	}
}
