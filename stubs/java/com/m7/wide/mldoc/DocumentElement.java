// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import com.m7.wide.project.artifact.collectors.IArtifactCollectionMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a document's element tree.
 */
public class DocumentElement
{
	private Document mDocument;
	private DocumentElement mParent;
	private List<DocumentElement> mChildren = new ArrayList<DocumentElement>();

	public DocumentElement(Document doc)
	{
		mDocument = doc;
	}

	public Document getDocument()
	{
		return mDocument;
	}

	public DocumentElement getParent()
	{
		return mParent;
	}

	public int getChildrenCount()
	{
		return mChildren.size();
	}

	public DocumentElement getChild(int index)
	{
		return mChildren.get(index);
	}

	/** Moves child here, before the given child or at the end when before is null. */
	public void insertChild(DocumentElement child, DocumentElement before)
	{
		if (child.mParent != null)
			child.mParent.removeChild(child);
		mChildren.add(before == null ? mChildren.size() : mChildren.indexOf(before), child);
		child.mParent = this;
	}

	public void removeChild(DocumentElement child)
	{
		mChildren.remove(child);
		child.mParent = null;
	}

	/** True when this element is part of its document's element tree. */
	public boolean isAdopted()
	{
		DocumentElement top = this;
		while (top.mParent != null)
			top = top.mParent;
		return top == mDocument.getRootElement();
	}

	/** Adds this element's own error messages to errors. */
	public void validate(List errors)
	{
	}

	/** Hands this element's own artifacts to mgr. */
	public void collectArtifacts(IArtifactCollectionMgr mgr)
	{
	}

	public ElementMessage createErrorMessage(String message, int severity)
	{
		return new ElementMessage(this, message, severity);
	}
}
