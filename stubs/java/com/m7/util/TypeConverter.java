// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

public class TypeConverter
{
	/** An Integer, Long or Double, whichever holds the text. */
	public static Number parseNumber(String s)
	{
		s = s.trim();
		try
		{
			long l = Long.parseLong(s);
			return l == (int)l ? (Number)Integer.valueOf((int)l) : (Number)Long.valueOf(l);
		}
		catch (NumberFormatException ex)
		{
			return Double.valueOf(s);
		}
	}

	public static Boolean getBoolean(String s)
	{
		return Boolean.valueOf(s.trim());
	}
}
