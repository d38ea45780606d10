package com.m7.wide.jwebapp.config.editor;

import com.m7.util.CollectionUtil;
import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.jwebapp.config.ServletElem;
import com.m7.wide.jwebapp.config.WebAppConfigDoc;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagAttribute;

import java.util.Collection;
import java.util.List;

/**
 * Editor for the servlet-name attribute. On servlet tags, the standard enumeration is used.
 * Otherwise, the enumeration is a sorted list of all the servlet names in the document.
 */
public class ServletNameAttrEditor extends DefaultAttrEditor
{
	public ServletNameAttrEditor(DocumentElement elem, TagAttribute ta)
    {
		super(elem, ta);
	}

    /**
     * On servlet elements the base enumeration applies. Elsewhere the choices are the servlet-name
     * values of every servlet in the document, returned sorted.
     */
    public Collection getEnumeration()
    {
    	if (getElement() instanceof ServletElem)
    	{	
    		return super.getEnumeration();
    	}
    	else
    	{
    		// This cast assumes the element belongs to a WebAppConfigDoc.
    		WebAppConfigDoc doc = (WebAppConfigDoc) getElement().getDocument();
    		List<ServletElem> servlets = doc.getServlets();
    		List<String> names = ElementUtil.getFixedAttrValues(servlets, 
    				                 NestedTagAttrUtil.getNestedTagAttrName("servlet-name"));
    		
    		return CollectionUtil.sort(names);
    	}
    }
}
