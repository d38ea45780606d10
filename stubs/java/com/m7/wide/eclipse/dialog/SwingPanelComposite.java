// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse.dialog;

import javax.swing.JComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/** An SWT composite showing a Swing panel. */
public class SwingPanelComposite extends Composite
{
	public SwingPanelComposite(JComponent panel, Composite parent)
	{
		super(parent, SWT.EMBEDDED);
		SWT_AWT.new_Frame(this).add(panel);
	}
}
