package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.TagElem;

/**
 * Represents a &lt;welcome-file&gt; element in web.xml.
 */
public class WelcomeFileElem extends TagElem {

    /**
     * Constructor.
     * @param doc
     */
    public WelcomeFileElem(Document doc) {
        // Adds no accessors; WebAppConfigDoc.getWelcomeFiles returns this type.
        super(doc);
    }

    
}
