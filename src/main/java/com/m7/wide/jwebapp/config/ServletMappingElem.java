package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

/**
 * Elem object for servlet-mapping Tag. Referenced in the web.xml file.
 */
public class ServletMappingElem extends TagElem {
    
    /**
     * XML tag name.
     */
    public static final String TAG_NAME = "servlet-mapping";

    /**
     * XML tag name.
     */
    public static final String SERVLET_NAME_TAG = "servlet-name", 
        URL_PATTERN_TAG = "url-pattern";

    /**
     * Constructor.
     * @param doc
     */
    public ServletMappingElem(Document doc) {
        super(doc);
    }
    
    /**
     * Convenience method for retrieving the servlet name.
     * @return the content text of the servlet name sub-tag
     */
    public String getServletName() {
        // Compared case-sensitively by WebAppConfigDoc.getServletMappings(String); a mapping
        // lacking it is filtered out.
        return ElementUtil.getTagText(SERVLET_NAME_TAG, this);
    }
    
    /**
     * Convenience method for setting the servlet name.
     * @param servletName - value for the servlet name property
     */
    public void setServletName(String servletName) { 
        ElementUtil.setTagText(SERVLET_NAME_TAG, this, servletName);
    }
    
    /**
     * Convenience method for retrieving the pattern.
     * @return the content text of the url pattern sub-tag
     */
    public String getUrlPattern() {
        return ElementUtil.getTagText(URL_PATTERN_TAG, this);
    }
    
    /**
     * Convenience method for setting the pattern.
     * @param urlPattern - value for the url pattern property
     */
    public void setUrlPattern(String urlPattern) { 
        ElementUtil.setTagText(URL_PATTERN_TAG, this, urlPattern);
    }

}
