/*
 * Rebuilds the Workshop project file for a project that has the AppXRay nature but whose folder
 * ProjectManager does not accept as a valid project folder. execute picks a web content root from
 * the facet configuration, falls back to the legacy .m7project file, and then to "./". It maps
 * that root to the context path "/" under the project's name, and asks ProjectManager to create
 * the project in the project's location. prepare declares a CREATE action for
 * .settings/com.bea.workshop.project. Configuration and I/O failures are logged and rethrown as
 * CoreException.
 */
package com.m7.wide.jwebapp.project.upgrade.internal;

import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.m7.util.XmlUtil;
import com.m7.wide.ConfigException;
import com.m7.wide.LogMgr;
import com.m7.wide.eclipse.project.facet.FacetUtil;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.webapp.WebAppFolderMapper;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class StudioProjectUpgradeParticipant extends AbstractProjectUpgradeParticipant
{
  private static final String APP_XRAY_NATURE = "com.m7.nitrox.webProjectNature"; //$NON-NLS-1$

  public boolean check(IProject iproject)
    throws CoreException
  {
    // Without the nature the answer is always false; with it, a folder that ProjectManager already
    // accepts is left alone.
    if (iproject.hasNature(APP_XRAY_NATURE))
    {
      File projectFolder = iproject.getLocation().toFile();

      return !ProjectManager.getProjectManager().isValidProjectFolder(projectFolder);
    }
    else
      return false;
  }

  public void execute(IProject iproject, IProgressMonitor monitor)
    throws CoreException
  {
    // The facet content root wins over anything in the legacy file, which is read only when
    // FacetUtil returns null.
    String webRoot = FacetUtil.getContentRoot(iproject);

    if (webRoot == null)
      webRoot = readLegacyStudioFileWebRoot(iproject);

    // null, "" and "/" are all turned into "./"; for example a legacy root-path-uri of "/" becomes
    // "./".
    if (webRoot == null || webRoot.equals("/") || webRoot.length() == 0) //$NON-NLS-1$
      webRoot = "./"; //$NON-NLS-1$

    File prjFolder = iproject.getLocation().toFile();

    try
    {
      // Exactly one mapping is created: the project name, the chosen web root, and the context
      // path "/".
      WebAppFolderMapper.MappingInfo[] mappings = {
        new WebAppFolderMapper.MappingInfo(iproject.getName(), webRoot, "/") //$NON-NLS-1$
      };

      ProjectManager.getProjectManager().createProject(prjFolder, iproject.getName(), mappings,"com.m7.webapp.java", true, true, false); //$NON-NLS-1$
    }
    catch (ConfigException e)
    {
      // Both exception types are handled the same way: logged, then wrapped in an ERROR status
      // with code 1, so callers only ever see a CoreException.
      LogMgr.getUnhandledExceptionLogger().error("Unable to create project file during upgrade", e); //$NON-NLS-1$

      IStatus status = new Status(IStatus.ERROR, "org.eclipse.core.runtime", 1, //$NON-NLS-1$
        "Unable to create project file during upgrade", e); //$NON-NLS-1$

      throw new CoreException(status);
    }
    catch (IOException ioe)
    {
      LogMgr.getUnhandledExceptionLogger().error("Unable to create project file during upgrade", ioe); //$NON-NLS-1$

      IStatus status = new Status(IStatus.ERROR, "org.eclipse.core.runtime", 1, //$NON-NLS-1$
        "Unable to create project file during upgrade", ioe); //$NON-NLS-1$

      throw new CoreException(status);
    }
  }

  /**
   * Returns the text of the root-path-uri element in .m7project, or null when the file is missing,
   * cannot be read, or lacks exactly one web-app element with exactly one root-path-uri element
   * inside it.
   */
  private String readLegacyStudioFileWebRoot(IProject iproject)
  {
    IFile legacyProjectFile = iproject.getFile(".m7project"); //$NON-NLS-1$

    if (legacyProjectFile.exists())
    {
      try
      {
        Element legacyProjectElement =
          XmlUtil.parseWithoutDocType(legacyProjectFile.getLocation().toFile().toURL());
        NodeList legacyWebappNodes =
          legacyProjectElement.getElementsByTagName("web-app"); //$NON-NLS-1$
        // getElementsByTagName searches all descendants, so nested elements are counted too. Zero
        // or several web-app elements give null rather than a guessed choice.
        if (legacyWebappNodes == null || legacyWebappNodes.getLength() != 1)
        {
          return null;
        }
        Element legacyWebApp = (Element)legacyWebappNodes.item(0);
        NodeList legacyWebRoots =
          legacyWebApp.getElementsByTagName("root-path-uri"); //$NON-NLS-1$
        if (legacyWebRoots == null || legacyWebRoots.getLength() != 1 ||
            legacyWebRoots.item(0) == null)
        {
          return null;
        }
        // The text is returned as getTextContent gives it, without trimming, so execute's "/"
        // comparison sees any surrounding whitespace.
        return legacyWebRoots.item(0).getTextContent();
      }
      catch (IOException e)
      {
        return null;
      }
    }
    else
      return null;
  }

  protected void prepare(IProject iproject, Set<IProjectUpgradeParticipant.Action> actions)
    throws CoreException
  {
    // This is the file the upgrade declares it will create; no other action is added.
    actions
      .add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.CREATE, iproject.getFile(".settings/com.bea.workshop.project"))); //$NON-NLS-1$
  }
}
