// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.componentcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;

/**
 * The module view of projects; each project's component keeps its links and properties while the
 * workbench runs. A deployed folder may have several project folders linked; the first serves it.
 */
public class ComponentCore
{
	/**
	 * Components live only in this map in this stub; web tools keep each project's component in
	 * its .settings/org.eclipse.wst.common.component file.
	 */
	private static final Map<IProject, Component> sComponents = new HashMap<IProject, Component>();

	/** The component of the project; it exists once created. */
	public static synchronized IVirtualComponent createComponent(IProject project)
	{
		Component c = sComponents.get(project);
		if (c == null)
		{
			c = new Component(project);
			sComponents.put(project, c);
		}
		return c;
	}

	private static class Component implements IVirtualComponent
	{
		private final IProject mProject;
		private final Properties mProperties = new Properties();
		private final Map<IPath, List<IPath>> mLinks = new HashMap<IPath, List<IPath>>();
		private boolean mExists;

		Component(IProject project)
		{
			mProject = project;
		}

		public String getName()
		{
			return mProject.getName();
		}

		public boolean exists()
		{
			return mExists;
		}

		public void create(int updateFlags, IProgressMonitor monitor)
		{
			mExists = true;
		}

		public IVirtualFolder getRootFolder()
		{
			return new Folder(this, Path.ROOT);
		}

		public Properties getMetaProperties()
		{
			return mProperties;
		}

		public void setMetaProperty(String name, String value)
		{
			mProperties.setProperty(name, value);
		}
	}

	private static class Folder implements IVirtualFolder
	{
		private final Component mComponent;
		private final IPath mRuntimePath;

		Folder(Component component, IPath runtimePath)
		{
			mComponent = component;
			mRuntimePath = runtimePath;
		}

		public void createLink(IPath projectRelativePath, int updateFlags, IProgressMonitor monitor)
		{
			mComponent.mLinks.computeIfAbsent(mRuntimePath, k -> new ArrayList<IPath>()).add(projectRelativePath.makeAbsolute());
		}

		public IPath getProjectRelativePath()
		{
			List<IPath> links = mComponent.mLinks.get(mRuntimePath);
			if (links != null)
				return links.get(0);
			return mRuntimePath.isRoot() ? mRuntimePath : new Folder(mComponent, mRuntimePath.removeLastSegments(1)).getProjectRelativePath().append(mRuntimePath.lastSegment());
		}

		public IPath getWorkspaceRelativePath()
		{
			return mComponent.mProject.getFullPath().append(getProjectRelativePath());
		}

		public IContainer getUnderlyingFolder()
		{
			IPath path = getProjectRelativePath();
			return path.segmentCount() == 0 ? mComponent.mProject : mComponent.mProject.getFolder(path);
		}

		public IResource getUnderlyingResource()
		{
			return getUnderlyingFolder();
		}

		public IVirtualFolder getFolder(String path)
		{
			return new Folder(mComponent, mRuntimePath.append(path));
		}

		public IVirtualFile getFile(final IPath path)
		{
			return new IVirtualFile()
			{
				public IFile getUnderlyingFile()
				{
					return getUnderlyingFolder().getFile(path);
				}
			};
		}
	}
}
