package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

/**
 * A tag lib declared in web.xml, not the one mapped in a .tld file.
 */
public class ConfigTagLibElem extends TagElem {

    /**
     * XML tag name.
     */
    public static final String TAG_NAME = "taglib";

    /**
     * XML tag name.
     */
    public static final String URI_TAG = "taglib-uri";

    /**
     * XML tag name.
     */
    public static final String LOCATION_TAG = "taglib-location";
    
    /**
     * Constructor.
     * @param doc
     */
    public ConfigTagLibElem(Document doc) {
        super(doc);
    }

    /**
     * Gets taglib-uri.
     * @return the text of the taglib-uri sub-tag.
     */
    public String getTagLibUri() {
        // Matched exactly and case-sensitively by WebAppConfigDoc.getTagLibByUri; validation
        // reports two taglibs with the same uri.
        return ElementUtil.getTagText(URI_TAG, this);
    }
    
    /**
     * Sets taglib-uri.
     */
    public void setTagLibUri(String uri) {
        ElementUtil.setTagText(URI_TAG, this, uri);
    }
    
    /**
     * Gets taglib-location.
     * @return the text of the taglib-location sub-tag.
     */
    public String getTagLibLocation() {
        // Resolved through the web app before URL comparison in WebAppConfigDoc.getTagLibByUrl;
        // validation reports two taglibs sharing a location.
        return ElementUtil.getTagText(LOCATION_TAG, this);
    }

    /**
     * Sets taglib-location.
     */
    public void setTagLibLocation(String location) {
        ElementUtil.setTagText(LOCATION_TAG, this, location);
    }

}
