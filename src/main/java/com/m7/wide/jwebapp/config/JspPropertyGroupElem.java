package com.m7.wide.jwebapp.config;

import com.m7.wide.jwebapp.ServletUrlPattern;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

/**
 * Defines a &lt;jsp-property-group&gt; element in web.xml.
 */
public class JspPropertyGroupElem extends TagElem {
    
    /**
     * Constructor for this doc object.
     * @param doc
     */
    public JspPropertyGroupElem(Document doc) {
        super(doc);
    }
    
    /**
     * Gets the url pattern that this element is associated with.
     * Example: "/mysite/search.jsp"
     */
    public String getUrlPattern() {
        return ElementUtil.getTagText("url-pattern", this);
    }

    /**
     * Gets the text contained within the &lt;include-prelude&gt; element.
     * Example: "/jsp/include/prelude.jsp"
     */
    public String getIncludePrelude() {
        return ElementUtil.getTagText("include-prelude", this);
    }

    /**
     * Gets the text contained within the &lt;include-coda&gt; element.
     * Example: "/jsp/include/coda.jsp"
     */
    public String getIncludeCoda() {
        return ElementUtil.getTagText("include-coda", this);
    }
    
    /**
     * Gets the text contained within the &lt;page-encoding&gt; element.
     * Example: "UTF-8"
     */
    public String getPageEncoding() {
        return ElementUtil.getTagText("page-encoding", this);
    }
    
    //{
    // misc cached methods
    
    /**
     * True if this group uses the urlPattern("*.jsp"), which is the default
     * url pattern.
     */
    private boolean mIsAllJSP;
    
    /**
     * Where the JSP prop group's url-pattern element's
     * pattern normalized/cached for fast matching. Can be null.
     */
    private ServletUrlPattern mServletUrlPattern;
    
    /**
     * Determines whether or not we should apply the properties
     * of this group to the specified uri.
     * @param uri - has to be an absolute URI such as /myapp/index.jsp. 
     * Can not be relative.
     */
    public boolean includesUri(String uri) {
        // Results are cached in fields, so the document must be read-only; an editable one could
        // change the url-pattern behind the cache.
        assert getDocument().isReadOnly();
        
        // The fast path is only taken after an earlier call has built the pattern and set the
        // flag.
        if (mIsAllJSP && uri.endsWith(".jsp")) {
            return true;
        }

        if (mServletUrlPattern == null) {
            String pattern = this.getUrlPattern();
            // A missing url-pattern is treated as an empty pattern.
            if (pattern == null) {
                pattern = "";
            } else {
                if (pattern.equals("*.jsp")) {
                    // set it so we can optimize for all pages since 
                    // it's so common
                    mIsAllJSP = true;
                }
            }
            // Built once per element; later calls reuse it.
            mServletUrlPattern = new ServletUrlPattern(pattern);
        }
        
        // Absolute uris only, as the method's contract requires; relative ones are not resolved
        // here.
        return mServletUrlPattern.matchesUri(uri);
    }

    // } misc
    
}
