// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.tagedit;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.TagAttribute;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** The field editing one attribute; its "value" property changes when the value is edited or set. */
public abstract class AttrEditor extends JPanel
{
	private TagAttribute mAttribute;

	protected AttrEditor(TagAttribute ta)
	{
		super(new BorderLayout());
		mAttribute = ta;
	}

	public TagAttribute getAttribute()
	{
		return mAttribute;
	}

	public abstract AttributeValue getValue();

	public abstract void setValue(AttributeValue value);
}
