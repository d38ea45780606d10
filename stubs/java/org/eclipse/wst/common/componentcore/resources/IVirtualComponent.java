// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.componentcore.resources;

import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** A project seen as a deployable module: its folders as deployed, and its properties. */
public interface IVirtualComponent
{
	String getName();

	boolean exists();

	void create(int updateFlags, IProgressMonitor monitor) throws CoreException;

	/** The folder deployed as the module's root, "/". */
	IVirtualFolder getRootFolder();

	Properties getMetaProperties();

	void setMetaProperty(String name, String value);
}
