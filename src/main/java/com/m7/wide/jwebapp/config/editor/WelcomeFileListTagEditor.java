package com.m7.wide.jwebapp.config.editor;

import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.tagedit.AttrEditor;
import com.m7.wide.tagedit.TagEditInfo;

/**
 * Custom tag editor for welcome-file-list. It is implemented as a standard tag editor with the
 * addition of a special field to display and edit the tag's text content as well.
 */
public class WelcomeFileListTagEditor extends DefaultTagEditor
{
	/**
	 * This pseudo-attribute name stands for the tag's text content, not a real attribute.
	 */
	private static final String WELCOME_FILE = "_body";

	public WelcomeFileListTagEditor(DocumentElement elem, TagEditInfo editInfo)
    {
		super(elem, editInfo);
	}
	
	protected AttrEditor createFieldEditor(TagAttribute ta)
    {
		if (WELCOME_FILE.equals(ta.getName()))
        {
			// The body field gets a plain editor instead of whatever the base class would choose.
			return new DefaultAttrEditor(getElement(), ta);
		}
		else
        {
			return super.createFieldEditor(ta);
		}
	}

	protected void initFields()
    {
		super.initFields();
		
		String text = ElementUtil.getTagText((TagElem)getElement());
		// When the tag has no text, the field is set to null, not to an empty value.
		setAttrEditorValue(WELCOME_FILE, (text != null) ? new AttributeValue(text) : null);
	}

	protected void fieldChanged(AttrEditor attrEditor)
    {
		// Body edits write the tag text directly and skip the base handling. Every other field
		// goes through the base class.
		if (WELCOME_FILE.equals(attrEditor.getAttribute().getName()))
        {
			ElementUtil.setTagText((TagElem)getElement(), attrEditor.getValue().toString());
		}
        else
        {
            super.fieldChanged(attrEditor);
        }
	}
}
