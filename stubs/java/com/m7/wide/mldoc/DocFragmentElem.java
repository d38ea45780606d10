// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

/**
 * A group of elements to insert into a document.
 */
public class DocFragmentElem extends DocumentElement
{
	public DocFragmentElem(Document doc)
	{
		super(doc);
	}
}
