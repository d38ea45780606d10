// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.tagedit;

import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.mldoc.TagElem;

/**
 * How a tag is edited: the editor class, custom panels and extra fields registered for its tag name
 * (editor.&lt;doc type&gt;.tag.&lt;name&gt;[.panels|.fields], names separated by spaces or commas),
 * and whether it is edited in a form or in a modal dialog.
 */
public class TagEditInfo
{
	private String mEditorClass;
	private String[] mPanelNames;
	private String[] mFieldNames;
	private boolean mFormEditing;
	private boolean mModal;

	public TagEditInfo(TagElem tag, boolean formEditing, boolean modal)
	{
		String key = "tag." + tag.getTagName();
		mEditorClass = DocEditorUtil.getRegistration(tag.getDocument(), key);
		mPanelNames = names(DocEditorUtil.getRegistration(tag.getDocument(), key + ".panels"));
		mFieldNames = names(DocEditorUtil.getRegistration(tag.getDocument(), key + ".fields"));
		mFormEditing = formEditing;
		mModal = modal;
	}

	private static String[] names(String list)
	{
		return list == null ? new String[0] : list.trim().split("[\\s,]+");
	}

	/** The registered tag editor class name, or null. */
	public String getEditorClass()
	{
		return mEditorClass;
	}

	public String[] getPanelNames()
	{
		return mPanelNames;
	}

	/** Names of fields that are not nested-tag attributes (e.g. "_body" for the tag's text). */
	public String[] getFieldNames()
	{
		return mFieldNames;
	}

	public boolean isFormEditing()
	{
		return mFormEditing;
	}

	public boolean isModal()
	{
		return mModal;
	}
}
