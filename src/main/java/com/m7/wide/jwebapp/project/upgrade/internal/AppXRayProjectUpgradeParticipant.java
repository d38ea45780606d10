/*
 * Upgrades a faceted project that has the Beehive NetUI facet installed but lacks the AppXRay web
 * project nature, by enabling AppXRay on it. check picks out such projects, prepare records that
 * the project's .project file will be edited, and execute wraps the project as an IFacetedProject
 * and hands it to WebProjectAppXRayEnabler.
 */
package com.m7.wide.jwebapp.project.upgrade.internal;

import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.common.util.wtp.FacetedProjectMetadata;
import com.m7.wide.jwebapp.project.facet.WebProjectAppXRayEnabler;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class AppXRayProjectUpgradeParticipant extends AbstractProjectUpgradeParticipant
{
  public static final String BEEHIVE_NETUI_FACET_ID = "workshop.beehive.netui"; //$NON-NLS-1$

  private static final String APP_XRAY_NATURE = "com.m7.nitrox.webProjectNature"; //$NON-NLS-1$

  public AppXRayProjectUpgradeParticipant()
  {
  }

  public boolean check(IProject iproject)
    throws CoreException
  {
    // The nature test comes first, so a project that already has AppXRay is rejected before any
    // facet metadata is read; non-faceted projects are also rejected.
    if (!iproject.hasNature(APP_XRAY_NATURE) &&
        FacetedProjectMetadata.isFacetedProject(iproject))
    {
      FacetedProjectMetadata md = new FacetedProjectMetadata(iproject);

      for (FacetedProjectMetadata.InstalledFacet facet : md.getInstalledFacets())
      {
        // The first installed facet whose id matches is enough; a project with no matching facet
        // falls through to false.
        if (BEEHIVE_NETUI_FACET_ID.equals(facet.getFacetId()))
          return true;
      }
    }

    return false;
  }

  public void execute(IProject iproject, IProgressMonitor monitor)
    throws CoreException
  {
    IFacetedProject fproject = ProjectFacetsManager.create(iproject);

    WebProjectAppXRayEnabler.getInstance(true).enableAppXRay(fproject, monitor);
  }

  protected void prepare(IProject iproject, Set<IProjectUpgradeParticipant.Action> actions)
    throws CoreException
  {
    // Eclipse keeps project natures in .project, so that file is the only one declared as edited.
    actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, iproject.getFile(".project"))); //$NON-NLS-1$
  }
}
