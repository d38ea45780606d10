/*
 * Checks that a resource-bundle key marker made by JavaLocalizer opens in the bundle's source copy
 * under src, not in the copy under WEB-INF/classes, at the key itself. It also checks that
 * EclipseJavaResourceLocator returns null for a bundle with no file.
 */
package com.m7.wide.jwebapp.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

import com.m7.wide.Location;
import com.m7.wide.Marker;
import com.m7.wide.jwebapp.JavaLocalizer;
import com.m7.wide.jwebapp.JavaResourceLocator;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.TestProjects;
import com.m7.wide.webapp.WebAppPlugin;

/** Job 13: a bundle-key marker opened in the bundle's source file. */
public class EclipseJavaResourceLocatorTest
{
	@Test
	public void keyMarkerOpensInSourceFolder() throws Exception
	{
		File folder = TestProjects.newFolder("locate");
		String text = "title=Shop\nfarewell=Bye\n";
		File source = TestProjects.write(folder, "src/com/x/Messages.properties", text);
		TestProjects.write(folder, "WEB-INF/classes/com/x/Messages.properties", text);
		JavaWebApp webApp = (JavaWebApp)TestProjects.open(folder).getWebApp(0);
		// The anonymous subclass fixes the default base name so that the marker points at
		// com.x.Messages.
		JavaLocalizer localizer = new JavaLocalizer(webApp.getPlugin(JavaWebApp.APP_TYPE))
		{
			public String getDefaultBaseName()
			{
				return "com.x.Messages";
			}
		};

		// The host opens the marker with the locator this plug-in registers for it.
		Location location = localizer.getResourceMarker(null, "farewell", Locale.getDefault()).open();
		assertEquals(source.toURI().toURL(), location.getUrl());
		// "title=Shop\n" takes 11 characters, so the key starts at offset 11, and its length 8 is
		// that of "farewell".
		assertEquals(11, location.getOffset());
		assertEquals(8, location.getLength());

		// A marker built by hand under the locator's name for a bundle that exists nowhere in the
		// project.
		Marker marker = new Marker(JavaResourceLocator.JAVA_RESOURCE_LOCATOR_NAME, webApp);
		marker.setAttributeValue(JavaResourceLocator.RESOURCE_NAME, "com/x/Other.properties");
		assertNull(new EclipseJavaResourceLocator().locate(marker));
	}
}
