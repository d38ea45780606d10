// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Walks every element of a document in document order (depth first).
 */
public class ElementIterator implements Iterator<DocumentElement>
{
	private Document mDocument;
	private LinkedList<DocumentElement> mPending = new LinkedList<DocumentElement>();

	public ElementIterator(Document doc)
	{
		mDocument = doc;
		addChildren(doc.getRootElement());
	}

	public Document getDocument()
	{
		return mDocument;
	}

	public boolean hasNext()
	{
		return !mPending.isEmpty();
	}

	public DocumentElement next()
	{
		DocumentElement elem = mPending.removeFirst();
		addChildren(elem);
		return elem;
	}

	private void addChildren(DocumentElement elem)
	{
		for (int i = elem.getChildrenCount() - 1; i >= 0; i--)
			mPending.addFirst(elem.getChild(i));
	}
}
