package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

/**
 * Represents a &lt;error-page&gt; element in web.xml
 *
 */
public class ErrorPageElem extends TagElem {

    /**
     * Constructor.
     * @param doc
     */
    public ErrorPageElem(Document doc) {
        super(doc);
    }
    
    /**
     * Gets the value of the &lt;error-code&gt; element.
     */
    public String getErrorCode() {
        // Returned as raw text with no numeric parsing, so a value such as "404" stays a string.
        return ElementUtil.getTagText("error-code", this);
    }

    /**
     * Gets the value of the &lt;exception-type&gt; element.
     */
    public String getExceptionType() {
        // Text as written; it is not checked here against any loaded class.
        return ElementUtil.getTagText("exception-type", this);
    }

    /**
     * Gets the value of the &lt;location&gt; element.
     */
    public String getLocation() {
        return ElementUtil.getTagText("location", this);
    }

}
