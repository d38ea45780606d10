// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.swing.wizard;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/** The pages of a wizard, its window title and what finishing does. */
public abstract class Wizard
{
	List<WizardPage> mPages = new ArrayList<WizardPage>();
	WizardDialog mDialog;
	private String mWindowTitle;

	public void addPage(WizardPage page)
	{
		page.mWizard = this;
		mPages.add(page);
	}

	/** The page added under that name, or null. */
	public WizardPage getPage(String name)
	{
		for (WizardPage page : mPages)
			if (page.getName().equals(name))
				return page;
		return null;
	}

	public void setWindowTitle(String title)
	{
		mWindowTitle = title;
	}

	public String getWindowTitle()
	{
		return mWindowTitle;
	}

	/** The dialog showing this wizard, once one is made. */
	public WizardDialog getWizardDialog()
	{
		return mDialog;
	}

	/** Size of the page area; null lets the pages decide. */
	public Dimension getPreferredPageDimension()
	{
		return null;
	}

	/** Does the wizard's work; true closes the dialog. */
	public abstract boolean performFinish();
}
