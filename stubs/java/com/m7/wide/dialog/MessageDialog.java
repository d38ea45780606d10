// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.dialog;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/** The host's message boxes. */
public class MessageDialog
{
	/** Shows the error in a message box; without a screen, prints it to the error stream. */
	public static void showError(String message)
	{
		if (GraphicsEnvironment.isHeadless())
			System.err.println("Error: " + message);
		else
			JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
