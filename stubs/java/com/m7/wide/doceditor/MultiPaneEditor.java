// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.doceditor;

import com.m7.wide.HostEditor;
import com.m7.wide.mldoc.Document;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** An editor of a document showing the panes its subclass gives, one tab each, titled by pane name. */
public abstract class MultiPaneEditor extends JPanel
{
	private Document mDocument;

	public MultiPaneEditor(Document doc, HostEditor hostEditor)
	{
		super(new BorderLayout());
		mDocument = doc;
		JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
		for (EditorPaneCreationInfo info : getPaneCreationInfo())
		{
			tabs.addTab(info.mPane.getName(), info.mPane);
			if (info.mSelected)
				tabs.setSelectedComponent(info.mPane);
		}
		add(tabs, BorderLayout.CENTER);
	}

	public Document getDocument()
	{
		return mDocument;
	}

	protected abstract EditorPaneCreationInfo[] getPaneCreationInfo();

	/** A pane of the editor and whether it is the one shown first. */
	public static class EditorPaneCreationInfo
	{
		private JComponent mPane;
		private boolean mSelected;

		public EditorPaneCreationInfo(JComponent pane, boolean selected)
		{
			mPane = pane;
			mSelected = selected;
		}
	}
}
