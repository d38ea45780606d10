// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

/** A project or plug-in configuration that cannot be read or made. */
public class ConfigException extends Exception
{
	public ConfigException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
