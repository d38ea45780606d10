// Stand-in for the host's common framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.upgrade;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public abstract class AbstractProjectUpgradeParticipant implements IProjectUpgradeParticipant
{
	/** The file changes the step declares for the project, which the upgrade shows before doing it. */
	public Set<IProjectUpgradeParticipant.Action> getActions(IProject project) throws CoreException
	{
		Set<IProjectUpgradeParticipant.Action> actions = new LinkedHashSet<IProjectUpgradeParticipant.Action>();
		prepare(project, actions);
		return actions;
	}

	protected abstract void prepare(IProject project, Set<IProjectUpgradeParticipant.Action> actions) throws CoreException;
}
