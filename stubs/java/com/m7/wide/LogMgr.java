// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogMgr
{
	public static Log getLog(String name)
	{
		return LogFactory.getLog(name);
	}

	public static Log getUnhandledExceptionLogger()
	{
		return getLog("unhandled");
	}
}
