// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import com.m7.wide.FileChangeNotifier;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The resource bundles of a plug-in's web app: their base names, files and locales. Bundles and
 * base names are cached until the resource files change; a change of a bundle file the localizer
 * handed out drops that bundle.
 */
public abstract class Localizer
{
	public static final Collection<String> STANDARD_EXTENSIONS = Collections.singletonList("properties");

	public Localizer(WebAppPlugin plugin)
	{
		mPlugin = plugin;
	}

	public WebAppPlugin getPlugin()
	{
		return mPlugin;
	}

	/** The base name used when none is given, or null. */
	public abstract String getDefaultBaseName();

	/** The URLs of the files of the bundle with the given extensions. */
	public abstract Collection<URL> computeBundleUrls(String baseName, Collection<String> extensions);

	/** The base names of all bundles of the web app. */
	public abstract Set<String> getAllBaseNames();

	protected abstract ResourceBundle createResourceBundle(String baseName, Locale locale);

	public Collection<URL> getBundleUrls(String baseName)
	{
		return getBundleUrls(baseName, STANDARD_EXTENSIONS);
	}

	/** The bundle's file URLs (of the default base name when baseName is null). */
	public Collection<URL> getBundleUrls(String baseName, Collection<String> extensions)
	{
		if (baseName == null)
			baseName = getDefaultBaseName();
		if (baseName == null)
			return Collections.emptySet();
		Collection<URL> urls = computeBundleUrls(baseName, extensions);
		for (URL url : urls)
			track(url, baseName);
		return urls;
	}

	private synchronized void track(final URL url, final String baseName)
	{
		if (mTracked.add(url))
			FileChangeNotifier.track(url, new FileChangeNotifier.ChangeListener()
			{
				public void fileChanged(URL file, int changeKind)
				{
					resourceFileModified(url, baseName);
				}
			});
	}

	public synchronized Collection<String> getBaseNames()
	{
		if (mBaseNames == null)
			mBaseNames = getAllBaseNames();
		return mBaseNames;
	}

	/** The bundle for the locale (of the default base name when baseName is null), or null. */
	public synchronized ResourceBundle getResourceBundle(String baseName, Locale locale)
	{
		if (baseName == null)
			baseName = getDefaultBaseName();
		String key = baseName + "|" + locale;
		if (!mBundles.containsKey(key))
			mBundles.put(key, createResourceBundle(baseName, locale));
		return mBundles.get(key);
	}

	/** Forgets the base names and bundles, so they are read again. */
	public synchronized void resourceFilesChanged()
	{
		mBaseNames = null;
		mBundles.clear();
	}

	/** Forgets the bundles of the base name whose file at url was modified. */
	protected synchronized void resourceFileModified(URL url, String baseName)
	{
		mBundles.keySet().removeIf(key -> key.startsWith(baseName + "|"));
	}

	private final WebAppPlugin mPlugin;
	private Collection<String> mBaseNames;
	private final Map<String, ResourceBundle> mBundles = new HashMap<String, ResourceBundle>();
	private final Set<URL> mTracked = new HashSet<URL>();
}
