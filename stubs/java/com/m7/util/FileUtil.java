// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileUtil
{
	/** The text after the last '.' of the file name, or null when it has none. */
	public static String getFileExtension(String fileName)
	{
		int slash = fileName.lastIndexOf('/');
		int dot = fileName.lastIndexOf('.');
		return dot > slash ? fileName.substring(dot + 1) : null;
	}

	public static String removeFileExtension(String fileName)
	{
		return getFileExtension(fileName) == null ? fileName : fileName.substring(0, fileName.lastIndexOf('.'));
	}

	public static URL getFileUrl(File file)
	{
		try
		{
			return file.toURI().toURL();
		}
		catch (MalformedURLException ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	/** The path of file below folder with '/' separators ("" for the folder itself). */
	public static String getRelative(File folder, File file)
	{
		return folder.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
	}

	/** Does the folder directly hold a file whose name ends with the extension (e.g. ".java"). */
	public static boolean hasFiles(File folder, String extension)
	{
		File[] files = folder.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile() && f.getName().endsWith(extension))
					return true;
		return false;
	}

	/** The files below the folder, at any depth, whose names end with the extension. */
	public static List<File> getDeepFiles(File folder, String extension)
	{
		List<File> result = new ArrayList<File>();
		File[] files = folder.listFiles();
		if (files != null)
			for (File f : files)
			{
				if (f.isDirectory())
					result.addAll(getDeepFiles(f, extension));
				else if (f.getName().endsWith(extension))
					result.add(f);
			}
		return result;
	}

	/** The file's lines joined with lineSep. */
	public static String readTextFile(File file, String lineSep) throws IOException
	{
		return String.join(lineSep, Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
	}

	public static void writeTextFile(File file, String text) throws IOException
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
