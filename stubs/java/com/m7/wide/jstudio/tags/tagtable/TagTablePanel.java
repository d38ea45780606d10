// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.tags.tagtable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table of tags with Add and Remove buttons when editable. In a form, a cell edit is kept when
 * the focus leaves the table.
 */
public class TagTablePanel extends JPanel
{
	private TagTableModel mModel;

	public TagTablePanel(TagTableModel model, boolean editable, boolean isFormEditing)
	{
		super(new BorderLayout());
		mModel = model;
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(model.isSortable());
		table.putClientProperty("terminateEditOnFocusLost", isFormEditing);
		table.setEnabled(editable);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(300, 100));
		add(scroll, BorderLayout.CENTER);
		if (editable)
		{
			JButton add = new JButton("Add");
			JButton remove = new JButton("Remove");
			add.addActionListener(e -> model.addRow());
			remove.addActionListener(e -> {
				if (table.getSelectedRow() >= 0)
					model.removeRow(table.convertRowIndexToModel(table.getSelectedRow()));
			});
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			buttons.add(add);
			buttons.add(remove);
			add(buttons, BorderLayout.SOUTH);
		}
	}

	public List getTagsList()
	{
		return mModel.getTagsList();
	}

	public void setTagsList(List tags)
	{
		mModel.setTagsList(tags);
	}
}
