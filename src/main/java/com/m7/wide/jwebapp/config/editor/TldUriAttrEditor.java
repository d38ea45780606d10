/*
 * Attribute editor for WEB-INF URIs that supplies "tld" as the file extension it works with.
 */
package com.m7.wide.jwebapp.config.editor;

import com.m7.wide.jwebapp.attredit.WebInfUriAttrEditor;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;

public class TldUriAttrEditor extends WebInfUriAttrEditor
{
    public TldUriAttrEditor(DocumentElement elem, TagAttribute ta)
    {
        super(elem, ta);
    }


    protected String getFileExtensions()
    {
        return "tld";
    }
}
