/*
 * Adds a servlet-mappings table to the standard tag editor for a servlet element. The
 * MappingsPanel built in createCustomAttrPanels runs in servlet mode. initFields and fieldChanged
 * point it at the element's servlet name. createInsertFragment writes its servlet-mapping tags
 * under web-app before the servlet fragment is created. createCustomAttrPanels must run before the
 * other overrides, which dereference the panel field.
 */
package com.m7.wide.jwebapp.config.editor;

import com.m7.wide.jstudio.tags.AttrEditorGroupPanel;
import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.config.ServletElem;
import com.m7.wide.jwebapp.config.resources.ResourceKeys;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;
import com.m7.wide.tagedit.AttrEditor;
import com.m7.wide.tagedit.TagEditInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Custom editor for <servlet> tags. This is the same as the standard tag editor
 * except it also allows the user to edit url mappings for the servlet.
 */
public class ServletTagEditor extends DefaultTagEditor
{
    private static final String SERVLET_MAPPINGS = "servlet-mappings";
    private MappingsPanel mServletMappingsPanel;


    public ServletTagEditor(DocumentElement elem, TagEditInfo editInfo)
    {
        super(elem, editInfo);
    }

    protected AttrEditorGroupPanel[] createCustomAttrPanels(String name)
    {
    	// Only the servlet-mappings group is expected; with assertions disabled any name still
    	// gets this panel.
    	assert name.equals(SERVLET_MAPPINGS);
    	
    	String title = JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
                                                                    "servlet-mappings.label");
    	// The final true selects servlet mode: servlet-mapping rows with a single url-pattern
    	// column.
    	mServletMappingsPanel = new MappingsPanel(getElement(), title, isFormEditing(), isModal(),
                                                  true);
    	
    	return new AttrEditorGroupPanel[] { mServletMappingsPanel };
    }

	protected void fieldChanged(AttrEditor attrEditor)
    {
		super.fieldChanged(attrEditor);
		
        String servletName = NestedTagAttrUtil.getNestedTagAttrName("servlet-name");
		
		// Reload the table only when the nested servlet-name attribute is the one that changed.
		if (servletName.equals(attrEditor.getAttribute().getName()))
		{
			mServletMappingsPanel.setLinkName(((ServletElem)getElement()).getServletName());
		}
    }

	protected void initFields()
    {
		super.initFields();
		mServletMappingsPanel.setLinkName(((ServletElem)getElement()).getServletName());
    }

    // Inserts the mappings under the web-app tag before creating the fragment
    protected DocFragmentElem createInsertFragment()
    {
		TagElem parent = XmlDocumentUtil.ensureTagPath(getElement().getDocument(),
                                                       "web-app");
		
		String servletName = ((ServletElem)getElement()).getServletName();
		List servletMappings = mServletMappingsPanel.getMappings();
		Iterator iter = servletMappings.iterator();
		
		while(iter.hasNext())
		{
			TagElem elem = (TagElem) iter.next();
			// Each mapping's servlet-name child is overwritten with the servlet's current name
			// just before it is inserted under web-app.
			ElementUtil.setTagText("servlet-name", elem, servletName);
			XmlDocumentUtil.insertTag(elem, parent, null);
		}
		
		return super.createInsertFragment();
    }
}
