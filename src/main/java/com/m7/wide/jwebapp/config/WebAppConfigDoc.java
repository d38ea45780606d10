package com.m7.wide.jwebapp.config;

import com.m7.wide.FileMessage;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.ValidationUtil;
import com.m7.wide.mldoc.xml.XmlDocument;
import com.m7.wide.webapp.WebApp;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates a standard servlet container configuration file (web.xml).
 */
public class WebAppConfigDoc extends XmlDocument {

    /**
     * WebAppConfig constructor.
     * @param metadata
     * @param webApp
     */
    public WebAppConfigDoc(DocumentMetaData metadata, WebApp webApp) {
        // The document is tied to its WebApp, which getTagLibByUrl and getJspPropertyGroup use to
        // resolve locations and make URLs absolute.
        super(metadata, webApp);
    }

    /**
     * Gets a list of all context-params.
     * (param-name=name, param-value=value)
     */
    @SuppressWarnings("unchecked")
    public List<ParamElem> getContextParams() {
        // Not cached, unlike getContextParamsMap, so each call rescans the root tag.
        return ElementIteratorUtil.getTags(
            CONTEXT_PARAM_TAG, getContentRootTag(), ParamElem.class
        );
    }

    /**
     * @return webApp
     */
    public static String getContextParamsParentPath() {
        return ROOT_CONTENT_TAG;
    }

    /**
     * Gets a map of all context-params.
     * @return Map<String,String> 
     */
    private Map<String,String> mContextParamsMap;
    /**
     * The cached map is only kept while the document is read-only; callers must not modify a
     * returned map, since later calls may hand out the same instance.
     */
    public Map<String,String> getContextParamsMap() {
        // An editable document rebuilds the map on every call, so edits are seen at once.
        if (isReadOnly() && mContextParamsMap != null) {
            return mContextParamsMap;
        }

        List<ParamElem> contextParams = ElementIteratorUtil.getTags(
            CONTEXT_PARAM_TAG, getContentRootTag(), ParamElem.class
        );
        int count = contextParams.size();
        Map<String,String> map = new HashMap<String,String>(count);
        for (int i = 0; i < count; i++) {
            ParamElem pe = contextParams.get(i);
            // With duplicate param names the later one in document order overwrites the earlier.
            map.put(pe.getParamName(), pe.getParamValue());
        }
        
        if (isReadOnly()) {
            mContextParamsMap = map;
        }
        return map;
    }

    /**
     * Gets a list of all servlets defined.
     * @return List(ServletElem)
     */
    private List<ServletElem> mServlets;
    /**
     * Same caching rule as getContextParamsMap: the list is shared once read-only, so callers must
     * not modify it.
     */
    public List<ServletElem> getServlets() {
        if (isReadOnly() && mServlets != null) {
            return mServlets;
        }
        List<ServletElem> ret = ElementIteratorUtil.getTags(
            SERVLET_TAG, getContentRootTag(), ServletElem.class
        );
        if (isReadOnly()) {
            mServlets = ret;
        }
        return ret;
    }

    /**
     * @return webApp
     */
    public static String getServletsParentPath() {
        return ROOT_CONTENT_TAG;
    }

    /**
     * Gets all &lt;servlet-mapping &gt; elements in web.xml.
     * @return List of ServletMappingElem
     */
    private List<ServletMappingElem> mServletMappings;
    public List<ServletMappingElem> getServletMappings() {
        if (isReadOnly() && mServletMappings != null) {
            return mServletMappings;
        }
        List<ServletMappingElem> ret = ElementIteratorUtil.getTags(
            ServletMappingElem.TAG_NAME, getContentRootTag(),
            ServletMappingElem.class
        );
        if (isReadOnly()) {
            mServletMappings = ret;
        }
        return ret;
    }

    /**
     * @return webApp
     */
    public static String getServletMappingsParentPath() {
        return ROOT_CONTENT_TAG;
    }
    
    /**
     * Gets a list of &lt;servlet-mapping&gt; elements for the servlet name
     * given.
     * @param servletName
     * @return List(ServletMappingElem) matching the servlet-name tag.
     */
    public List<ServletMappingElem> getServletMappings(String servletName) {
        // copy so that the cached list is left intact
        List<ServletMappingElem> servletMappingElems = new ArrayList<ServletMappingElem>(this.getServletMappings());
        int count = servletMappingElems.size();
        
        // remove any that do not match
        for (int i = count - 1; i >= 0 ; i--) {
            // Walking from the end keeps the indices of unvisited entries valid while matches are
            // removed.
            ServletMappingElem elem = servletMappingElems.get(i);
            // servletName must be non-null; a mapping without a servlet-name never matches.
            if (!servletName.equals(elem.getServletName())) {
                servletMappingElems.remove(i);
            }
        }
        
        return servletMappingElems;
    }
    
    
    // FILTERS
    // {
    
    /**
     * @return webApp
     */
    public static String getFiltersParentPath() {
        return ROOT_CONTENT_TAG;
    }
    
    /**
     * Gets all filters declared.
     * @return List(FilterElem)
     */
    private List<FilterElem> mFilters;
    public List<FilterElem> getFilters() {
        if (isReadOnly() && mFilters != null) {
            return mFilters;
        }
        List<FilterElem> ret = ElementIteratorUtil.getTags(
            FilterElem.TAG_NAME, getContentRootTag(), FilterElem.class
        );
        if (isReadOnly()) {
            mFilters = ret;
        }
        return ret;
    }

    // } FILTERS
    
    // FILTER MAPPINGS
    // {
    
    /**
     * @return webApp
     */
    public static String getFilterMappingsParentPath() {
        return ROOT_CONTENT_TAG;
    }

    
    /**
     * Gets all filter mappings declared.
     * @return List(FilterMappingElem)
     */
    private List<FilterMappingElem> mFilterMappings;
    /**
     * Cached and shared like getServlets; getFilterMappings(String) copies it before filtering.
     */
    public List<FilterMappingElem> getFilterMappings() {
        if (isReadOnly() && mFilterMappings != null) {
            return mFilterMappings;
        }
        List<FilterMappingElem> ret = ElementIteratorUtil.getTags(
            FilterMappingElem.TAG_NAME, getContentRootTag(), FilterMappingElem.class
        );
        if (isReadOnly()) {
            mFilterMappings = ret;
        }
        return ret;
    }

    /**
     * Gets all filter mappings for the given filter name.
     * @return List(FilterMappingElem) matching the filter-name tag
     */
    @SuppressWarnings("unchecked")
    public List<FilterMappingElem> getFilterMappings(String filterName) {
        // copy so that the cached list is left intact
        List<FilterMappingElem> filterMappingElems = new ArrayList<FilterMappingElem>(this.getFilterMappings());
        int count = filterMappingElems.size();
        
        // remove any that do not match
        for (int i = count - 1; i >= 0 ; i--) {
            // Reverse walk for the same reason as in getServletMappings(String).
            FilterMappingElem elem = filterMappingElems.get(i);
            // filterName must be non-null; comparison is case-sensitive and a mapping lacking
            // filter-name is dropped.
            if (!filterName.equals(elem.getFilterName())) {
                filterMappingElems.remove(i);
            }
        }
        
        return filterMappingElems;
    }
    
    // } FILTER MAPPINGS
    
    
    // WELCOME FILES
    // {
    
    /**
     * @return a list of welcome files, never null.
     */
    private List<WelcomeFileElem> mWelcomeFiles;
    public List<WelcomeFileElem> getWelcomeFiles() {
        if (isReadOnly() && mWelcomeFiles != null) {
            return mWelcomeFiles;
        }
        List<WelcomeFileElem> welcomeFilesTags;
        // Without a welcome-file-list the result is the immutable empty list, so callers must not
        // add to it.
        TagElem welcomeFilesParent = getWelcomeFilesParent();
        if (welcomeFilesParent != null) {
            welcomeFilesTags = ElementIteratorUtil.getTags(
                WELCOME_FILE_TAG, welcomeFilesParent, WelcomeFileElem.class
            );
        } else {
            welcomeFilesTags = Collections.emptyList();
        }
        
        if (isReadOnly()) {
            mWelcomeFiles = welcomeFilesTags;
        }
        return welcomeFilesTags;
    }
        
    /**
     * @return the first declared welcome file, null if none declared.
     */
    public TagElem getFirstWelcomeFile() {
        TagElem welcomeFile = null;
        // The cache is used only when an earlier getWelcomeFiles call filled it with at least one
        // entry; otherwise the tree is searched and nothing is cached.
        if (isReadOnly() && mWelcomeFiles != null && mWelcomeFiles.size() > 0) {
            // just get the first element when read-only
            welcomeFile = mWelcomeFiles.get(0);
        } else {
            TagElem welcomeFilesParent = getWelcomeFilesParent();
            if (welcomeFilesParent != null) {
                welcomeFile = ElementIteratorUtil.getFirstTag(
                    WELCOME_FILE_TAG, welcomeFilesParent
                );
            }
        }
        return welcomeFile;
    }
    
    /**
     * @return the element housing the welcome file list.
     */
    private TagElem getWelcomeFilesParent() {
        // this is the tag nested within webApp containing all the
        // welcome files.
        TagElem welcomeFileList = ElementIteratorUtil.getFirstTag(
            WELCOME_FILE_LIST_TAG, getContentRootTag()
        );
        return welcomeFileList;
    }
    
    /**
     * @return the parent of the welcome file list tag.
     */
    public static String getWelcomeFilesParentPath() {
        // Two levels deep, since welcome-file tags sit inside welcome-file-list rather than
        // directly under web-app.
        return ROOT_CONTENT_TAG + "/" + WELCOME_FILE_LIST_TAG;
    }

    // } WELCOME FILES
    
    // TLDS
    // {

    /**
     * @return a list of tlds declared for this web app.
     */
    private List<ConfigTagLibElem> mTagLibs;
    public List<ConfigTagLibElem> getTagLibs() {
        if (isReadOnly() && mTagLibs != null) {
            return mTagLibs;
        }
        
        List<ConfigTagLibElem> tlds;
        // tag libs can be nested in <jsp-config>
        TagElem tldParent = getTagLibsParent();
        // A null parent happens only for 2.4 and later documents without jsp-config.
        if (tldParent != null) {
            tlds = ElementIteratorUtil.getTags(
                ConfigTagLibElem.TAG_NAME, tldParent, ConfigTagLibElem.class
            );
        } else {
            tlds = Collections.emptyList();
        }
        
        if (isReadOnly()) {
            mTagLibs = tlds;
        }
        return tlds;
    }
    
    /**
     * @return the parent of the taglib tags, otherwise null if none found.
     */
    private TagElem getTagLibsParent() { 
        TagElem tldParent;
        // From 2.4 on, taglib tags written directly under web-app are not read; only those inside
        // jsp-config count.
        if (getVersion() >= VERSION_2_4) { // >=2.4
            // tlds are now nested within the <jsp-config> tag
            tldParent = ElementIteratorUtil.getFirstTag(
                JSP_CONFIG_TAG, getContentRootTag()
            );
        } else { // <=2.3
            tldParent = getContentRootTag();
        }
        return tldParent;
    }        

    /**
     * @return the tag name for the parent that directly contains taglib tags
     */
    public String getTagLibsParentPath() { 
        // An instance method, unlike the other parent-path getters, because the path depends on
        // the document version.
        String path;
        if (getVersion() >= VERSION_2_4) { // >=2.4
            // tlds are now nested within the <jsp-config> tag
            path = ROOT_CONTENT_TAG + "/" + JSP_CONFIG_TAG;
        } else { // <=2.3
            path = ROOT_CONTENT_TAG;
        }
        
        return path;
    }
    
    /**
     * @return impl may return null
     */
    public ConfigTagLibElem getTagLibByUri(String tldTagLibUri) {
        // Comparison is exact and case-sensitive; the first taglib in document order with an equal
        // uri wins.
        if (tldTagLibUri == null) {
            return null;
        }
        
        List<ConfigTagLibElem> tlds = getTagLibs();
        int count = tlds.size();
        for (int i = 0; i < count; i++) {
            ConfigTagLibElem testTldElem = tlds.get(i);
            
            // check the simple uri match
            if (tldTagLibUri.equals(testTldElem.getTagLibUri())) {
                return testTldElem;
            } 
        }
        return null;
    }
    
    /**
     * @return impl may return null
     */
    public ConfigTagLibElem getTagLibByUrl(URL tldUrl) {
        if (tldUrl == null) {
            return null;
        }
        
        List<ConfigTagLibElem> tlds = getTagLibs();
        int count = tlds.size();
        for (int i = 0; i < count; i++) {
            ConfigTagLibElem testTldElem = tlds.get(i);
            
            // Every location is resolved again on each call; the first taglib whose resolved URL
            // equals tldUrl wins.
            URL testUrl = getWebApp().resolveUri(testTldElem.getTagLibLocation());
            if (tldUrl.equals(testUrl)) {
                return testTldElem;
            }
        }
        return null;
    }
    
    // } TLDS
    
    // JSP-PROPERTY-GROUPS
    // {
    
    private List<JspPropertyGroupElem> mJspPropGroups;
    public List<JspPropertyGroupElem> getJspPropertyGroups() {
        if (isReadOnly() && mJspPropGroups != null) {
            return mJspPropGroups;
        }
        
        // Documents before 2.4 always get an empty list; property groups are read only from
        // jsp-config.
        List<JspPropertyGroupElem> jspPropGroups = Collections.emptyList();
        if (getVersion() >= VERSION_2_4) {
            TagElem groupsParent = ElementIteratorUtil.getFirstTag(JSP_CONFIG_TAG, 
                getContentRootTag()
            );
            if (groupsParent != null) {
                jspPropGroups = ElementIteratorUtil.getTags(
                    "jsp-property-group", groupsParent, 
                    JspPropertyGroupElem.class
                );
            } else {
                // no jsp prop groups allowed unless this is defined
                jspPropGroups = Collections.emptyList();
            }
        }
        
        if (isReadOnly()) {
            mJspPropGroups = jspPropGroups;
        }
        return jspPropGroups;
    }
    
    /**
     * Returns the first group in document order whose url-pattern includes the url, or null for a
     * null url, no groups, or a url the web app cannot make absolute.
     */
    public JspPropertyGroupElem getJspPropertyGroup(URL url) {
        if (url == null) {
            return null;
        }
        
        List<JspPropertyGroupElem> jspPropGroups = getJspPropertyGroups();
        int count = jspPropGroups.size();
        if (count == 0) {
            return null;
        }
        
        // includesUri needs an absolute uri such as /myapp/index.jsp, hence the conversion before
        // matching.
        String uri = getWebApp().makeAbsoluteUri(url);
        if (uri == null) {
            return null;
        }
        
        for (int i = 0; i < count; i++) {
            JspPropertyGroupElem jsp = jspPropGroups.get(i);
            if (jsp.includesUri(uri)) {
                return jsp;
            }
        }
        return null;
    }
    
    // } JSP-PROPERTY-GROUPS
    
    // LISTENERS
    // {
    
    /**
     * @return a list of listeners.
     */
    public List<TagElem> getListeners() {
        // Not cached, and typed as plain TagElem rather than ListenerElem.
        return ElementIteratorUtil.getTags(LISTENER_TAG,
            getContentRootTag(), TagElem.class
        );
    }

    /**
     * @return webApp
     */
    public static String getListenersParentPath() {
        return ROOT_CONTENT_TAG;
    }

    // } LISTENERS
    
    // CONTENT TAGS
    // {
    
    /**
     * Root tag element name. Example: &lt;web-app ...
     */
    private static final String ROOT_CONTENT_TAG = "web-app";

    /**
     * Root tag element name after 2.3. Example: &lt;jsp-config ...
     */
    private static final String JSP_CONFIG_TAG = "jsp-config";
    
    private static final String LISTENER_TAG = "listener";
    
    private static final String CONTEXT_PARAM_TAG = "context-param";
    
    private static final String WELCOME_FILE_LIST_TAG = "welcome-file-list";
    
    private static final String WELCOME_FILE_TAG = "welcome-file";
    
    private static final String SERVLET_TAG = "servlet";
    
    // } CONTENT TAGS
    
    // VERSIONS
    // {

    /**
     * See DTD TagLibFileName property.
     */
    private static final String DTD_2_2_FILE = "web-app_2_2.dtd",
        DTD_2_3_FILE = "web-app_2_3.dtd";
    
    // these are meant for easy comparison
    public static final int VERSION_2_2 = 1,
        VERSION_2_3 = 2,
        VERSION_2_4 = 3;
    
    /**
     * 0 means not yet computed; the VERSION_* constants start at 1 so they never collide with it.
     */
    private int mVersion;

    /**
     * @return the version for this config type.
     * @see VERSION_* constants
     */
    public int getVersion() {
        if (mVersion == 0) {
            // The DTD file name decides the version: the 2.2 and 2.3 DTD names map to their
            // versions, and any other name counts as 2.4.
            String dtdFileName = this.getTagLibFileName();
            if (dtdFileName != null) {
                if (dtdFileName.equals(DTD_2_2_FILE)) {
                    mVersion = VERSION_2_2;
                } else if (dtdFileName.equals(DTD_2_3_FILE)) {
                    mVersion = VERSION_2_3;
                } else {
                    // better than assert false
                    mVersion = VERSION_2_4;
                }
            } else {
                // With assertions enabled a document with no DTD name fails here; otherwise it is
                // treated as 2.4.
                assert false;
                mVersion = VERSION_2_4;
            }
        }
        
        return mVersion;
    }
    
    @Override
    protected void preSetText() {
        super.preSetText();
        // Clears the cached version so the next getVersion call re-reads the DTD name after the
        // text changes.
        mVersion = 0;
    }
    
    // } VERSIONS
    
    // EXPRESSION LANGUAGES
    // {
    
    /**
     * @return true if expression languages are allowed
     */
    public boolean isELEnabled() {
        // EL support follows the version alone: 2.4 and later only.
        return getVersion() >= VERSION_2_4;
    }

    // } EXPRESSION LANGUAGES
    
    // VALIDATION
    // {
    
    /**
     * Overrides base XML validation by checking for duplicate tld arguments.
     */
    @Override
    public List<FileMessage> doValidate() {
        // Duplicate findings are appended to the list returned by the base validation.
        List<FileMessage> errors = super.doValidate();
        
        // now check for duplicate taglib declarations
        TagElem tagLibsParent = this.getTagLibsParent();
        // With no taglib parent, such as a 2.4 document without jsp-config, the duplicate checks
        // are skipped.
        if (tagLibsParent != null) {
            // The check runs once keyed on taglib-uri and once on taglib-location, so two taglibs
            // sharing either value are reported.
            String nestedTagAttrName = NestedTagAttrUtil.getNestedTagAttrName(
                ConfigTagLibElem.URI_TAG
            );
            ValidationUtil.validateDuplicate(tagLibsParent, ConfigTagLibElem.class, 
                nestedTagAttrName, errors);
            
            nestedTagAttrName = NestedTagAttrUtil.getNestedTagAttrName(
                ConfigTagLibElem.LOCATION_TAG
            );
            ValidationUtil.validateDuplicate(tagLibsParent, ConfigTagLibElem.class, 
                nestedTagAttrName, errors);
        }
        return errors;
    }
    
    // } VALIDATION
    
    
    // DOCTYPE
    // {
    
    /**
     * Doc Type.
     */
    public static final String DOC_TYPE = "text/xml/webapp-config";

    // } DOCTYPE
    
}
