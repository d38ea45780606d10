/*
 * Opens a folder whose web.xml declares the j2ee namespace, then checks how the Java web-app
 * plugin resolves schemas. The web app maps the web config document type and that namespace to the
 * 2.4 schema URL. The plugin maps the same document type to the same URL even when no namespace is
 * given, and maps nothing for plain "text/xml". It also checks that the plugin's first artifact
 * collector is a JavaAppCollector.
 */
package com.m7.wide.jwebapp;

import static org.junit.Assert.*;

import com.m7.wide.jwebapp.project.artifact.JavaAppCollector;

import java.io.File;
import java.net.URL;
import java.util.Collection;

import org.junit.Test;

public class JavaWebAppPluginTest
{
	@Test
	public void joinsItsWebAppWithWebXmlSchemaAndCollector() throws Exception
	{
		File folder = TestProjects.newFolder("join");
		TestProjects.write(folder, "WEB-INF/web.xml", "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\"/>");
		JavaWebApp webApp = (JavaWebApp)TestProjects.open(folder).getWebApp(0);
		JavaWebAppPlugin plugin = (JavaWebAppPlugin)webApp.getPlugin(JavaWebApp.APP_TYPE);

		URL schema = new URL("http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");
		assertEquals(schema, webApp.getTagLibHandler().getTagLibUrlFromNameSpace(JavaWebApp.WEBAPP_CONFIG_DOC_TYPE, "http://java.sun.com/xml/ns/j2ee", null));
		assertEquals(schema, plugin.getTagLibHandler().getTagLibUrlFromNameSpace(JavaWebApp.WEBAPP_CONFIG_DOC_TYPE, null, null));
		// Another document type gets no URL even with no namespace, so the plugin's default
		// applies only to the web config type.
		assertNull(plugin.getTagLibHandler().getTagLibUrlFromNameSpace("text/xml", null, null));

		Collection collectors = plugin.getArtifactCollectors();
		assertTrue(collectors.iterator().next() instanceof JavaAppCollector);
	}
}
