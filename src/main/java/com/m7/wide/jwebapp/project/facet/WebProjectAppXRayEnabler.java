package com.m7.wide.jwebapp.project.facet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;

public abstract class WebProjectAppXRayEnabler {
  /**
   * This flag is static, so it affects every enabler in the JVM until it is reset.
   */
  private static boolean ignoreEnablerRequest = false;
  private boolean refresh = true;
	
  public static WebProjectAppXRayEnabler getInstance(boolean isExistingProject) {
    // true gives the enabler for an existing project; false gives the one for a newly created
    // project.
    return isExistingProject ? new ExistingWebProjectAppXRayEnabler() : new NewWebProjectAppXRayEnabler(); 
  }
  
  public static void setIgnoreEnablerRequest(boolean ignore) {
    ignoreEnablerRequest = ignore;
  }
  
  public static boolean isIgnoreEnablerRequest() {
    return ignoreEnablerRequest;
  }

	public void setRefreshView(boolean refresh) {
		this.refresh = refresh;
	}
	
	public boolean isRefreshView() {
		return this.refresh;
	}
	
	/**
	 * Enables AppXRay support on the given faceted project, unless enabler
	 * requests are currently being ignored.
	 * 
	 * @param facetedProject project to enable with AppXRay support.
	 * @param monitor progress monitor.
	 */
	public final void enableAppXRay(IFacetedProject facetedProject, IProgressMonitor monitor) throws CoreException {
	  // While requests are ignored, nothing is done and the monitor is never touched.
	  if (!ignoreEnablerRequest) {
	    internalEnableAppXRay(facetedProject, monitor);
	  }
	}

	/**
   * No operation in ExistingWebProjectAppXRayEnabler.
   */
  public abstract void preFinish();

  /**
   * No operation in ExistingWebProjectAppXRayEnabler.
   */
  public abstract void postFinish();
	
  protected abstract void internalEnableAppXRay(IFacetedProject facetedProject, IProgressMonitor monitor) throws CoreException;
}
