// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/** A folder at a deployed path, served by the project folder linked to it. */
public interface IVirtualFolder
{
	/** Links a project folder ("/" for the project itself) to this deployed path. */
	void createLink(IPath projectRelativePath, int updateFlags, IProgressMonitor monitor) throws CoreException;

	/** The linked project folder; one not linked lies below its parent's, or is the deployed path itself. */
	IPath getProjectRelativePath();

	IPath getWorkspaceRelativePath();

	IContainer getUnderlyingFolder();

	IResource getUnderlyingResource();

	IVirtualFolder getFolder(String path);

	IVirtualFile getFile(IPath path);
}
