package com.m7.wide.jwebapp.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines a servlet element in web.xml
 */
public class ServletElem extends TagElem {

    /**
     * XML tag name.
     */
    public static final String TAG_NAME = "servlet";
    
    /**
     * XML tag name.
     */
    public static final String SERVLET_NAME_TAG = "servlet-name";
    
    /**
     * Constructor.
     * @param doc
     */
    public ServletElem(Document doc) {
        super(doc);
    }
    
    /**
     * Gets the name of the servlet.
     * Example: "PageServ"
     */
    public String getServletName() {
        // getServletByName compares this case-sensitively and returns the first servlet in
        // document order.
        return ElementUtil.getTagText(SERVLET_NAME_TAG, this);
    }
    
    /**
     * Gets the name of the servlet class.
     * Example: "com.mycompany.websrv.PageServlet"
     */
    public String getServletClass() {
        return ElementUtil.getTagText("servlet-class", this);
    }
    
    /**
     * @param returnValues - when true, returns a map of the init param 
     * values, instead of the tags themselves. 
     * @return Map(name=String,value),
     * This is a new map, so use freely.
     */
    public Map getInitParamsMap(boolean returnValues) {
        // Init params are read as ParamElem, so each must use param-name and param-value sub-tags.
        List<ParamElem> initParams = ElementIteratorUtil.getTags(
            "init-param", this, ParamElem.class
        );

        int count = initParams.size();
        Map map = new HashMap(count);
        for (int i = 0; i < count; i++) {
            ParamElem pe = initParams.get(i);
            // HashMap keeps only the last of duplicate names and does not preserve document order;
            // values are either text or the ParamElem, by returnValues.
            map.put(pe.getParamName(), returnValues ? pe.getParamValue() : pe);
        }
        return map;
    }

}
