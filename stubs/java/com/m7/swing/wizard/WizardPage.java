// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.swing.wizard;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/** A page of a wizard: a panel with a name, title, description, error and completeness. */
public abstract class WizardPage extends JPanel
{
	public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(10, 10, 10, 10);

	Wizard mWizard;
	private String mTitle;
	private String mDescription;
	private String mError;
	private boolean mPageComplete = true;

	public WizardPage(String name)
	{
		setName(name);
	}

	/** Builds the page's controls; the dialog calls it once, when it builds its pages. */
	protected abstract void createContents();

	public Wizard getWizard()
	{
		return mWizard;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
		changed();
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String description)
	{
		mDescription = description;
		changed();
	}

	/** The error shown instead of the description; null when there is none. */
	public String getError()
	{
		return mError;
	}

	public void setError(String error)
	{
		mError = error;
		changed();
	}

	public boolean isPageComplete()
	{
		return mPageComplete;
	}

	public void setPageComplete(boolean complete)
	{
		mPageComplete = complete;
		changed();
	}

	private void changed()
	{
		if (mWizard != null && mWizard.mDialog != null)
			mWizard.mDialog.pageChanged();
	}
}
