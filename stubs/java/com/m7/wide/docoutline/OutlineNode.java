// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.docoutline;

import com.m7.wide.mldoc.DocumentElement;

import javax.swing.tree.DefaultMutableTreeNode;

/** A node of a document's outline, standing for an element. */
public class OutlineNode extends DefaultMutableTreeNode
{
	private String mText;

	/** text: the node's own label; null labels it by the element. */
	public OutlineNode(DocumentElement elem, String text)
	{
		super(elem);
		mText = text;
	}

	public DocumentElement getElement()
	{
		return (DocumentElement)getUserObject();
	}

	public String toString()
	{
		return mText != null ? mText : String.valueOf(getUserObject());
	}
}
