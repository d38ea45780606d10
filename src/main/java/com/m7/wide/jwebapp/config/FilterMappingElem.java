package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

/**
 * Defines a &lt;filter-mapping&gt; element in web.xml.
 */
public class FilterMappingElem extends TagElem {
    
    /**
     * XML tag name.
     */
    public static final String TAG_NAME = "filter-mapping";

    /**
     * XML tag name.
     */
    public static final String FILTER_NAME_TAG = "filter-name";

    /**
     * XML tag name.
     */
    public static final String SERVLET_NAME_TAG = "servlet-name",
        URL_PATTERN_TAG = "url-pattern";

    /**
     * Constructor.
     * @param doc
     */
    public FilterMappingElem(Document doc) {
        super(doc);
    }
    
    /**
     * Gets the name of the filter.
     * Example: "PageFilter"
     */
    public String getFilterName() {
        // The lookup key for WebAppConfigDoc.getFilterMappings(String); a mapping lacking this tag
        // never matches a named lookup.
        return ElementUtil.getTagText(FILTER_NAME_TAG, this);
    }
    
    /**
     * Gets the name of the servlet to filter.
     * Example: "PageServ"
     */
    public String getServletName() {
        // Text only; it is not resolved here to a ServletElem with the same name.
        return ElementUtil.getTagText(SERVLET_NAME_TAG, this);
    }
    
    /**
     * Gets the url pattern that this maping is associated with. 
     * A filter-mapping element contains either a servlet-name element or a 
     * url-pattern element.
     * Example: "/mysite/search.html"
     */
    public String getUrlPattern() {
        // Returned raw; no wildcard handling happens at this level.
        return ElementUtil.getTagText(URL_PATTERN_TAG, this);
    }

}
