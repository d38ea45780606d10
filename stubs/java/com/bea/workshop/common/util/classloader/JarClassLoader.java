// Stand-in for the host's common framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.util.classloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Loads classes and resources from class folders and jar files. close() releases the open jar
 * files; they are opened again when the loader is used afterwards. A null parent means the JDK's
 * platform classes only.
 */
public class JarClassLoader extends ClassLoader
{
	private List<File> mFiles;
	private Map<File, JarFile> mJars = new HashMap<File, JarFile>();

	public JarClassLoader(List<File> files, ClassLoader parent)
	{
		super(parent != null ? parent : ClassLoader.getPlatformClassLoader());
		mFiles = new ArrayList<File>(files);
	}

	/** The folders and jars, in search order. */
	public Collection<File> getFiles()
	{
		return Collections.unmodifiableList(mFiles);
	}

	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		String path = name.replace('.', '/') + ".class";
		try
		{
			for (File file : mFiles)
			{
				byte[] bytes = null;
				if (file.isDirectory())
				{
					File f = new File(file, path);
					if (f.isFile())
						bytes = Files.readAllBytes(f.toPath());
				}
				else
				{
					JarFile jar = getJar(file);
					ZipEntry entry = jar == null ? null : jar.getEntry(path);
					if (entry != null)
					{
						try (InputStream in = jar.getInputStream(entry))
						{
							bytes = in.readAllBytes();
						}
					}
				}
				if (bytes != null)
					return defineClass(name, bytes, 0, bytes.length);
			}
		}
		catch (IOException ex)
		{
			throw new ClassNotFoundException(name, ex);
		}
		throw new ClassNotFoundException(name);
	}

	protected URL findResource(String name)
	{
		List<URL> urls = findAll(name, true);
		return urls.isEmpty() ? null : urls.get(0);
	}

	protected Enumeration<URL> findResources(String name)
	{
		return Collections.enumeration(findAll(name, false));
	}

	private List<URL> findAll(String name, boolean firstOnly)
	{
		List<URL> urls = new ArrayList<URL>();
		try
		{
			for (File file : mFiles)
			{
				if (file.isDirectory())
				{
					File f = new File(file, name);
					if (f.exists())
						urls.add(f.toURI().toURL());
				}
				else
				{
					JarFile jar = getJar(file);
					if (jar != null && jar.getEntry(name) != null)
						urls.add(new URL("jar:" + file.toURI().toURL() + "!/" + name));
				}
				if (firstOnly && !urls.isEmpty())
					break;
			}
		}
		catch (MalformedURLException ex)
		{
			throw new IllegalStateException(ex);
		}
		return urls;
	}

	/** The open jar file, opened on first use; null for a missing or unreadable jar. */
	private synchronized JarFile getJar(File file)
	{
		JarFile jar = mJars.get(file);
		if (jar == null && file.isFile())
		{
			try
			{
				jar = new JarFile(file);
				mJars.put(file, jar);
			}
			catch (IOException ex)
			{
				return null;
			}
		}
		return jar;
	}

	/** Releases the open jar files. */
	public synchronized void close()
	{
		for (JarFile jar : mJars.values())
		{
			try
			{
				jar.close();
			}
			catch (IOException ex)
			{
				// already released
			}
		}
		mJars.clear();
	}
}
