// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse.jstudio;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** The host's plug-in in the workbench, with its resource strings (PluginResources.properties beside it). */
public class Plugin extends AbstractUIPlugin
{
	private static Plugin sPlugin;

	/** The workbench makes the one instance when it starts the plug-in. */
	public Plugin()
	{
		sPlugin = this;
	}

	public static Plugin getDefault()
	{
		return sPlugin;
	}

	public static IWorkspace getWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}

	public static String getResourceString(String key)
	{
		return ResourceBundle.getBundle(Plugin.class.getName() + "Resources").getString(key);
	}
}
