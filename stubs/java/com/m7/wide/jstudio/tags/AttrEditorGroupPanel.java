// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.tags;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A titled group of fields of a tag editor, which may be collapsible. The editing modes passed
 * matter only to what subclasses put in it.
 */
public class AttrEditorGroupPanel extends JPanel
{
	private JPanel mContent = new JPanel();

	public AttrEditorGroupPanel(String title, String description, boolean collapsible, boolean collapsed, boolean isFormEditing, boolean isModal)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		mContent.setLayout(new BoxLayout(mContent, BoxLayout.Y_AXIS));
		JPanel top = new JPanel(new BorderLayout());
		if (description != null)
			top.add(new JLabel(description), BorderLayout.CENTER);
		if (collapsible)
		{
			JCheckBox shown = new JCheckBox("Show", !collapsed);
			shown.addActionListener(e -> mContent.setVisible(shown.isSelected()));
			mContent.setVisible(!collapsed);
			top.add(shown, BorderLayout.EAST);
		}
		add(top, BorderLayout.NORTH);
		add(mContent, BorderLayout.CENTER);
	}

	public void addComponent(JComponent comp)
	{
		mContent.add(comp);
	}
}
