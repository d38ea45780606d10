// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** Gives a web app's localized messages; the web app's plug-in supplies its subclass. */
public class ResourceUtil
{
	public String getMessage(String baseName, String key)
	{
		return ResourceBundle.getBundle(baseName).getString(key);
	}

	/** The text of the key, as the two-argument form gives it, with the arguments put in its {n} places. */
	public String getMessage(String baseName, String key, Object... args)
	{
		return MessageFormat.format(getMessage(baseName, key), args);
	}
}
