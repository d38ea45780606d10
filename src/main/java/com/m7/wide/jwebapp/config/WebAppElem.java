/*
 * Element type for the web-app tag, adding only its tag-name constant to TagElem.
 */
package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.TagElem;

public class WebAppElem extends TagElem {

    /**
     * Matches the root tag name that WebAppConfigDoc reads its sections from.
     */
    public static final String TAG_NAME = "web-app";
    
    public WebAppElem(Document doc) {
        super(doc);
    }

}
