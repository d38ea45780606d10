/*
 * Master-details form pane for a web application document. Its titles come from the resource
 * bundle, and its outline layout is read from an outline file in the plugin's resources.
 */
package com.m7.wide.jwebapp.config.editor;

import com.m7.util.UrlUtil;
import com.m7.wide.doceditor.form.MasterDetailsPane;
import com.m7.wide.docoutline.OutlineMetaData;
import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.config.resources.ResourceKeys;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.xml.XmlDocument;

import java.net.URL;

/**
 * Editor pane for web.xml files with form editing.
 */
public class WebAppPane extends MasterDetailsPane
{	
	public WebAppPane(Document doc)
    {
		super(doc);
	}
	
	
	public String getTitle()
    {
		// Each title getter looks up a fixed key in the bundle named by ResourceKeys.baseName().
		return JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "webapp.page.title");
	}

	protected String getFormTitle()
    {
		return JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "webapp.form.title");
	}

	protected String getMasterTitle()
    {
		return JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "webapp.master.title");
	}
	
	protected String getMasterDescription()
    {
		return JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "webapp.master.description");
	}

	protected OutlineMetaData computeOutlineMetaData()
    {
		// Requires an XmlDocument, because the web app and its plugins are reached through it.
		XmlDocument document = (XmlDocument) getDocument();
		
        URL pluginUrl = document.getWebApp().getPlugin("com.m7.webapp.java").getMetaData().getUrl();
		// The outline definition is found by resolving webapp-config/webapp-config-editor.outline
		// against the URL in the com.m7.webapp.java plugin's metadata.
		URL outlineUrl = UrlUtil.resolveUri(pluginUrl, "webapp-config/webapp-config-editor.outline");
						
		return OutlineMetaData.getOutlineMetaData(outlineUrl, document);
	}

	/**
	 * Don't include the Add Elements or add attributes button on the
	 * toolbar.
	 */
	protected boolean wantsAddTagsButtons()
    {
		return false;
	}
}
