/*
 * Checks how request URIs are matched against servlet-mapping URL patterns, both through a web
 * app's configuration and directly on ServletUrlPattern, and how the JSP property group that
 * applies to a project file is found. The mapping cases reuse WebAppConfigDocTest's open helper
 * and its 2.3 header.
 */
package com.m7.wide.jwebapp.config;

import static org.junit.Assert.*;

import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.ServletUrlPattern;
import com.m7.wide.jwebapp.TestProjects;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class WebAppConfigUtilTest
{
	/**
	 * Every mapping goes to servlet S, so only the patterns decide the results.
	 */
	static String mapping(String pattern)
	{
		return "<servlet-mapping><servlet-name>S</servlet-name><url-pattern>" + pattern + "</url-pattern></servlet-mapping>";
	}

	@Test
	public void mapsRequestUrisThroughServletMappings() throws Exception
	{
		JavaWebApp webApp = WebAppConfigDocTest.open(TestProjects.newFolder("map"), WebAppConfigDocTest.DTD_23 + "<web-app>"
			+ mapping("*.do") + mapping("*.JSP") + mapping("/admin/*") + mapping("/Login") + "</web-app>");
		assertTrue(webApp.isMappedUri("/cart.do"));
		// The query string is ignored, and an extension pattern matches in any directory.
		assertTrue(webApp.isMappedUri("/a/cart.do?item=1"));
		assertFalse(webApp.isMappedUri("/cart.dox"));
		// Extension patterns are case-sensitive, so *.JSP does not map /index.jsp.
		assertFalse(webApp.isMappedUri("/index.jsp"));
		assertTrue(webApp.isMappedUri("/admin/users"));
		assertFalse(webApp.isMappedUri("/administrator"));
		// The exact pattern /Login still maps /login, so exact paths compare without regard to
		// case.
		assertTrue(webApp.isMappedUri("/login"));
		// an exact mapping maps only its own path, not the root
		assertFalse(webApp.isMappedUri("/"));
		assertTrue(webApp.isMappedUri("/login?next=/home"));
		assertFalse(webApp.isMappedUri("/login/x"));
		// j_security_check counts as mapped even though no pattern names it.
		assertTrue(webApp.isMappedUri("j_security_check"));
		assertFalse(webApp.isMappedUri("/page.html"));
		assertFalse(webApp.isMappedUri(null));
		assertTrue(WebAppConfigUtil.isMappedUri(webApp.getAppConfig(), "/x.do"));
	}

	@Test
	public void urlPatternKinds()
	{
		assertTrue(new ServletUrlPattern("/").matchesUri("/any/thing"));
		assertTrue(new ServletUrlPattern("/a/b.jsp").matchesUri("/a/b.jsp?x=1"));
		// An exact pattern does not match a longer path below it.
		assertFalse(new ServletUrlPattern("/a/b.jsp").matchesUri("/a/b.jsp/c"));
		assertTrue(new ServletUrlPattern("*.jsp").matchesUri("/a/b.jsp"));
		assertFalse(new ServletUrlPattern("*.jsp").matchesUri("/a/bxjsp"));
		assertTrue(new ServletUrlPattern("/pages/*").matchesUri("/pages/a/b.jsp"));
		assertFalse(new ServletUrlPattern("/pages/*").matchesUri("/other/pages/a.jsp"));
		assertFalse(new ServletUrlPattern("*.jsp").matchesUri(""));
		// A pattern list matches when any one of its patterns matches.
		assertTrue(new ServletUrlPattern(Arrays.asList("*.jspf", "/inc/*")).matchesUri("/inc/a.html"));
	}

	@Test
	public void jspPropertyGroupOfAFile() throws Exception
	{
		File folder = TestProjects.newFolder("shop");
		JavaWebApp webApp = WebAppConfigDocTest.open(folder, WebAppConfigDocTest.WEB_APP_24 + "<jsp-config>"
			+ "<jsp-property-group><url-pattern>*.jspf</url-pattern><page-encoding>UTF-8</page-encoding></jsp-property-group>"
			+ "<jsp-property-group><url-pattern>/raw/*</url-pattern></jsp-property-group>"
			+ "<jsp-property-group><url-pattern>*.jsp</url-pattern><include-prelude>/p.jsp</include-prelude></jsp-property-group>"
			+ "</jsp-config></web-app>");
		WebAppConfigDoc doc = webApp.getAppConfig();
		// Each file URL is matched by its path below the project folder. pages/a.jsp falls under
		// *.jsp, and a.jspf falls under *.jspf.
		assertEquals("/p.jsp", doc.getJspPropertyGroup(new File(folder, "pages/a.jsp").toURI().toURL()).getIncludePrelude());
		assertEquals("UTF-8", doc.getJspPropertyGroup(new File(folder, "a.jspf").toURI().toURL()).getPageEncoding());
		assertEquals("/raw/*", doc.getJspPropertyGroup(new File(folder, "raw/a.jsp").toURI().toURL()).getUrlPattern());
		assertNull(doc.getJspPropertyGroup(new File(folder, "a.html").toURI().toURL()));
	}
}
