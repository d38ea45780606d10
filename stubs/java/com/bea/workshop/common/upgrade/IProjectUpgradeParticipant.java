// Stand-in for the host's common framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.upgrade;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** One step of upgrading projects: whether a project needs it, and doing it. */
public interface IProjectUpgradeParticipant
{
	/** A change the step will make to a file, declared before it is made. */
	class Action
	{
		public enum Type
		{
			CREATE, EDIT
		}

		private final Type mType;
		private final IFile mFile;

		public Action(Type type, IFile file)
		{
			mType = type;
			mFile = file;
		}

		public Type getType()
		{
			return mType;
		}

		public IFile getFile()
		{
			return mFile;
		}
	}

	boolean check(IProject project) throws CoreException;

	void execute(IProject project, IProgressMonitor monitor) throws CoreException;
}
