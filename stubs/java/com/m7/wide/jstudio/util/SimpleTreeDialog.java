// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.util;

import com.m7.swing.SimpleTree;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A tree to choose from, with extra action buttons; a window opens only in open(). */
public class SimpleTreeDialog extends JPanel
{
	private SimpleTree mTree;
	private String mTitle;
	private JPanel mActions = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private boolean mOk;

	public SimpleTreeDialog(SimpleTree tree, String title)
	{
		super(new BorderLayout());
		mTree = tree;
		mTitle = title;
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setPreferredSize(new Dimension(350, 400));
		add(scroll, BorderLayout.CENTER);
		add(mActions, BorderLayout.SOUTH);
	}

	public SimpleTree getTree()
	{
		return mTree;
	}

	/** Adds a button for each action below the tree. */
	public void addActions(Action[] actions)
	{
		for (Action action : actions)
			mActions.add(new JButton(action));
	}

	/** Shows the tree in a modal window with OK and Cancel; true when closed with OK. */
	public boolean open()
	{
		JDialog window = new JDialog((JDialog)null, mTitle, true);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> { mOk = true; window.dispose(); });
		cancel.addActionListener(e -> window.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		window.getContentPane().add(this, BorderLayout.CENTER);
		window.getContentPane().add(buttons, BorderLayout.SOUTH);
		mOk = false;
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		return mOk;
	}
}
