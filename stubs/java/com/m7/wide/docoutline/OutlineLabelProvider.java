// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.docoutline;

/** Gives the labels of outline nodes; by default the node's own text. */
public class OutlineLabelProvider
{
	public String getText(OutlineNode node)
	{
		return node.toString();
	}
}
