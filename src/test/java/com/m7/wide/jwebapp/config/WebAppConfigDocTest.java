/*
 * Checks how a web app's configuration document is read from WEB-INF/web.xml, how its version
 * comes from the doctype or namespace and decides where taglibs and JSP property groups are read,
 * how the read-only project copy is cached and reloaded, and how taglib validation reports
 * repeats. Every case builds a project folder through the static open helper, which writes web.xml
 * (or leaves it out) before opening the project, and then asks the first web app for its config
 * document. The helper and the two header constants are also used by WebAppConfigUtilTest.
 */
package com.m7.wide.jwebapp.config;

import static org.junit.Assert.*;

import com.m7.wide.FileChangeNotifier;
import com.m7.wide.FileMessage;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.TestProjects;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class WebAppConfigDocTest
{
	/**
	 * Doctype header that makes a document report VERSION_2_3; it ends in a newline so the root
	 * tag can follow it directly.
	 */
	static final String DTD_23 = "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n";
	/**
	 * Root start tag whose namespace and version attribute make a document report VERSION_2_4;
	 * callers append children and close it with </web-app>.
	 */
	static final String WEB_APP_24 = "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
		+ " xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd\" version=\"2.4\">";

	/** Opens a project folder whose WEB-INF/web.xml has the text (no web.xml when null). */
	static JavaWebApp open(File folder, String webXml) throws Exception
	{
		// The file must be written before the project is opened; a null text leaves the folder
		// without web.xml, which the no-config case relies on.
		if (webXml != null)
			TestProjects.write(folder, "WEB-INF/web.xml", webXml);
		// Only the first web app of the opened project is used, and the cast requires it to be a
		// JavaWebApp.
		return (JavaWebApp)TestProjects.open(folder).getWebApp(0);
	}

	/**
	 * Builds one taglib entry; tests place it directly under web-app or inside jsp-config to see
	 * which place a version reads.
	 */
	static String taglib(String uri, String location)
	{
		return "<taglib><taglib-uri>" + uri + "</taglib-uri><taglib-location>" + location + "</taglib-location></taglib>";
	}

	@Test
	public void readsWebXml() throws Exception
	{
		File folder = TestProjects.newFolder("shop");
		// The tld file is created on disk so that the taglib location /WEB-INF/app.tld can be
		// resolved to this file's URL for getTagLibByUrl.
		File tld = TestProjects.write(folder, "WEB-INF/app.tld", "<taglib/>");
		WebAppConfigDoc doc = open(folder, "<?xml version=\"1.0\"?>\n" + DTD_23 + "<web-app>"
			+ "<context-param><param-name>mode</param-name><param-value> test </param-value></context-param>"
			+ "<filter><filter-name>Log</filter-name><filter-class>a.LogFilter</filter-class></filter>"
			+ "<filter-mapping><filter-name>Log</filter-name><url-pattern>/*</url-pattern></filter-mapping>"
			+ "<filter-mapping><filter-name>Zip</filter-name><servlet-name>Main</servlet-name></filter-mapping>"
			+ "<listener><listener-class>a.Start</listener-class></listener>"
			+ "<servlet><servlet-name>Main</servlet-name><servlet-class>a.MainServlet</servlet-class>"
			+ "<init-param><param-name>depth</param-name><param-value>2</param-value></init-param></servlet>"
			+ "<servlet-mapping><servlet-name>Main</servlet-name><url-pattern>*.do</url-pattern></servlet-mapping>"
			+ "<servlet-mapping><servlet-name>Other</servlet-name><url-pattern>/other/*</url-pattern></servlet-mapping>"
			+ "<mime-mapping><extension>svg</extension><mime-type>image/svg+xml</mime-type></mime-mapping>"
			+ "<welcome-file-list><welcome-file>index.jsp</welcome-file><welcome-file>index.html</welcome-file></welcome-file-list>"
			+ "<error-page><error-code>404</error-code><location>/missing.jsp</location></error-page>"
			+ taglib("/tags/app", "/WEB-INF/app.tld") + "</web-app>").getAppConfig();

		// The document handed out by the project is read-only; editable copies come from
		// DocumentFactory, as the later tests show.
		assertTrue(doc.isReadOnly());
		assertTrue(doc.getContentRootTag() instanceof WebAppElem);
		assertEquals(WebAppConfigDoc.VERSION_2_3, doc.getVersion());
		// A 2.3 document reports EL as disabled; the 2.4 document below reports it enabled.
		assertFalse(doc.isELEnabled());
		// The value " test " is trimmed to "test" in the map.
		assertEquals(Collections.singletonMap("mode", "test"), doc.getContextParamsMap());
		assertEquals("mode", doc.getContextParams().get(0).getParamName());
		ServletElem servlet = WebAppConfigUtil.getServletByName(doc, "Main");
		assertEquals("a.MainServlet", servlet.getServletClass());
		assertEquals(Collections.singletonMap("depth", "2"), servlet.getInitParamsMap(true));
		// Servlet lookup by name is case-sensitive: "main" finds nothing.
		assertNull(WebAppConfigUtil.getServletByName(doc, "main"));
		assertEquals(2, doc.getServletMappings().size());
		// Both mappings are counted even though "Other" has no servlet element, and the lookup by
		// name returns only the mapping that names Main.
		assertEquals("*.do", doc.getServletMappings("Main").get(0).getUrlPattern());
		assertEquals("a.LogFilter", doc.getFilters().get(0).getFilterClass());
		assertEquals(2, doc.getFilterMappings().size());
		// A filter mapping is kept even though no filter Zip is declared, and it may name a
		// servlet instead of a URL pattern.
		assertEquals("Main", doc.getFilterMappings("Zip").get(0).getServletName());
		assertEquals(2, doc.getWelcomeFiles().size());
		assertEquals("index.jsp", ElementUtil.getTagText(doc.getFirstWelcomeFile()));
		assertTrue(doc.getListeners().get(0) instanceof ListenerElem);
		ConfigTagLibElem taglib = doc.getTagLibByUri("/tags/app");
		// The lookup by URI and the lookup by resolved file URL return the same element instance.
		assertSame(taglib, doc.getTagLibByUrl(tld.toURI().toURL()));
		// Error pages and MIME mappings have no getter of their own, so they are fetched by tag
		// name from the root, together with the element class to return.
		assertEquals("404", ElementIteratorUtil.getTags("error-page", doc.getContentRootTag(), ErrorPageElem.class).get(0).getErrorCode());
		assertEquals("image/svg+xml", ElementIteratorUtil.getTags("mime-mapping", doc.getContentRootTag(), MimeMappingElem.class).get(0).getMimeType());
	}

	@Test
	public void versionFromDoctypeOrNamespaceDecidesWhereTaglibsAreRead() throws Exception
	{
		String taglibs = taglib("/a", "/WEB-INF/a.tld") + "<jsp-config>" + taglib("/b", "/WEB-INF/b.tld")
			+ "<jsp-property-group><url-pattern>*.jsp</url-pattern></jsp-property-group></jsp-config>";
		// With a 2.2 doctype, taglibs are read only directly under web-app, so /b inside
		// jsp-config is ignored and no property groups are reported.
		WebAppConfigDoc doc = open(TestProjects.newFolder("v22"), "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\""
			+ " \"http://java.sun.com/j2ee/dtds/web-app_2_2.dtd\"><web-app>" + taglibs + "</web-app>").getAppConfig();
		assertEquals(WebAppConfigDoc.VERSION_2_2, doc.getVersion());
		assertEquals("/a", doc.getTagLibs().get(0).getTagLibUri());
		assertEquals(1, doc.getTagLibs().size());
		assertTrue(doc.getJspPropertyGroups().isEmpty());

		// The 2.4 namespace reverses this: only /b inside jsp-config counts, the top-level /a
		// cannot be found by URI, and the property group is read.
		doc = open(TestProjects.newFolder("v24"), WEB_APP_24 + taglibs + "</web-app>").getAppConfig();
		assertEquals(WebAppConfigDoc.VERSION_2_4, doc.getVersion());
		assertTrue(doc.isELEnabled());
		assertEquals("/b", doc.getTagLibs().get(0).getTagLibUri());
		assertEquals(1, doc.getTagLibs().size());
		assertNull(doc.getTagLibByUri("/a"));
		assertEquals(1, doc.getJspPropertyGroups().size());

		// a web.xml naming neither, and none at all: the plug-in's handler answers the 2.4 schema
		assertEquals(WebAppConfigDoc.VERSION_2_4, open(TestProjects.newFolder("plain"), "<web-app/>").getAppConfig().getVersion());
		// Without web.xml a document still exists. It is read-only, has no URL and has empty
		// lists, so callers need no null check.
		doc = open(TestProjects.newFolder("none"), null).getAppConfig();
		assertEquals(WebAppConfigDoc.VERSION_2_4, doc.getVersion());
		assertTrue(doc.isReadOnly());
		assertNull(doc.getDocumentUrl());
		assertTrue(doc.getServlets().isEmpty() && doc.getTagLibs().isEmpty());
	}

	@Test
	public void readOnlyDocumentIsCachedAndReloadedEditableOneSeesEdits() throws Exception
	{
		File folder = TestProjects.newFolder("edit");
		String text = DTD_23 + "<web-app><context-param><param-name>mode</param-name><param-value>test</param-value></context-param>"
			+ "<servlet><servlet-name>Main</servlet-name></servlet></web-app>";
		JavaWebApp webApp = open(folder, text);
		WebAppConfigDoc doc = webApp.getAppConfig();
		// The list is kept so that the next lines can show it is the same cached instance.
		List<ServletElem> servlets = doc.getServlets();
		// Inserting a servlet into the read-only document changes neither the cached list instance
		// nor its size of one.
		XmlDocumentUtil.insertTag(doc.createTag("servlet"), doc.getContentRootTag(), null);
		assertSame(servlets, doc.getServlets());
		assertEquals(1, doc.getServlets().size());
		// The web app keeps handing out the same document until something drops it.
		assertSame(doc, webApp.getAppConfig());

		// a change of web.xml drops the document; the next call reads the new text
		File webXml = TestProjects.write(folder, "WEB-INF/web.xml", WEB_APP_24 + "</web-app>");
		// The change notice drops the cached document, so the next getAppConfig reads the new text
		// and reports 2.4.
		FileChangeNotifier.fileChanged(webXml.toURI().toURL(), 0);
		assertEquals(WebAppConfigDoc.VERSION_2_4, webApp.getAppConfig().getVersion());
		// The servlet tag in this text is left unclosed. After pluginConfigurationChanged the
		// rebuilt document keeps the file URL but lists no servlets.
		TestProjects.write(folder, "WEB-INF/web.xml", "<web-app><servlet>");
		webApp.pluginConfigurationChanged();
		doc = webApp.getAppConfig();
		assertEquals(webXml.toURI().toURL(), doc.getDocumentUrl());
		assertTrue(doc.getServlets().isEmpty());

		// A document created by DocumentFactory for the config type is editable and reads the text
		// passed to setText rather than the file.
		WebAppConfigDoc edited = (WebAppConfigDoc)DocumentFactory.createDocument(JavaWebApp.WEBAPP_CONFIG_DOC_TYPE, webApp);
		edited.setText(text);
		assertFalse(edited.isReadOnly());
		assertEquals(1, edited.getServlets().size());
		XmlDocumentUtil.insertTag(edited.createTag("servlet"), edited.getContentRootTag(), null);
		// Unlike the read-only copy, the editable document's lists follow inserted tags, and param
		// edits show up in the map.
		assertEquals(2, edited.getServlets().size());
		edited.getContextParams().get(0).setParamValue("live");
		assertEquals("live", edited.getContextParamsMap().get("mode"));
		// ensureTagPath creates a taglib under web-app and returns it as a ConfigTagLibElem; once
		// its URI is set, lookup by URI finds it.
		ConfigTagLibElem taglib = (ConfigTagLibElem)XmlDocumentUtil.ensureTagPath(edited, "web-app/taglib");
		taglib.setTagLibUri("/tags/new");
		assertSame(taglib, edited.getTagLibByUri("/tags/new"));
		assertEquals(WebAppConfigDoc.VERSION_2_3, edited.getVersion());
		// setText replaces the content, and the version is worked out again from the new text.
		edited.setText(WEB_APP_24 + "</web-app>");
		assertEquals(WebAppConfigDoc.VERSION_2_4, edited.getVersion());
	}

	@Test
	public void validationReportsRepeatedTaglibUriAndLocation() throws Exception
	{
		// The second taglib repeats URI /a and the third repeats location /WEB-INF/a.tld. Each
		// repeat yields one error on the later element, in document order, while the first
		// occurrence is not reported.
		JavaWebApp webApp = open(TestProjects.newFolder("valid"), DTD_23 + "<web-app>" + taglib("/a", "/WEB-INF/a.tld")
			+ taglib("/a", "/WEB-INF/b.tld") + taglib("/c", "/WEB-INF/a.tld") + "</web-app>");
		WebAppConfigDoc doc = webApp.getAppConfig();
		List<FileMessage> errors = doc.doValidate();
		assertEquals(2, errors.size());
		assertSame(doc.getTagLibs().get(1), ((ElementMessage)errors.get(0)).getElement());
		assertTrue(errors.get(0).getMessage().contains("/a"));
		assertSame(doc.getTagLibs().get(2), ((ElementMessage)errors.get(1)).getElement());

		// 2.4: only the taglibs inside jsp-config are checked
		doc = (WebAppConfigDoc)DocumentFactory.createDocument(JavaWebApp.WEBAPP_CONFIG_DOC_TYPE, webApp);
		// In 2.4 the repeated top-level /a entries are not checked because they lie outside
		// jsp-config; the repeated /b inside it gives the single error.
		doc.setText(WEB_APP_24 + taglib("/a", "/x") + taglib("/a", "/x") + "<jsp-config>" + taglib("/b", "/y")
			+ taglib("/b", "/z") + "</jsp-config></web-app>");
		errors = doc.doValidate();
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).getMessage().contains("/b"));

		// An unclosed jsp-config yields a first message that names jsp-config.
		doc.setText("<web-app><jsp-config></web-app>");
		assertTrue(doc.doValidate().get(0).getMessage().contains("jsp-config"));
	}
}
