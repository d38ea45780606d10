/*
 * Enables the feature while the new-web-project wizard finishes, coordinating through static
 * fields on FacetUtil. preFinish clears the shared wizard project and marks the wizard as new. The
 * enable step adds a J2EE classpath container when the project has no target runtime and takes the
 * web project from that shared field or looks it up. It then notifies the host and each plugin of
 * the first web app, starts listening, runs a blocking clean build and touches the facet metadata
 * so the facet listeners fire. postFinish tells the tag-library handler that the configuration
 * changed and resets the shared fields, so the three calls are meant to run in the order
 * preFinish, enable, postFinish.
 */
package com.m7.wide.jwebapp.project.facet;

import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.eclipse.EclipseHostProjectMgr;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.project.facet.FacetUtil;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPlugin;
import com.m7.wide.webapp.WebAppTagLibHandler;

import java.util.Collections;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jst.common.project.facet.core.ClasspathHelper;
import org.eclipse.jst.j2ee.web.project.facet.WebFacetUtils;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;

public class NewWebProjectAppXRayEnabler extends WebProjectAppXRayEnabler {
  
  /**
   * This is a project-relative path; the file is touched after the build so that the faceted
   * project reloads it.
   */
  private static final String FACETS_METADATA_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

  @Override
  public void preFinish() {
    // Clears any project left from an earlier wizard run, so the enable step falls back to a
    // lookup unless the field is set again.
    FacetUtil.NewWebProjectWizard_webProject = null;
    FacetUtil.NewWebProjectWizard_New = true;
  }

  /* 
   * web project is being created ...
   */
  @Override
  protected void internalEnableAppXRay(IFacetedProject facetedProject, IProgressMonitor monitor) throws CoreException {
    
	  IProject project = facetedProject.getProject();
    
    addJ2EEClassPathEntry(facetedProject);
    
    // The shared field may be filled during the wizard; when it is null, the web project is found
    // from the Eclipse project instead.
    WebProject webProject = FacetUtil.NewWebProjectWizard_webProject;
    if(webProject == null) {
      webProject = FacetUtil.getWebProject(project);
    }
    
    if (isRefreshView()) {
      EclipseHostProjectMgr hostPMgr = (EclipseHostProjectMgr) WideEnv.getEnv().getHostProjectMgr();
      hostPMgr.notifyNewProjectOpen(project);
    }
    
    // Only the plugins of the first web app, index 0, are told that the configuration changed.
    WebAppPlugin[] plugins = webProject.getWebApp(0).getPlugins();
    for (int i = 0; i < plugins.length; i++) {
        plugins[i].configurationChanged();
    }
    
    // Listening starts before the clean build, which takes 99 ticks of the caller's monitor and
    // returns once it completes.
    webProject.startListening();

    // start  and wait for the rebuild.
    project.build(IncrementalProjectBuilder.CLEAN_BUILD, "com.m7.nitrox.nitroxbuilder",
                  null ,
                  new SubProgressMonitor(monitor, 99));

    
    /*
     * Touch the facets metadata file so that refresh() sees it as changed,
     * reloads it and notifies the registered facet listeners.
     */
    if (facetedProject instanceof FacetedProject) {
      File re = (File) project.getFile(FACETS_METADATA_FILE);
      if (re != null) {
        re.touch(null);
      }
      FacetedProject fproject = (FacetedProject)facetedProject;
      fproject.refresh();
    }
  }
  
  private void addJ2EEClassPathEntry(IFacetedProject facetedProject) {
    // The installed web facet version is read here because the classpath entry is registered under
    // that facet version.
    IProjectFacetVersion fv = facetedProject.getInstalledVersion(WebFacetUtils.WEB_FACET);
    IProject project = facetedProject.getProject();
    IJavaProject jProject = Util.getJavaProject(project);
    // Projects with no Java project skip the classpath step entirely.
    if (jProject == null) {
      return;
    }
    
    try {
      if (facetedProject.getPrimaryRuntime() == null) {
        // Without a target runtime the J2EE classpath container is not added, so add it here.
        IClasspathEntry j2eeEntry = JavaCore.newContainerEntry(new Path("com.bea.wstudio.j2ee.container"));       
        // Adds a single container entry under the installed web facet version.
        ClasspathHelper.addClasspathEntries(project, fv, Collections.singletonList(j2eeEntry));
      }
    } catch (JavaModelException e) {
      // Classpath failures are logged only, and enabling continues without the container entry.
      LogMgr.getUnhandledExceptionLogger().error("addJ2EEClassPathEntry", e);
    } catch (CoreException e) {
      LogMgr.getUnhandledExceptionLogger().error("addJ2EEClassPathEntry", e);
    }
  }


  @Override
  public void postFinish() {
    // When the wizard never set a web project, only the shared fields are reset.
    WebProject wProject = FacetUtil.NewWebProjectWizard_webProject;
    if (wProject != null) {
      // Holds the web project's monitor while reading its first app and notifying, excluding other
      // code that synchronizes on the same object.
      synchronized (wProject) {
        WebApp app = wProject.getWebApp(0);
        if (app instanceof JavaWebApp) {
          JavaWebApp jApp = (JavaWebApp) app;
          WebAppTagLibHandler tlHandler = jApp.getTagLibHandler();
          
          if (tlHandler != null) {
            tlHandler.pluginConfigurationChanged();
          }
        }
      }
    }
    
    // Reset after use, so later enables do not reuse this wizard's project and the new-project
    // flag reads false.
    FacetUtil.NewWebProjectWizard_webProject = null;
    FacetUtil.NewWebProjectWizard_New = false;
  }
}
