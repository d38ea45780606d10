// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IFile;

public interface IVirtualFile
{
	IFile getUnderlyingFile();
}
