// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TypeUtil
{
	private static final List<String> PRIMITIVES = Arrays.asList("boolean", "byte", "char", "short", "int", "long", "float", "double", "void");
	/** JNI codes of the primitives, in the order of PRIMITIVES. */
	private static final String CODES = "ZBCSIJFDV";

	public static boolean isPrimitive(String typeName)
	{
		return PRIMITIVES.contains(typeName);
	}

	/** A simple name of a java.lang class gets its package ("String" gives "java.lang.String"). */
	public static String qualify(String typeName)
	{
		if (typeName.indexOf('.') >= 0 || isPrimitive(typeName))
			return typeName;
		try
		{
			return Class.forName("java.lang." + typeName, false, TypeUtil.class.getClassLoader()).getName();
		}
		catch (ClassNotFoundException ex)
		{
			return typeName;
		}
	}

	/** "String[]" gives "[Ljava.lang.String;", "int[][]" gives "[[I"; other names are unchanged. */
	public static String signatureToJniName(String typeName)
	{
		if (!typeName.endsWith("[]"))
			return typeName;
		String prefix = "";
		while (typeName.endsWith("[]"))
		{
			prefix += "[";
			typeName = typeName.substring(0, typeName.length() - 2).trim();
		}
		int p = PRIMITIVES.indexOf(typeName);
		return prefix + (p >= 0 ? String.valueOf(CODES.charAt(p)) : "L" + qualify(typeName) + ";");
	}

	/** "[Ljava.lang.String;" gives "java.lang.String[]", "[I" gives "int[]"; other names are unchanged. */
	public static String jniToSignatureName(String jniName)
	{
		int dims = 0;
		while (dims < jniName.length() && jniName.charAt(dims) == '[')
			dims++;
		if (dims == 0)
			return jniName;
		String component = jniName.substring(dims);
		component = component.charAt(0) == 'L' ? component.substring(1, component.length() - 1) : PRIMITIVES.get(CODES.indexOf(component.charAt(0)));
		StringBuilder buf = new StringBuilder(component);
		for (int i = 0; i < dims; i++)
			buf.append("[]");
		return buf.toString();
	}

	/** Arrays, iterables, iterators, enumerations and maps hold elements one can go through. */
	public static boolean isEnumerableClass(Class<?> c)
	{
		return c.isArray() || Iterable.class.isAssignableFrom(c) || Iterator.class.isAssignableFrom(c)
			|| Enumeration.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c);
	}
}
