// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StringUtil
{
	/** Replaces every occurrence of from. */
	public static String strReplace(String s, String from, String to)
	{
		return s.replace(from, to);
	}

	public static String strReplaceAll(String s, String from, String to)
	{
		return strReplace(s, from, to);
	}

	/** Replaces the len characters at start with the text. */
	public static String strReplace(String s, int start, int len, String text)
	{
		return s.substring(0, start) + text + s.substring(start + len);
	}

	/** The parts between the separators, as a modifiable list; null for a null string. */
	public static List<String> strToList(String s, char sep)
	{
		if (s == null)
			return null;
		List<String> list = new ArrayList<String>();
		if (s.length() > 0)
			list.addAll(Arrays.asList(s.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1)));
		return list;
	}

	public static String listToStr(List<?> list, char sep)
	{
		StringBuilder buf = new StringBuilder();
		for (Object o : list)
			buf.append(buf.length() == 0 ? "" : String.valueOf(sep)).append(o);
		return buf.toString();
	}

	public static boolean startsWithAny(String s, Collection<?> prefixes)
	{
		for (Object prefix : prefixes)
			if (s.startsWith((String)prefix))
				return true;
		return false;
	}
}
