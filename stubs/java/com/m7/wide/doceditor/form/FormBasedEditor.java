// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.doceditor.form;

import com.m7.wide.HostEditor;
import com.m7.wide.doceditor.MultiPaneEditor;
import com.m7.wide.mldoc.Document;

/** A document editor whose panes are forms. */
public abstract class FormBasedEditor extends MultiPaneEditor
{
	public FormBasedEditor(Document doc, HostEditor hostEditor)
	{
		super(doc, hostEditor);
	}
}
