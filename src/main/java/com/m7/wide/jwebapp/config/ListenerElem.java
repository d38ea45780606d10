package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.TagElem;

/** 
 * Represents a &lt;listener&gt; element in web.xml.
 */
public class ListenerElem extends TagElem {

    /**
     * No accessors are defined; WebAppConfigDoc.getListeners returns plain TagElem.
     */
    public ListenerElem(Document doc) {
        super(doc);
    }

}
