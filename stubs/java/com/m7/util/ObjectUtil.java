// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

public class ObjectUtil
{
	public static boolean equalObjects(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** The name after the last '.' ("com.x.Foo" gives "Foo"). */
	public static String getClassName(String qualifiedName)
	{
		return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
	}

	/** The name before the last '.', or null when there is none ("com.x.*" gives "com.x"). */
	public static String getPackageName(String qualifiedName)
	{
		int dot = qualifiedName.lastIndexOf('.');
		return dot < 0 ? null : qualifiedName.substring(0, dot);
	}
}
