// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.internal.project;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;

public class ManifestFileCreationAction
{
	/** Writes a manifest holding only its version, making the missing folders above it. */
	public static void createManifestFile(IFile file, IProject project) throws CoreException, IOException
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		manifest.write(out);
		FacetedProject.write(file, out.toByteArray());
	}
}
