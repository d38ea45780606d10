// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

import com.m7.wide.eclipse.EclipseHostProjectMgr;
import com.m7.wide.webapp.WebApp;

import javax.swing.JOptionPane;

import org.eclipse.core.runtime.Platform;

/** The host environment: its project manager, dialogs and busy indicator. */
public class WideEnv
{
	/** The host's common dialogs. */
	public static class DialogManager
	{
		/** Asks for a class name, starting from initialType; null when cancelled. */
		public String chooseType(WebApp webApp, String initialType, String title, int flags)
		{
			return JOptionPane.showInputDialog(null, title, initialType);
		}
	}

	private static final WideEnv sEnv = new WideEnv();

	/** Inside a running workbench, the workbench's project view. */
	private final HostProjectMgr mHostProjectMgr = Platform.isRunning() ? new EclipseHostProjectMgr() : new HostProjectMgr();
	private final DialogManager mDialogManager = new DialogManager();

	public static WideEnv getEnv()
	{
		return sEnv;
	}

	public HostProjectMgr getHostProjectMgr()
	{
		return mHostProjectMgr;
	}

	public DialogManager getDialogManager()
	{
		return mDialogManager;
	}

	/** Runs the task while the host shows it is busy. */
	public void runBusy(Runnable task)
	{
		task.run();
	}
}
