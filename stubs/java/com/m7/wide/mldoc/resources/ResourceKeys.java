// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc.resources;

public class ResourceKeys
{
	public static String baseName()
	{
		return "com.m7.wide.mldoc.resources.resources";
	}
}
