/*
 * Form-based editor for a web application document. getPaneCreationInfo returns a single entry, a
 * WebAppPane built over the edited document.
 */
package com.m7.wide.jwebapp.config.editor;

import com.m7.wide.HostEditor;
import com.m7.wide.doceditor.MultiPaneEditor;
import com.m7.wide.doceditor.form.FormBasedEditor;
import com.m7.wide.mldoc.Document;

public class WebAppConfigEditor extends FormBasedEditor
{
	public WebAppConfigEditor(Document doc, HostEditor hostEditor)
    {
		super(doc, hostEditor);
	}

	
	protected MultiPaneEditor.EditorPaneCreationInfo[] getPaneCreationInfo()
    {
		WebAppPane pane = new WebAppPane(getDocument());

		return new MultiPaneEditor.EditorPaneCreationInfo[]
				{ new MultiPaneEditor.EditorPaneCreationInfo(pane, true)};
	}
}
