// Stand-in for the host's common framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/** Progress monitor steps that accept a null monitor. */
public class ProgressMonitorUtil
{
	public static void beginTask(IProgressMonitor monitor, int ticks)
	{
		if (monitor != null)
			monitor.beginTask("", ticks);
	}

	/** A monitor for a part of the task worth the ticks. */
	public static IProgressMonitor submon(IProgressMonitor monitor, int ticks)
	{
		return monitor == null ? new NullProgressMonitor() : new SubProgressMonitor(monitor, ticks);
	}

	public static void done(IProgressMonitor monitor)
	{
		if (monitor != null)
			monitor.done();
	}
}
