// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners about changes of files they track, by URL or by file extension.
 * The host's file watcher (here: the example or a test) reports changes through fileChanged.
 */
public class FileChangeNotifier
{
	public interface ChangeListener
	{
		void fileChanged(URL file, int changeKind);
	}

	private static final List<Object[]> sTracked = new ArrayList<Object[]>();

	public static synchronized void track(URL file, ChangeListener listener)
	{
		sTracked.add(new Object[] { file, null, listener });
	}

	public static synchronized void trackExtension(String extension, ChangeListener listener)
	{
		sTracked.add(new Object[] { null, extension, listener });
	}

	/** Reports a change of the file to every listener tracking its URL or its extension. */
	public static void fileChanged(URL file, int changeKind)
	{
		List<Object[]> tracked;
		synchronized (FileChangeNotifier.class)
		{
			tracked = new ArrayList<Object[]>(sTracked);
		}
		for (Object[] t : tracked)
		{
			if (t[1] != null ? file.getPath().endsWith("." + t[1]) : file.equals(t[0]))
				((ChangeListener)t[2]).fileChanged(file, changeKind);
		}
	}
}
