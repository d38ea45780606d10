/*
 * Enables the feature on a project that already exists. It maps the project's web content root to
 * context root "/", creates the web project through ProjectManager, starts it listening and runs a
 * clean build with the builder. After that it adds the web project nature and, if the refresh flag
 * is set, switches the explorer view to the project. A failure while creating or building is
 * logged and rethrown as a CoreException, which skips the nature and refresh steps. The finish
 * hooks do nothing.
 */
package com.m7.wide.jwebapp.project.facet;

import com.bea.workshop.common.util.ProgressMonitorUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.eclipse.Util;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebAppFolderMapper;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;

public final class ExistingWebProjectAppXRayEnabler extends WebProjectAppXRayEnabler {

  @Override
  protected void internalEnableAppXRay(IFacetedProject facetedProject, IProgressMonitor monitor) throws CoreException {
    // The 109 ticks are 99 for the build submonitor plus 10 for adding the nature.
    int nTicks = 109;
    ProgressMonitorUtil.beginTask(monitor, nTicks);
    try {
      
      /* 
       * web project is being enabled for editor mappings
       */
      IProject project = facetedProject.getProject();

      // When the content root folder is the project itself, its project-relative path is empty;
      // that case and "/" become "./" so the mapping stays relative to the project folder.
      String webRoot = getContentRoot(project);
      if (webRoot.equals("/") || webRoot.length() == 0) {
        webRoot = "./";
      }
      
      // TODO: make sure that proj.getLocation() is not null
      File prjFolder = project.getLocation().toFile();
      
      // Every exception in this block, runtime ones included, is logged and rethrown as a
      // CoreException with ERROR status, so callers see a single failure type.
      try {
        //
        // Initialize web/project structure
        //
        // Map the project's content root to the context root "/".
        WebAppFolderMapper.MappingInfo[] mappingInfo = new WebAppFolderMapper.MappingInfo[] {
          new WebAppFolderMapper.MappingInfo(project.getName(), webRoot, "/")
        };

        ProjectManager projMgr = ProjectManager.getProjectManager();
        WebProject wProject = projMgr.createProject(
          prjFolder, project.getName(), mappingInfo,
          "com.m7.webapp.java",
          true, true, false, true
        );

        wProject.startListening();
        //
        // build the project right after createProject()
        //
        // apply builder on this project
        project.build(IncrementalProjectBuilder.CLEAN_BUILD, "com.m7.nitrox.nitroxbuilder", null, ProgressMonitorUtil.submon(monitor, 99));

      } catch (Exception e) {
        LogMgr.getUnhandledExceptionLogger().error("error creating project", e);
        IStatus status = new Status(IStatus.ERROR, "org.eclipse.core.runtime", 1, "error creating project", e);
        throw new CoreException(status);
      }
      
      //
      // Try to add Java Web nature
      //
      Util.addWebProjectNature(project, ProgressMonitorUtil.submon(monitor, 10));
      
      // The refresh flag defaults to true in the base class.
      if (isRefreshView()) {
        refreshAppXplorerView(project);
      }
    } finally {
      // Runs even when project creation fails, so the monitor is always closed.
      ProgressMonitorUtil.done(monitor);
    }
  }
  
  private static final String getContentRoot(IProject project) {
    IVirtualComponent c = ComponentCore.createComponent(project);
    IPath root = c.getRootFolder().getUnderlyingResource().getProjectRelativePath();
    return root.toString();
  }
  
  private static final void launchAppXRayBuild(IProject project, IProgressMonitor monitor) throws CoreException {
    project.build(IncrementalProjectBuilder.CLEAN_BUILD, "com.m7.nitrox.nitroxbuilder", null, monitor);
  }
  
  private static final void refreshAppXplorerView(IProject project) {
    ProjectManager projectMgr = ProjectManager.getProjectManager();
    // The view is switched using the project's file-system location, the same folder that was
    // passed to createProject.
    projectMgr.notifySwitchToWebProject(project.getLocation().toFile());
  }

  @Override
  public void postFinish() {
  }

  @Override
  public void preFinish() {
  }
}
