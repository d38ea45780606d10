// Stand-in for the host's common framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.wtp.java.core.libprov;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;

/** Which libraries provider gave each facet of a project its libraries, kept in the project's settings. */
public class LibrariesInstallRecord
{
	private static final String FILE = ".settings/libraries-install-record.properties";

	/** A facet id and the id of its libraries provider. */
	public static class Entry
	{
		private final String mFacetId;
		private final String mProviderId;

		public Entry(String facetId, String providerId)
		{
			mFacetId = facetId;
			mProviderId = providerId;
		}
	}

	private final IProject mProject;
	private final Properties mEntries = new Properties();

	/** The record of the project, with the entries saved before. */
	public LibrariesInstallRecord(IProject project) throws CoreException, IOException
	{
		mProject = project;
		IFile file = project.getFile(FILE);
		if (file.exists())
		{
			try (InputStream in = file.getContents(true))
			{
				mEntries.load(in);
			}
		}
	}

	/** Records the entry, in place of any entry of the same facet. */
	public void addEntry(Entry entry)
	{
		mEntries.setProperty(entry.mFacetId, entry.mProviderId);
	}

	public void save() throws CoreException, IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mEntries.store(out, null);
		FacetedProject.write(mProject.getFile(FILE), out.toByteArray());
	}
}
