/*
 * Tests JavaLocalizer through a subclass whose default bundle is com.x.Messages, against projects
 * whose WEB-INF/classes hold a set of property files. open writes the files and opens the project.
 * The first two tests share one project opened once; the change test opens its own, so its
 * rewritten files do not leak into the others. The tests check locale lists, key markers with
 * character offsets, bundle file lookup, fallback to a parent locale and the refresh after a file
 * change.
 */
package com.m7.wide.jwebapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.m7.wide.FileChangeNotifier;
import com.m7.wide.Marker;
import com.m7.wide.webapp.WebAppPlugin;

/** Job 8: resource bundles of a project folder through a plug-in's JavaLocalizer subclass. */
public class JavaLocalizerTest
{
	/** A plug-in's localizer, whose default bundle is com.x.Messages. */
	static class MessagesLocalizer extends JavaLocalizer
	{
		MessagesLocalizer(WebAppPlugin plugin)
		{
			super(plugin);
		}

		public String getDefaultBaseName()
		{
			return "com.x.Messages";
		}
	}

	private static final Locale FR_CA = new Locale("fr", "CA");
	private static MessagesLocalizer sLocalizer;

	/** A project with the bundles in its class folder, and its localizer. */
	private static MessagesLocalizer open(String name) throws Exception
	{
		File classes = new File(TestProjects.newFolder(name), "WEB-INF/classes");
		// The note line holds farewell= in mid-line, before the real farewell key, to check that
		// only a key at the start of a line is marked.
		TestProjects.write(classes, "com/x/Messages.properties", "title=Shop\nnote=say farewell=soon\nfarewell=Bye\n");
		// The French file uses CRLF line ends and spaces around the = sign.
		TestProjects.write(classes, "com/x/Messages_fr.properties", "title=Boutique\r\nfarewell = Adieu\r\n");
		TestProjects.write(classes, "com/x/Messages_fr_CA.properties", "farewell=Salut\n");
		// MessagesOld shares the Messages prefix but is a separate base name, not a locale
		// variant.
		TestProjects.write(classes, "com/x/MessagesOld.properties", "farewell=Old\n");
		TestProjects.write(classes, "other/Messages.properties", "farewell=Other\n");
		TestProjects.write(classes, "Root.properties", "a=b\n");
		// Labels sits in src under the project folder, two levels above the class folder, not
		// among the classes.
		TestProjects.write(classes.getParentFile().getParentFile(), "src/com/x/Labels.properties", "a=b\n");
		JavaWebApp webApp = (JavaWebApp)TestProjects.open(classes.getParentFile().getParentFile()).getWebApp(0);
		return new MessagesLocalizer(webApp.getPlugin(JavaWebApp.APP_TYPE));
	}

	@BeforeClass
	public static void openProject() throws Exception
	{
		sLocalizer = open("bundles");
	}

	/**
	 * Sorting the file names makes the list comparison independent of URL order.
	 */
	private static Collection<String> fileNames(Collection<URL> urls)
	{
		Collection<String> names = new TreeSet<String>();
		for (URL url : urls)
			names.add(new File(url.getPath()).getName());
		return names;
	}

	@Test
	public void listsLocalesAndMarksKey()
	{
		// The Messages file without a suffix counts as the default locale, next to fr and fr_CA; a
		// null base name means com.x.Messages.
		assertEquals(new HashSet<Locale>(Arrays.asList(Locale.getDefault(), Locale.FRENCH, FR_CA)),
			sLocalizer.getAvailableLocales(null));

		Marker marker = sLocalizer.getResourceMarker(null, "farewell", Locale.FRENCH);
		assertEquals("javaResource", marker.getLocatorName());
		assertEquals("com/x/Messages_fr.properties", marker.getAttributeValue(JavaResourceLocator.RESOURCE_NAME));
		// title=Boutique plus CRLF takes 16 characters, so farewell starts at offset 16 and spans
		// its 8 characters.
		assertEquals("16", marker.getAttributeValue(JavaResourceLocator.OFFSET_ATTR));
		assertEquals("8", marker.getAttributeValue(JavaResourceLocator.LENGTH_ATTR));
	}

	@Test
	public void bundleFilesMarkersAndBundles()
	{
		// A qualified base name looks in its package's folder only; an unqualified one in each class folder.
		assertEquals(Arrays.asList("Messages.properties", "Messages_fr.properties", "Messages_fr_CA.properties"),
			new java.util.ArrayList<String>(fileNames(sLocalizer.computeBundleUrls("com.x.Messages", JavaLocalizer.STANDARD_EXTENSIONS))));
		assertEquals(Arrays.asList("Root.properties"),
			new java.util.ArrayList<String>(fileNames(sLocalizer.computeBundleUrls("Root", JavaLocalizer.STANDARD_EXTENSIONS))));
		assertTrue(sLocalizer.computeBundleUrls("com.none.Messages", JavaLocalizer.STANDARD_EXTENSIONS).isEmpty());

		// A first match in mid-line is skipped; no locale file, no marker; an absent key marks the file only.
		Marker marker = sLocalizer.getResourceMarker("com.x.Messages", "farewell", Locale.getDefault());
		assertEquals("com/x/Messages.properties", marker.getAttributeValue(JavaResourceLocator.RESOURCE_NAME));
		// title=Shop plus its newline is 11 characters and the note line is 23, so the farewell at
		// a line start is at offset 34; the mid-line one at offset 20 is not used.
		assertEquals("34", marker.getAttributeValue(JavaResourceLocator.OFFSET_ATTR));
		assertNull(sLocalizer.getResourceMarker("com.x.Messages", "farewell", Locale.GERMAN));
		assertNull(sLocalizer.getResourceMarker("com.x.Messages", "missing", FR_CA).getAttributeValue(JavaResourceLocator.OFFSET_ATTR));

		ResourceBundle bundle = sLocalizer.getResourceBundle("com.x.Messages", FR_CA);
		// farewell comes from the fr_CA file, and title falls back to its fr parent.
		assertEquals("Salut", bundle.getString("farewell"));
		assertEquals("Boutique", bundle.getString("title"));
		// German has no file, so the base bundle answers; null selects the default base name.
		assertEquals("Shop", sLocalizer.getResourceBundle(null, Locale.GERMAN).getString("title"));
		// An unknown base name gives null, not an empty bundle.
		assertNull(sLocalizer.getResourceBundle("com.none.Messages", Locale.FRENCH));

		// Base names come from the source folder ("src" without a .classpath) and the class folders.
		assertEquals(new HashSet<String>(Arrays.asList("com.x.Labels", "com.x.Messages", "com.x.MessagesOld", "other.Messages", "Root")),
			sLocalizer.getAllBaseNames());
	}

	@Test
	public void propertiesChangeInsideProjectRefreshesBundles() throws Exception
	{
		MessagesLocalizer localizer = open("changing");
		JavaWebApp webApp = (JavaWebApp)localizer.getPlugin().getWebApp();
		File classes = new File(webApp.getProject().getProjectFolder(), "WEB-INF/classes");
		// Baseline count of class loader changes, compared after each notification.
		int count = webApp.getClassLoaderChangeCount();
		assertEquals("Shop", localizer.getResourceBundle("com.x.Messages", Locale.GERMAN).getString("title"));
		assertFalse(localizer.getBaseNames().contains("com.x.Extra"));
		File outside = TestProjects.write(TestProjects.newFolder("elsewhere"), "Extra.properties", "a=b\n");
		// A change outside the project folder is ignored, even with kind 2.
		FileChangeNotifier.fileChanged(outside.toURI().toURL(), 2);
		// Only change kinds 1 and 2 count.
		File extra = TestProjects.write(classes, "com/x/Extra.properties", "a=b\n");
		FileChangeNotifier.fileChanged(extra.toURI().toURL(), 3);
		assertEquals(count, webApp.getClassLoaderChangeCount());
		// Extra.properties exists on disk but stays unlisted, because its kind 3 notice triggered
		// no refresh.
		assertFalse(localizer.getBaseNames().contains("com.x.Extra"));

		File messages = TestProjects.write(classes, "com/x/Messages.properties", "title=Store\n");
		// A kind 2 change inside the project raises the class loader count and rescans, so the
		// earlier Extra file is now listed and the rewritten title is read.
		FileChangeNotifier.fileChanged(messages.toURI().toURL(), 2);
		assertTrue(webApp.getClassLoaderChangeCount() > count);
		assertTrue(localizer.getBaseNames().contains("com.x.Extra"));
		assertEquals("Store", localizer.getResourceBundle("com.x.Messages", Locale.GERMAN).getString("title"));
	}
}
