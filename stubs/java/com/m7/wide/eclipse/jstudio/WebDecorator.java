// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse.jstudio;

import org.eclipse.ui.PlatformUI;

/** The decorator marking web projects in the workbench's views, registered under this class's name. */
public class WebDecorator
{
	/** Decorates the views' resources anew, after projects became web projects or stopped being ones. */
	public static void refresh()
	{
		PlatformUI.getWorkbench().getDecoratorManager().update(WebDecorator.class.getName());
	}
}
