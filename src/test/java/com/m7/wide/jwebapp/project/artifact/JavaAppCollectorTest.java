/*
 * Checks that the artifact collector registered for the Java web app type collects only the
 * project's web.xml, adding the web app's own config document to the helper, and passes over other
 * files such as a JSP. It also checks that fileNeedsCollectionOrValidation answers false both for
 * a web.xml without a web app and for a project that has no web.xml.
 */
package com.m7.wide.jwebapp.project.artifact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.TestProjects;
import com.m7.wide.jwebapp.config.WebAppConfigDoc;
import com.m7.wide.mldoc.ElementIterator;
import com.m7.wide.project.artifact.collectors.AbstractCollector;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;

/** Job 12: the plug-in's collector hands its web.xml, and nothing else, to the host's collection. */
public class JavaAppCollectorTest
{
	@Test
	public void collectsTheWebXmlOnly() throws Exception
	{
		File folder = TestProjects.newFolder("collect");
		File webXml = TestProjects.write(folder, "WEB-INF/web.xml", "<web-app><servlet><servlet-name>a</servlet-name></servlet></web-app>");
		File page = TestProjects.write(folder, "index.jsp", "<html/>");
		JavaWebApp webApp = (JavaWebApp)TestProjects.open(folder).getWebApp(0);
		// The first collector the plug-in registers is the one checked.
		AbstractCollector collector = (AbstractCollector)webApp.getPlugin(JavaWebApp.APP_TYPE).getArtifactCollectors().iterator().next();
		WebAppConfigDoc config = webApp.getAppConfig();
		DocArtifactCollectionHelper helper = new DocArtifactCollectionHelper(webApp);

		// For the JSP the collector returns false and adds nothing, even though the iterator runs
		// over the config document.
		assertFalse(collector.collectArtifacts(helper, page, new ElementIterator(config), false));
		assertTrue(helper.getDocuments().isEmpty());
		assertTrue(collector.collectArtifacts(helper, webXml, new ElementIterator(config), true));
		assertEquals(1, helper.getDocuments().size());
		// The collected document is the very instance the web app hands out.
		assertSame(config, helper.getDocuments().get(0));

		assertFalse(collector.fileNeedsCollectionOrValidation(webXml, null));
		// a project without a web.xml has none to collect
		JavaWebApp bare = (JavaWebApp)TestProjects.open(TestProjects.newFolder("bare")).getWebApp(0);
		assertFalse(collector.fileNeedsCollectionOrValidation(new File(bare.getProject().getProjectFolder(), "WEB-INF/web.xml"), bare));
	}
}
