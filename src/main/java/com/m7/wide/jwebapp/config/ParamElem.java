package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

/**
 * Defines a param element in web.xml descriptor.
 */
public class ParamElem extends TagElem {

    /**
     * XML tag name.
     */
    public static final String PARAM_NAME_TAG = "param-name";
    
    /**
     * XML tag name.
     */
    public static final String PARAM_VALUE_TAG = "param-value";
    
    /**
     * Constructor.
     * @param doc
     */
    public ParamElem(Document doc) {
        super(doc);
    }

    /**
     * Gets the param name.
     */
    public String getParamName() {
        // Used as the map key in context-param and init-param maps, so params with the same name
        // collapse to the later one.
        return ElementUtil.getTagText(PARAM_NAME_TAG, this);
    }
    
    /**
     * Sets the param name.
     */
    public void setParamName(String name) {
        ElementUtil.setTagText(PARAM_NAME_TAG, this, name);
    }
    
    /**
     * Gets the param value.
     */
    public String getParamValue() {
        return ElementUtil.getTagText(PARAM_VALUE_TAG, this);
    }
    
    /**
     * Sets the param value.
     */
    public void setParamValue(String value) {
        // Writes the text of the param-value sub-tag named by PARAM_VALUE_TAG.
        ElementUtil.setTagText(PARAM_VALUE_TAG, this, value);
    }
    
    /**
     * @return The param-value sub-tag.
     */
    public TagElem getParamValueTag() {
        // Returns the element itself, for callers that need the tag rather than its text.
        return ElementIteratorUtil.getFirstTag(PARAM_VALUE_TAG, this);
    }

}
