package com.m7.wide.jwebapp.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface of an object that is invoked in the context of
 * JWebAppBuilder.buildModule().
 */
public interface ISubJavaBuilder {

    /**
     * Invoked at the very beginning of an incremental Java build.
     */
    void preBuild(IProject project, IResourceDelta delta,
        IProgressMonitor monitor) throws CoreException ;

    /**
     * Invoked at the very end of an incremental Java build.
     */
    void postBuild(IProject project, IResourceDelta delta,
        IProgressMonitor monitor) throws CoreException ;
}
