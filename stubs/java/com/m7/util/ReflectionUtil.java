// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.lang.reflect.Method;

public class ReflectionUtil
{
	/** The public method of the class loaded through the loader; null parmTypes means none. */
	public static Method findMethod(ClassLoader loader, String className, String methodName, Class<?>[] parmTypes)
		throws ClassNotFoundException, NoSuchMethodException
	{
		return Class.forName(className, false, loader).getMethod(methodName, parmTypes);
	}
}
