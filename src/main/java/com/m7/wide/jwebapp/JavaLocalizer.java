package com.m7.wide.jwebapp;

import com.bea.workshop.common.util.classloader.JarClassLoader;
import com.m7.util.FileUtil;
import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.util.UrlReader;
import com.m7.util.UrlUtil;
import com.m7.wide.FileChangeNotifier;
import com.m7.wide.LogMgr;
import com.m7.wide.Marker;
import com.m7.wide.javasrc.JavaSrcUriResolver;
import com.m7.wide.webapp.Localizer;
import com.m7.wide.webapp.WebAppPlugin;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

//---------------------------------------------------------------------------
/**
 *
 *  Provides functionality to identify resource (i.e. properties) files and
 *  translate between them.
 *
 */

public abstract class JavaLocalizer extends Localizer
{
	//------------------------------------------------------------------------
	/**
	 *  Creates a <code>JavaLocalizer</code>.
	 */
	
	public JavaLocalizer(WebAppPlugin plugin)
	{
		super(plugin);
		
		// Register for file change notifications
		FileChangeNotifier.trackExtension("properties",
			new FileChangeNotifier.ChangeListener() {
				// Only change kinds 1 and 2 are acted on; every other kind is ignored.
				public void fileChanged(URL url, int changeKind) {
					if ((changeKind != 1) &&
						(changeKind != 2)) {
						return;
					}
					// Properties files outside this webapp's project folder are ignored, so
					// changes in other projects trigger no refresh.
					if (!UrlUtil.isParentUrl(getPlugin().getWebApp().getProject().getProjectFolderUrl(), url)) {
						return;
					}
					resourceFilesChanged();
					((JavaWebApp)getPlugin().getWebApp()).invalidateAppClassLoader();
				}
			});
	}

//---------------------------------------------------------------------------
/**
 * 
 *  Returns a list of resource bundle URLs for the given base name,
 *  within the indicated "resource" folder.
 */

private Collection<URL> getBundleUrls(String baseName, File rsrcDir, Collection<String> extensions)
{
	List<URL> bundleUrls = new ArrayList<URL>(2);
	// Matching is done on bare file names inside rsrcDir, so only the name from getClassName is
	// compared, not the package.
	baseName = ObjectUtil.getClassName(baseName);

	File[] files = rsrcDir.listFiles();
	// listFiles returns null when rsrcDir is not a readable directory; that yields an empty list.
	if (files == null) {
		return bundleUrls;
	}
	for (int i = 0, count = files.length; i < count; i++) {
		File file = files[i];
		if (!file.isFile()) {
			continue;
		}
		String fileName = file.getName();
		String extension = FileUtil.getFileExtension(fileName);
		if ((extension == null) || !extensions.contains(extension)) {
			continue;
		}
		
		fileName = FileUtil.removeFileExtension(fileName);
		// The prefix alone is not enough. With base "Messages", "Messages.properties" and
		// "Messages_fr_CA.properties" match, but "MessagesOld.properties" does not.
		if (fileName.startsWith(baseName)) {
			String localeStr = fileName.substring(baseName.length());
			if ((localeStr.length() == 0) || (localeStr.charAt(0) == '_')) {
				try {				
					bundleUrls.add(file.toURL());
				}
				catch (MalformedURLException ex) {
					// A file whose URL cannot be built is logged and skipped; the rest are still
					// collected.
					LogMgr.getUnhandledExceptionLogger().error("JavaLocalizer.getBundleFiles", ex);
				}
			}
		}
	}
	
	return bundleUrls;
}

//---------------------------------------------------------------------------
/**
 * 
 *  Adds the Locales of the given resource bundle URLs for the given base
 *  name to the given collection, skipping those already present.
 */

private void getBundleLocales(String baseName, Collection bundleUrls,
	Collection<Locale> locales)
{
	Iterator iter = bundleUrls.iterator();
	while (iter.hasNext()) {
		URL url = (URL)iter.next();
		Locale locale = getLocaleFromUrl(url, baseName);
		// Duplicates are skipped because several files can map to one Locale, such as the
		// unqualified bundle and an explicit file for the default locale.
		if ((locale != null) && !locales.contains(locale)) {
			locales.add(locale);
		}
	}
}

//---------------------------------------------------------------------------
/**
 * 
 *  Returns the Locale encoded in the file name of the given resource bundle
 *  URL, or null if the file name carries no valid locale suffix.
 */
  
private Locale getLocaleFromUrl(URL url, String baseName)
{
	baseName = ObjectUtil.getClassName(baseName);
	String fileName = UrlUtil.getUrlFileName(url);
	fileName = FileUtil.removeFileExtension(fileName);
	// Precondition: the file name starts with baseName. If the name is shorter, substring throws.
	String localeStr = fileName.substring(baseName.length());
	if (localeStr.length() == 0) {
		return Locale.getDefault();	// unqualified resource bundle
	}
	if (localeStr.charAt(0) != '_') {
		return null;
	}
	// Example: "Messages_fr_CA" gives "fr_CA", parts [fr, CA] and Locale("fr", "CA"). Any part
	// after the second, such as a variant, is dropped.
	List localeParts = StringUtil.strToList(localeStr.substring(1), '_');
	if (localeParts.isEmpty()) {
		return null;
	}
	
	// Locale string is qualified with language and country
	String lang = (String)localeParts.get(0);
	String country = "";
	if (localeParts.size() > 1) {
		country = (String)localeParts.get(1);
	}
	return new Locale(lang, country);
}

//---------------------------------------------------------------------------
/**
 *  Returns a Java resource name for the given URL.
 */
 
private String getJavaResourceNameFromUrl(URL url, String baseName)
{
	baseName = baseName.replace('.', '/');
	String urlStr = url.getFile();
	// The last occurrence is used so that a parent folder with the same name does not win.
	// Example: base "com.x.Messages" and ".../classes/com/x/Messages_fr.properties" give
	// "com/x/Messages_fr.properties".
	int index = urlStr.lastIndexOf(baseName);
	assert (index >= 0);	// baseName was derived from this URL
	return urlStr.substring(index);
}

//---------------------------------------------------------------------------
/**
 *  Searches string <code>rsrcFileText</code>, containing the contents of a
 *  resource (i.e. properties) file, for the given key and returns its
 *  starting offset. If the key is not found, the method returns -1.
 */

private int findRsrcKeyOffset(String key, String rsrcFileText, int start)
{
	// Search for the key in the text, requiring that the key be followed
	// by '=' or by " =".
	int offset = rsrcFileText.indexOf(key + "=", start);
	int spacedOffset = rsrcFileText.indexOf(key + " =", start);
	if ((offset < 0) || ((spacedOffset >= 0) && (spacedOffset < offset))) {
		// Only "key=" and "key =" are recognised, whichever comes first. A ':' separator, tabs or
		// several spaces are not found.
		offset = spacedOffset;
	}
	// A match at offset 0 is already at the start of a line and needs no check.
	if (offset > 0) {
		
		// Make sure the key starts a line
		char c = rsrcFileText.charAt(offset - 1);
		if ((c != '\n') && (c != '\r')) {
			// A mid-line match, such as "xkey=" or a value containing "key=", is skipped.
			// Searching resumes past it, one recursion per false match.
			offset = findRsrcKeyOffset(key, rsrcFileText,
				offset + key.length());
		}
	}
	return offset;
}

//---------------------------------------------------------------------------
/**
 * Returns a collection of URLs for the resource (i.e. properties) files for
 * the given base name, with the given extensions
 */

public Collection<URL> computeBundleUrls(String baseName, Collection<String> extensions)
{
    // A set, because the same file can be reached from more than one loader folder.
    Set<URL> bundleUrls = new HashSet<URL>(3);
	JarClassLoader loader = ((JavaWebApp)getPlugin().getWebApp()).getAppClassLoader();
	try {
		
		// If base name is package-qualified, find the particular "resource" folder
		// that corresponds to this package and then look for resources only within
		// this folder.
		String packageName = ObjectUtil.getPackageName(baseName);
		if (packageName != null) {
			// Example: "com.x.Messages" looks up "com/x". Only the first folder the loader returns
			// for that package is searched.
			URL url = loader.getResource(packageName.replace('.', '/'));
			if (url == null) {
				return bundleUrls;
			}
		
	        File rsrcDir = UrlUtil.getUrlFile(url);
	        // URLs that do not map to a local directory yield nothing.
	        if ((rsrcDir != null) && rsrcDir.isDirectory()) {
				bundleUrls.addAll(getBundleUrls(baseName, rsrcDir,
					extensions));
	        }
	        
        } else {
        	
			// Search all resources
	        Collection <File> files = loader.getFiles();
	        for (File rsrcDir : files) {
		        // Only directory roots are scanned; jar entries on the loader path are not.
		        if (rsrcDir.isDirectory()) {
					bundleUrls.addAll(getBundleUrls(baseName, rsrcDir,
						extensions));
		        }
			}
		}
		
    } finally {
		// The loader is closed on every path, including the early return for an unknown package.
		loader.close();
	}
    return bundleUrls;
}

//---------------------------------------------------------------------------
/**
 *  Creates and returns a marker that highlights the given key in the given
 *  resource bundle file.
 */
 
public Marker getResourceMarker(String baseName, String key, Locale locale)
{
	return getResourceMarker(baseName, key, locale, STANDARD_EXTENSIONS);
}

//---------------------------------------------------------------------------
/**
 *  Creates and returns a marker that highlights the given key in the given
 *  resource bundle file.
 */

public Marker getResourceMarker(String baseName, String key, Locale locale,
	Collection<String> extensions)
{
	assert (locale != null);
	Collection urls = getBundleUrls(baseName, extensions);
	if (urls.isEmpty()) {
		return null;
	}
	if (baseName == null) {
		baseName = getDefaultBaseName();
		if (baseName == null) {
			return null;	// no base name / project
		}
	}

	// Search the resource bundle URLs for one that corresponds to the given
	// locale.
	URL markerUrl = null;
	Iterator iter = urls.iterator();
	while (iter.hasNext()) {
		URL url = (URL)iter.next();
		Locale l = getLocaleFromUrl(url, baseName);
		// The first URL whose locale equals the request is used. The unqualified bundle counts as
		// Locale.getDefault().
		if ((l != null) && l.equals(locale)) {
			markerUrl = url;
			break;
		}
	}
	if (markerUrl == null) {
		return null;	// could not find URL for locale
	}

	// Create and return the marker
	Marker marker = new Marker(JavaResourceLocator.JAVA_RESOURCE_LOCATOR_NAME,
		getPlugin().getWebApp());
	marker.setAttributeValue(JavaResourceLocator.RESOURCE_NAME,
		getJavaResourceNameFromUrl(markerUrl, baseName));
	
	// If the bundle file is a properties file, try to derive the offset and the
	// length of the marker.
	String extension = FileUtil.getFileExtension(UrlUtil.getUrlFileName(markerUrl));
	// Offset and length are set only for .properties files with a key. Otherwise the marker names
	// just the resource.
	if (extension.equals("properties") && (key != null)) {
		try {
			String fileStr = new UrlReader(markerUrl).readTextContent();
			if (fileStr.length() != 0) {
				int offset = findRsrcKeyOffset(key, fileStr, 0);
				if (offset >= 0) {
					marker.setAttributeValue(JavaResourceLocator.OFFSET_ATTR,
						String.valueOf(offset));
					// The length covers the key only, so the highlight spans the key and not its
					// value.
					marker.setAttributeValue(JavaResourceLocator.LENGTH_ATTR,
						String.valueOf(key.length()));
				}
			}
		}
		catch (IOException ex) {
			// Do nothing
		}
	}
	return marker;
}

//---------------------------------------------------------------------------
/**
 * 
 *  Returns a set of Locales supported for the given base name.
 */
  
public Collection<Locale> getAvailableLocales(String baseName)
{
	Collection<Locale> locales = new HashSet<Locale>();
	Collection<String> baseNames = getBaseNames();
	if ((baseName != null) && !baseNames.contains(baseName)) {
		// The collection is copied first so that the one returned by getBaseNames is not modified.
		baseNames = new ArrayList<String>(baseNames);
		baseNames.add(baseName);
	}
	Iterator iter = baseNames.iterator();
	while (iter.hasNext()) {
		String iterName = (String)iter.next();
		Collection bundleUrls = getBundleUrls(iterName);
		getBundleLocales(iterName, bundleUrls, locales);
	}
	return locales;
}

//---------------------------------------------------------------------------
/**
 * 
 *  Returns a ResourceBundle object corresponding to the given bundle name.
 */

protected ResourceBundle createResourceBundle(String baseName, Locale locale)
{
	JarClassLoader loader = ((JavaWebApp)getPlugin().getWebApp()).getAppClassLoader();
	try {
		// getBundle falls back through parent locales to the base bundle. Null is returned only
		// when no candidate exists at all.
		return ResourceBundle.getBundle(baseName, locale, loader);
	}
	catch (MissingResourceException ex) {
		return null;
	}
	finally {
		if (loader != null) {
			loader.close();
		}
	}
}

//---------------------------------------------------------------------------
/**
 * Returns the base names of all properties resources found for the webapp.
 */
  
public Set<String> getAllBaseNames()
{
	Set<String> baseNames = new HashSet<String>();

	JavaSrcUriResolver uriResolver =
		new JavaSrcUriResolver(getPlugin().getWebApp());
	Set resources = uriResolver.getResources(".properties");
	Iterator iter = resources.iterator();
	while (iter.hasNext()) {
		String resource = (String) iter.next();
		String baseName = FileUtil.removeFileExtension(resource);
		baseName = baseName.replace('/', '.');
		
		// Only include entries with no '_' in the name (this will exclude
		// the locale-specific files - ResourceBundle automatically processes
		// the entire bundle hierarchy itself)
		if (baseName.indexOf('_') < 0) {
			baseNames.add(baseName);
		}
	}
	return baseNames;
}

//---------------------------------------------------------------------------
/**
 *  Notes that the given resource bundle was modified.
 */
 
@Override protected void resourceFileModified(URL url, String baseName)
{
	super.resourceFileModified(url, baseName);
	
	// invalidate cached classloaders
	((JavaWebApp)getPlugin().getWebApp()).invalidateAppClassLoader();
}

//---------------------------------------------------------------------------
}
