// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.tags.tagtable;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.TagPath;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Rows: tags, at first those at the path under the parent; columns: attributes of them. A row
 * added is a new tag named by the path; listeners hear of each row added, removed or edited.
 */
public class TagTableModel extends AbstractTableModel
{
	private TagElem mParent;
	private TagPath mPath;
	private String[] mColumns;
	private List mTags;
	private boolean mSortable = true;
	private List<TagTableListener> mListeners = new ArrayList<TagTableListener>();

	public TagTableModel(TagElem parent, TagPath path, String[] attrColumnNames)
	{
		mParent = parent;
		mPath = path;
		mColumns = attrColumnNames;
		mTags = new ArrayList(path.getTags(parent));
	}

	public boolean isSortable()
	{
		return mSortable;
	}

	public void setSortable(boolean sortable)
	{
		mSortable = sortable;
	}

	public void addTagListener(TagTableListener listener)
	{
		mListeners.add(listener);
	}

	public List getTagsList()
	{
		return mTags;
	}

	public void setTagsList(List tags)
	{
		mTags = new ArrayList(tags);
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return mTags.size();
	}

	public int getColumnCount()
	{
		return mColumns.length;
	}

	public String getColumnName(int column)
	{
		return mColumns[column].replaceAll("[<>]", "");
	}

	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	public Object getValueAt(int row, int column)
	{
		return NestedTagAttrUtil.getAttributeValue((TagElem)mTags.get(row), mColumns[column]);
	}

	public void setValueAt(Object value, int row, int column)
	{
		TagElem tag = (TagElem)mTags.get(row);
		String text = value != null ? value.toString() : "";
		NestedTagAttrUtil.setAttributeValue(tag, mColumns[column], text.length() != 0 ? new AttributeValue(text) : null);
		for (TagTableListener listener : mListeners)
			listener.editTag(tag);
		fireTableRowsUpdated(row, row);
	}

	/** Adds a new tag as the last row, then tells the listeners. */
	public TagElem addRow()
	{
		TagElem tag = mParent.getDocument().createTag(mPath.getTagName());
		mTags.add(tag);
		for (TagTableListener listener : mListeners)
			listener.addTag(tag);
		fireTableDataChanged();
		return tag;
	}

	/** Removes the row, then tells the listeners. */
	public void removeRow(int row)
	{
		TagElem tag = (TagElem)mTags.remove(row);
		for (TagTableListener listener : mListeners)
			listener.removeTag(tag);
		fireTableDataChanged();
	}
}
