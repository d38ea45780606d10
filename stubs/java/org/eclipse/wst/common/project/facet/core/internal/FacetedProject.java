// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.project.facet.core.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A faceted project whose installed and fixed facets are kept in its metadata file, as
 * &lt;installed facet="id" version="v"/&gt; and &lt;fixed facet="id"/&gt; elements.
 */
public class FacetedProject implements IFacetedProject
{
	public static final String METADATA_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

	private final IProject mProject;
	private final Map<String, String> mInstalled = new LinkedHashMap<String, String>();
	private final Set<String> mFixed = new LinkedHashSet<String>();
	private final ReentrantLock mModification = new ReentrantLock();
	private IRuntime mRuntime;
	private long mStamp;

	/** Reads the metadata file, or writes it when the project has none yet. */
	public FacetedProject(IProject project) throws CoreException
	{
		mProject = project;
		if (project.getFile(METADATA_FILE).exists())
			load();
		else
			save();
	}

	public IProject getProject()
	{
		return mProject;
	}

	public synchronized boolean hasProjectFacet(IProjectFacet facet)
	{
		return mInstalled.containsKey(facet.getId());
	}

	public synchronized boolean hasProjectFacet(IProjectFacetVersion version)
	{
		return version.getVersionString().equals(mInstalled.get(version.getProjectFacet().getId()));
	}

	public synchronized IProjectFacetVersion getInstalledVersion(IProjectFacet facet)
	{
		String version = mInstalled.get(facet.getId());
		return version == null ? null : facet.getVersion(version);
	}

	public void installProjectFacet(IProjectFacetVersion version, Object config, IProgressMonitor monitor) throws CoreException
	{
		apply(new Action(Action.Type.INSTALL, version, config));
		save();
	}

	public void modify(Set<Action> actions, IProgressMonitor monitor) throws CoreException
	{
		for (Action action : actions)
			apply(action);
		save();
	}

	/** The fixed facets this stand-in knows. */
	public synchronized Set<IProjectFacet> getFixedProjectFacets()
	{
		Set<IProjectFacet> facets = new LinkedHashSet<IProjectFacet>();
		for (String id : mFixed)
		{
			IProjectFacet facet = ProjectFacetsManager.getProjectFacet(id);
			if (facet != null)
				facets.add(facet);
		}
		return facets;
	}

	public void setFixedProjectFacets(Set<IProjectFacet> facets) throws CoreException
	{
		synchronized (this)
		{
			mFixed.clear();
			for (IProjectFacet facet : facets)
				mFixed.add(facet.getId());
		}
		save();
	}

	public synchronized IRuntime getPrimaryRuntime()
	{
		return mRuntime;
	}

	/**
	 * The runtime is kept only in memory and never checked or written to the metadata file, unlike
	 * the real project, which records it there.
	 */
	public synchronized void setRuntime(IRuntime runtime, IProgressMonitor monitor)
	{
		mRuntime = runtime;
	}

	/** Re-reads the metadata file when it changed since it was last read or written. */
	public void refresh() throws CoreException
	{
		if (mProject.getFile(METADATA_FILE).getModificationStamp() != mStamp)
			load();
	}

	/** Records the action's facet version as installed, without saving. */
	private synchronized void apply(IFacetedProject.Action action)
	{
		IProjectFacetVersion version = action.getProjectFacetVersion();
		// Only the id and version are recorded: no facet install delegate runs and no constraint
		// is checked, unlike the real project.
		mInstalled.put(version.getProjectFacet().getId(), version.getVersionString());
	}

	private synchronized void save() throws CoreException
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<faceted-project>\n");
		for (String id : mFixed)
			xml.append("  <fixed facet=\"").append(id).append("\"/>\n");
		for (Map.Entry<String, String> e : mInstalled.entrySet())
			xml.append("  <installed facet=\"").append(e.getKey()).append("\" version=\"").append(e.getValue()).append("\"/>\n");
		xml.append("</faceted-project>\n");
		IFile file = mProject.getFile(METADATA_FILE);
		write(file, xml.toString().getBytes(StandardCharsets.UTF_8));
		mStamp = file.getModificationStamp();
	}

	/** Writes the file, making the missing folders above it. */
	public static void write(IFile file, byte[] contents) throws CoreException
	{
		if (file.exists())
			file.setContents(new ByteArrayInputStream(contents), true, false, null);
		else
		{
			mkdirs(file.getParent());
			file.create(new ByteArrayInputStream(contents), true, null);
		}
	}

	private static void mkdirs(IContainer container) throws CoreException
	{
		if (!container.exists())
		{
			mkdirs(container.getParent());
			((IFolder)container).create(true, true, null);
		}
	}

	private synchronized void load() throws CoreException
	{
		IFile file = mProject.getFile(METADATA_FILE);
		mInstalled.clear();
		mFixed.clear();
		read(file, mInstalled, mFixed);
		mStamp = file.getModificationStamp();
	}

	/** Reads the installed facets (id to version) and the fixed facet ids the metadata file records. */
	public static void read(IFile file, Map<String, String> installed, Set<String> fixed) throws CoreException
	{
		try (InputStream in = file.getContents(true))
		{
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				if (!(nodes.item(i) instanceof Element))
					continue;
				Element e = (Element)nodes.item(i);
				if (e.getTagName().equals("installed"))
					installed.put(e.getAttribute("facet"), e.getAttribute("version"));
				else if (e.getTagName().equals("fixed"))
					fixed.add(e.getAttribute("facet"));
			}
		}
		catch (CoreException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.common.project.facet.core", "cannot read " + file, ex));
		}
	}

	/** Tells the project's facet listeners of a change; no caller registers any with this stand-in. Called through reflection. */
	private void notifyListeners()
	{
	}

	/** Opens a modification of the project (called through reflection): other threads wait until it is ended. */
	private void beginModification()
	{
		mModification.lock();
	}

	private void endModification()
	{
		mModification.unlock();
	}
}
