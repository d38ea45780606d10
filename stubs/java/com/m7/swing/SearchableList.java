// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.swing;

import javax.swing.JList;
import javax.swing.ListModel;

/** A list whose entries can be found by typing their first letters (JList's own prefix search). */
public class SearchableList extends JList
{
	public SearchableList(ListModel model)
	{
		super(model);
	}
}
