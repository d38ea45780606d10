// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.swing.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a wizard's pages one at a time with Back, Next, Finish and Cancel. The pages are built
 * when the dialog is made; a window opens only in open().
 */
public class WizardDialog extends JPanel
{
	private Wizard mWizard;
	private int mCurrent;
	private JLabel mTitle = new JLabel();
	private JLabel mMessage = new JLabel();
	private JPanel mPages = new JPanel(new CardLayout());
	private JButton mBack = new JButton("< Back");
	private JButton mNext = new JButton("Next >");
	private JButton mFinish = new JButton("Finish");
	private JDialog mWindow;
	private boolean mFinished;

	public WizardDialog(Wizard wizard)
	{
		super(new BorderLayout());
		mWizard = wizard;
		wizard.mDialog = this;
		for (WizardPage page : wizard.mPages)
		{
			page.createContents();
			mPages.add(page, page.getName());
		}
		if (wizard.getPreferredPageDimension() != null)
			mPages.setPreferredSize(wizard.getPreferredPageDimension());
		mTitle.setFont(mTitle.getFont().deriveFont(Font.BOLD));
		JPanel header = new JPanel(new BorderLayout());
		header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		header.add(mTitle, BorderLayout.NORTH);
		header.add(mMessage, BorderLayout.SOUTH);
		JButton cancel = new JButton("Cancel");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton b : new JButton[] { mBack, mNext, mFinish, cancel })
			buttons.add(b);
		mBack.addActionListener(e -> showPage(mCurrent - 1));
		mNext.addActionListener(e -> showPage(mCurrent + 1));
		mFinish.addActionListener(e -> finishPressed());
		cancel.addActionListener(e -> close());
		add(header, BorderLayout.NORTH);
		add(mPages, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		showPage(0);
	}

	public Wizard getWizard()
	{
		return mWizard;
	}

	private void showPage(int index)
	{
		mCurrent = index;
		((CardLayout)mPages.getLayout()).show(mPages, mWizard.mPages.get(index).getName());
		pageChanged();
	}

	/** Shows the current page's title and its error or description; enables the buttons. */
	void pageChanged()
	{
		WizardPage page = mWizard.mPages.get(mCurrent);
		mTitle.setText(page.getTitle());
		mMessage.setText(page.getError() != null ? page.getError() : page.getDescription());
		mMessage.setForeground(page.getError() != null ? Color.RED : getForeground());
		boolean complete = true;
		for (WizardPage p : mWizard.mPages)
			complete &= p.isPageComplete();
		mBack.setEnabled(mCurrent > 0);
		mNext.setEnabled(mCurrent < mWizard.mPages.size() - 1 && page.isPageComplete());
		mFinish.setEnabled(complete);
	}

	/** Lets the wizard finish; the window closes when it did. */
	protected void finishPressed()
	{
		if (mWizard.performFinish())
		{
			mFinished = true;
			close();
		}
	}

	private void close()
	{
		if (mWindow != null)
			mWindow.dispose();
	}

	/** Opens the wizard in a modal window; true when it was finished, false when cancelled. */
	public boolean open()
	{
		mFinished = false;
		mWindow = new JDialog((JDialog)null, mWizard.getWindowTitle(), true);
		mWindow.setContentPane(this);
		mWindow.pack();
		mWindow.setLocationRelativeTo(null);
		mWindow.setVisible(true);
		mWindow = null;
		return mFinished;
	}

	/** Shows the page alone in a wizard with the window title; true when it was finished. */
	public static boolean interact(WizardPage page, String title)
	{
		Wizard wizard = new Wizard()
		{
			public boolean performFinish()
			{
				return true;
			}
		};
		wizard.addPage(page);
		wizard.setWindowTitle(title);
		return new WizardDialog(wizard).open();
	}
}
