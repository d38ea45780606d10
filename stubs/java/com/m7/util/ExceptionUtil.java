// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

public class ExceptionUtil
{
	/** The exception's message, or its class name when it has none. */
	public static String getExceptionMessage(Throwable t)
	{
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}

	/** The innermost cause of a chain of wrapping exceptions. */
	public static Throwable getRealException(Throwable t)
	{
		while (t.getCause() != null && t.getCause() != t)
			t = t.getCause();
		return t;
	}
}
