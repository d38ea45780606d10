package com.m7.wide.jwebapp.attredit;

import com.m7.wide.jstudio.tags.attredit.UriAttrEditor;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;

import java.net.URL;

/**
 * A specialization of the <code>UriAttrEditor</code> for editing
 * URIs in the WEB-INF folder.
 */
public class WebInfUriAttrEditor extends UriAttrEditor {
    /**
     * Initialize a new instance.
     * @param elem   the <code>DocumentElement</code> being edited
     * @param ta     the <code>TagAttribute</code> being edited
     */
    public WebInfUriAttrEditor(DocumentElement elem, TagAttribute ta) {
        super(elem, ta);
    }

    /**
     * Indicate that roots are absolute.
     */
    protected boolean isAbsolute() {
        // Roots are treated as absolute rather than relative to the document being edited.
        return true;
    }
    
    /**
     * Get the root URLs for this attribute type, which are the
     * WEB-INF folders of the web app.
     *
     * @return the root URLS
     */
    protected URL[] getRootUrls() {
        // Every WEB-INF folder that the folder mapper reports becomes a root.
        return getElement().getDocument().getWebApp().getFolderMapper().getWebInfUrls(true);
    }

}
