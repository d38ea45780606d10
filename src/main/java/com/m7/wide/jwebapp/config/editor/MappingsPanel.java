/*
 * Shows, in a table, the servlet-mapping or filter-mapping tags under web-app that belong to one
 * servlet or filter name, and lets the user add and remove them. The constructor fixes the mode,
 * the mapping tag and the column attributes. setLinkName then loads the rows from the
 * WebAppConfigDoc for the given name. As a TagTableListener, the panel inserts each new row into
 * the document, tagged with the current link name, and removes deleted rows from their parent.
 * This happens only for an adopted element, because only then is the listener registered.
 */
package com.m7.wide.jwebapp.config.editor;

import com.m7.wide.jstudio.tags.AttrEditorGroupPanel;
import com.m7.wide.jstudio.tags.tagtable.TagTableListener;
import com.m7.wide.jstudio.tags.tagtable.TagTableModel;
import com.m7.wide.jstudio.tags.tagtable.TagTablePanel;
import com.m7.wide.jwebapp.config.WebAppConfigDoc;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************************************
*  Class used by FilterTagEditor and ServletTagEditor to show a table of servlet or filter
*  mappings.
*/

class MappingsPanel extends AttrEditorGroupPanel
                    implements TagTableListener
{
    private TagTablePanel mTablePanel;

    /**
     * Servlet or filter name whose mappings are shown; null or empty gives an empty table.
     */
    private String mLinkName;
    private String mLinkTagName; // Name of tag child to create with name = mLinkName
    private TagElem mParentTag;    // web-app tag
    /**
     * True for servlet-mapping mode and false for filter-mapping mode; it picks the tag names, the
     * columns and the document lookup used in setLinkName.
     */
    private boolean mIsServletMapping;


    public MappingsPanel(DocumentElement elem,
                         String title,
                         boolean isFormEditing,
                         boolean isModal,
                         boolean isServletMapping)
    {
        super(title, null, false, false, isFormEditing, isModal);

        mParentTag = XmlDocumentUtil.ensureTagPath(elem.getDocument(), "web-app");
        mIsServletMapping = isServletMapping;

        String tagName;
        String[] attrColumnNames;

        if (mIsServletMapping)
        {
            mLinkTagName = "servlet-name";
            tagName = "servlet-mapping";

            String urlPattern = NestedTagAttrUtil.getNestedTagAttrName("url-pattern");

            attrColumnNames = new String[] {urlPattern};
        }
        else
        {
            mLinkTagName = "filter-name";
            tagName = "filter-mapping";

            String servletName = NestedTagAttrUtil.getNestedTagAttrName("servlet-name");
            String urlPattern = NestedTagAttrUtil.getNestedTagAttrName("url-pattern");

            attrColumnNames = new String[] {urlPattern, servletName};
        }

        TagTableModel model = new TagTableModel(mParentTag, new TagPath(tagName), attrColumnNames);
        model.setSortable(false);
		
		if (elem.isAdopted())
        {
			// Only allow CRUD on adopted documents
			model.addTagListener(this);
		}

        mTablePanel = new TagTablePanel(model, true, isFormEditing);

        addComponent(mTablePanel);
    }


    public void setLinkName(String name)
    {
        mLinkName = name;

        if (name != null && name.length() != 0)
        {
            // Assumes the document is a WebAppConfigDoc; the cast fails for any other document
            // type.
            WebAppConfigDoc doc = (WebAppConfigDoc) mParentTag.getDocument();

            if (mIsServletMapping)
            {
                mTablePanel.setTagsList(doc.getServletMappings(name));
            }
            else
            {
                mTablePanel.setTagsList(doc.getFilterMappings(name));
            }
        }
        else
        {
            mTablePanel.setTagsList(new ArrayList());
        }
    }


    public List getMappings()
    {
        return mTablePanel.getTagsList();
    }


    // implement TagTableListener

    public void addTag(TagElem elem)
    {
        TagElem parent = XmlDocumentUtil.ensureTagPath(mParentTag.getDocument(),
                                                       "web-app");

        // The new tag gets its link child before insertion, e.g. filter-name "auth" in filter
        // mode. Calling setLinkName afterwards reloads the rows from the document, so the table
        // shows the tag as the document now holds it.
        ElementUtil.setTagText(mLinkTagName, elem, mLinkName);
        XmlDocumentUtil.insertTag(elem, parent, null);
        setLinkName(mLinkName);
    }


    public void removeTag(TagElem elem)
    {
		DocumentElement parent = elem.getParent();
		parent.removeChild(elem);
    }


    public void editTag(TagElem elem)
    {

    }
}
