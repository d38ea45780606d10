/*
 * Supplies the Java web app plugin's tag-lib handler and artifact collectors, each built on first
 * request and then reused. The handler maps the web-app config document type to one fixed J2EE
 * schema URL and passes every other document type to the inherited lookup.
 */
package com.m7.wide.jwebapp;

import com.m7.wide.LogMgr;
import com.m7.wide.jwebapp.project.artifact.JavaAppCollector;
import com.m7.wide.webapp.DefaultWebAppPlugin;
import com.m7.wide.webapp.PluginTagLibHandler;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Web app plugin for Java web applications.
 */
public class JavaWebAppPlugin extends DefaultWebAppPlugin {
	private PluginTagLibHandler mTagLibHandler;
	private Collection mArtifactCollectors;
	
	public JavaWebAppPlugin(WebAppPluginMetaData pluginInfo, WebApp webApp) {
		super(pluginInfo, webApp);
	}
	
	public PluginTagLibHandler getTagLibHandler() {
		if (mTagLibHandler == null) {
			mTagLibHandler = new PluginTagLibHandler(this) {
				/**
				 * The web.xml document is mapped to the
				 * http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd J2EE schema.
				 */ 
				public URL getTagLibUrlFromNameSpace(String docType, String ns, String schemaLocation) {
					// The match uses only the document type, so for the web-app config document
					// the namespace and schema location are ignored.
					if (docType.equals(JavaWebApp.WEBAPP_CONFIG_DOC_TYPE)) {
						try {
							return new URL("http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");
						} catch (MalformedURLException ex) {
							// If the URL fails to parse, the error is logged and the inherited
							// lookup runs instead.
							LogMgr.getUnhandledExceptionLogger().error("JspTagLibHandler.getTagLibUrlFromNameSpace:", ex);
						}
						
					}
					return super.getTagLibUrlFromNameSpace(docType, ns, schemaLocation);
				}
			};
		}
		
		return mTagLibHandler;
	}
	
	public Collection getArtifactCollectors() {
		if (mArtifactCollectors == null) {
			mArtifactCollectors = new ArrayList(1);
			mArtifactCollectors.add(new JavaAppCollector());
		}
		
		return mArtifactCollectors;
	}
}
