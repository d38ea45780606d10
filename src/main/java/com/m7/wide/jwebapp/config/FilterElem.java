package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

/**
 * Defines a &lt;filter&gt; element in web.xml
 */
public class FilterElem extends TagElem {

    /**
     * XML tag name.
     */
    public static final String TAG_NAME = "filter";
    
    /**
     * XML tag name.
     */
    public static final String FILTER_NAME_TAG = "filter-name";
    
    /**
     * XML tag name.
     */    
    public static final String FILTER_CLASS_TAG = "filter-class";

    /**
     * Constructor for this doc object.
     * @param doc
     */
    public FilterElem(Document doc) {
        super(doc);
    }
    
    /**
     * Gets the name of the filter.
     * Example: "PageFilter"
     */
    public String getFilterName() {
        // Matched case-sensitively against filter-mapping names by
        // WebAppConfigDoc.getFilterMappings(String).
        return ElementUtil.getTagText(FILTER_NAME_TAG, this);
    }

    /**
     * The name of the underlying filter class.
     * Example: "com.mycompany.websrv.PageFilter"
     */
    public String getFilterClass() {
        // Only the class name text is returned; nothing here loads or checks the class.
        return ElementUtil.getTagText(FILTER_CLASS_TAG, this);
    }

}
