// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.tags;

import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.tagedit.AttrEditor;
import com.m7.wide.tagedit.TagEditInfo;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits a tag: a field for each nested-tag attribute (each text-only sub-tag) and each field
 * registered for the tag, then the custom panels registered for it. In a form, each field change
 * goes straight to the tag; in a dialog for a new tag, the values go to it when it is accepted.
 */
public class DefaultTagEditor extends JPanel
{
	private DocumentElement mElement;
	private TagEditInfo mEditInfo;
	private Map<String, AttrEditor> mFields = new LinkedHashMap<String, AttrEditor>();
	private boolean mInitializing;

	/** The editor registered for the tag, or a DefaultTagEditor when none is. */
	public static DefaultTagEditor createTagEditor(TagElem tag, boolean formEditing, boolean modal)
	{
		TagEditInfo info = new TagEditInfo(tag, formEditing, modal);
		if (info.getEditorClass() == null)
			return new DefaultTagEditor(tag, info);
		return (DefaultTagEditor)DocEditorUtil.newInstance(info.getEditorClass(), new Class[] { DocumentElement.class, TagEditInfo.class }, tag, info);
	}

	public DefaultTagEditor(DocumentElement elem, TagEditInfo editInfo)
	{
		super(new BorderLayout());
		mElement = elem;
		mEditInfo = editInfo;
		TagElem tag = (TagElem)elem;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tag.getChildrenCount(); i++)
		{
			if (tag.getChild(i) instanceof TagElem && tag.getChild(i).getChildrenCount() == 0)
			{
				String name = NestedTagAttrUtil.getNestedTagAttrName(((TagElem)tag.getChild(i)).getTagName());
				if (!names.contains(name))
					names.add(name);
			}
		}
		names.addAll(Arrays.asList(editInfo.getFieldNames()));
		AttrEditorGroupPanel fields = new AttrEditorGroupPanel(tag.getTagName(), null, false, false, isFormEditing(), isModal());
		for (String name : names)
		{
			AttrEditor editor = createFieldEditor(NestedTagAttrUtil.getTagAttribute(tag, name));
			editor.addPropertyChangeListener("value", e -> {
				if (!mInitializing && isFormEditing())
					fieldChanged(editor);
			});
			mFields.put(name, editor);
			JPanel row = new JPanel(new BorderLayout(5, 0));
			row.add(new JLabel(name.replaceAll("[<>]", "")), BorderLayout.WEST);
			row.add(editor, BorderLayout.CENTER);
			fields.addComponent(row);
		}
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.add(fields);
		for (String panelName : editInfo.getPanelNames())
			for (AttrEditorGroupPanel panel : createCustomAttrPanels(panelName))
				content.add(panel);
		add(content, BorderLayout.NORTH);
		mInitializing = true;
		initFields();
		mInitializing = false;
	}

	public DocumentElement getElement()
	{
		return mElement;
	}

	public boolean isFormEditing()
	{
		return mEditInfo.isFormEditing();
	}

	public boolean isModal()
	{
		return mEditInfo.isModal();
	}

	/** The panels of the custom panel name registered for the tag; the base editor makes none. */
	protected AttrEditorGroupPanel[] createCustomAttrPanels(String name)
	{
		return new AttrEditorGroupPanel[0];
	}

	/** The editor registered for the attribute (editor.&lt;doc type&gt;.attr.&lt;name&gt;), else a DefaultAttrEditor. */
	protected AttrEditor createFieldEditor(TagAttribute ta)
	{
		String cls = DocEditorUtil.getRegistration(mElement.getDocument(), "attr." + ta.getName());
		if (cls == null)
			return new DefaultAttrEditor(mElement, ta);
		return (AttrEditor)DocEditorUtil.newInstance(cls, new Class[] { DocumentElement.class, TagAttribute.class }, mElement, ta);
	}

	/** Shows each attribute's value in its field; the fields tell nothing while this runs. */
	protected void initFields()
	{
		for (String name : mFields.keySet())
			setAttrEditorValue(name, NestedTagAttrUtil.getAttributeValue((TagElem)mElement, name));
	}

	protected void setAttrEditorValue(String attrName, AttributeValue value)
	{
		mFields.get(attrName).setValue(value);
	}

	/** A field was edited: its value goes to the tag. */
	protected void fieldChanged(AttrEditor attrEditor)
	{
		NestedTagAttrUtil.setAttributeValue((TagElem)mElement, attrEditor.getAttribute().getName(), attrEditor.getValue());
	}

	/**
	 * Accepts the dialog of a new tag: the nested-tag attributes' values go to the tag, the fields
	 * registered for it (which only the editor knows) through fieldChanged. Gives the fragment to insert.
	 */
	public DocFragmentElem acceptInsert()
	{
		List<String> registered = Arrays.asList(mEditInfo.getFieldNames());
		for (Map.Entry<String, AttrEditor> field : mFields.entrySet())
		{
			if (registered.contains(field.getKey()))
				fieldChanged(field.getValue());
			else
				NestedTagAttrUtil.setAttributeValue((TagElem)mElement, field.getKey(), field.getValue().getValue());
		}
		return createInsertFragment();
	}

	/** The fragment to insert for a new tag: the tag being edited. */
	protected DocFragmentElem createInsertFragment()
	{
		DocFragmentElem fragment = new DocFragmentElem(mElement.getDocument());
		fragment.insertChild(mElement, null);
		return fragment;
	}
}
