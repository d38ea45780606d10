package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

/**
 * Defines a &lt;mime-mapping&gt; element in web.xml.
 *
 */
public class MimeMappingElem extends TagElem {
    
    /**
     * Constructor.
     * @param doc
     */
    public MimeMappingElem(Document doc) {
        super(doc);
    }

    /**
     * Gets the text contained within the &lt;extension&gt; element.
     * Example: "jpg"
     */
    public String getExtension() {
        // Returned as written; no case folding or dot stripping happens here.
        return ElementUtil.getTagText("extension", this);
    }

    /**
     * Gets the text contained within the &lt;mime-type&gt; element.
     * Example: "image/jpg"
     */
    public String getMimeType() {
        // Text only; it is not validated as a media type.
        return ElementUtil.getTagText("mime-type", this);
    }

}
