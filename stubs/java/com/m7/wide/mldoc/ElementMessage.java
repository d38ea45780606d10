// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import com.m7.wide.FileMessage;

/**
 * A validation message about an element of a document.
 */
public class ElementMessage extends FileMessage
{
	/** Severities: a WANNABE_ERROR is reported below an error, though the element is likely wrong. */
	public static final int WANNABE_ERROR = 1, ERROR = 2;

	private DocumentElement mElement;
	private int mSeverity;

	public ElementMessage(DocumentElement elem, String message, int severity)
	{
		super(elem.getDocument().getDocumentUrl(), message);
		mElement = elem;
		mSeverity = severity;
	}

	public int getSeverity()
	{
		return mSeverity;
	}

	public DocumentElement getElement()
	{
		return mElement;
	}
}
