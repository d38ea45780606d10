// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.tags;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A titled group of fields of a tag editor. The stand-in shows every group open (its callers ask
 * for groups that do not collapse); the editing modes matter only to what subclasses put in it.
 */
public class AttrEditorGroupPanel extends JPanel
{
	private JPanel mContent = new JPanel();

	public AttrEditorGroupPanel(String title, String description, boolean collapsible, boolean collapsed, boolean isFormEditing, boolean isModal)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		mContent.setLayout(new BoxLayout(mContent, BoxLayout.Y_AXIS));
		if (description != null)
			add(new JLabel(description), BorderLayout.NORTH);
		add(mContent, BorderLayout.CENTER);
	}

	public void addComponent(JComponent comp)
	{
		mContent.add(comp);
	}
}
