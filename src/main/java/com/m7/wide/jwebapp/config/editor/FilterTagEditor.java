/*
 * Adds a filter-mappings table to the standard tag editor for a filter element.
 * createCustomAttrPanels builds a MappingsPanel in filter mode. initFields and fieldChanged keep
 * the panel's link name equal to the element's filter name. createInsertFragment writes the
 * panel's mapping tags under web-app before the filter fragment is created. Every method here uses
 * the panel field, so createCustomAttrPanels must run before the others or they throw
 * NullPointerException.
 */
package com.m7.wide.jwebapp.config.editor;

import com.m7.wide.jstudio.tags.AttrEditorGroupPanel;
import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.config.FilterElem;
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
 * Custom editor for <filter> tags. This is the same as the standard tag editor
 * except it also allows the user to edit the mappings for the filter.
 */
public class FilterTagEditor extends DefaultTagEditor
{
	private static final String FILTER_MAPPINGS = "filter-mappings";
	
    private MappingsPanel mFilterMappingsPanel;


    public FilterTagEditor(DocumentElement elem, TagEditInfo editInfo)
    {
        super(elem, editInfo);
    }

    protected AttrEditorGroupPanel[] createCustomAttrPanels(String name)
    {
    	// Only the filter-mappings group is expected; with assertions disabled any other name
    	// still gets this panel.
    	assert name.equals(FILTER_MAPPINGS);
    	
		String title = JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
                                                                    "filter-mappings.label");
    	// The final false selects filter mode: filter-mapping rows with url-pattern and
    	// servlet-name columns.
    	mFilterMappingsPanel = new MappingsPanel(getElement(), title, isFormEditing(), isModal(),
                                                  false);
		return new AttrEditorGroupPanel[] { mFilterMappingsPanel };
    }

	protected void fieldChanged(AttrEditor attrEditor)
    {
		super.fieldChanged(attrEditor);
		
        String filterName = NestedTagAttrUtil.getNestedTagAttrName("filter-name");
		
		// Only a change to the nested filter-name attribute reloads the table for the element's
		// current filter name.
		if (filterName.equals(attrEditor.getAttribute().getName()))
		{
			mFilterMappingsPanel.setLinkName(((FilterElem)getElement()).getFilterName());
		}
    }

	protected void initFields()
    {
		super.initFields();
		mFilterMappingsPanel.setLinkName(((FilterElem)getElement()).getFilterName());
    }

    // Inserts the mappings under the web-app tag before creating the fragment
    protected DocFragmentElem createInsertFragment()
    {
		TagElem parent = XmlDocumentUtil.ensureTagPath(getElement().getDocument(), 
                                                       "web-app");
		
		String filterName = ((FilterElem)getElement()).getFilterName();
		List filterMappings = mFilterMappingsPanel.getMappings();
		Iterator iter = filterMappings.iterator();
		
		while(iter.hasNext())
		{
			TagElem elem = (TagElem) iter.next();
			// Each mapping's filter-name child is overwritten with the filter's current name just
			// before it is inserted under web-app.
			ElementUtil.setTagText("filter-name", elem, filterName);
			XmlDocumentUtil.insertTag(elem, parent, null);
		}
		
		return super.createInsertFragment();
    }
}
