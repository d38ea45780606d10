/*
 * Supplies the J2EE classpath container for Java projects. On initialization it picks a jar name
 * prefix from the web project's project.j2eeJar property, defaulting to j2ee-1.4, finds a matching
 * jar in the plugin bundle's lib folder, and installs a single-entry container built from it.
 * Update requests are accepted for every path and project and install the suggested container as
 * given. J2eeContainer wraps one jar file and reports a fixed container path.
 */
package com.m7.wide.jwebapp.eclipse;

import com.m7.wide.LogMgr;
import com.m7.wide.eclipse.jstudio.Plugin;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class J2eeContainerInitializer extends ClasspathContainerInitializer {

    /**
     * Returns the first jar in the bundle's /lib folder whose name starts with the prefix (prefix
     * j2ee-1.4 matches j2ee-1.4.jar) as a local file, or null when none is found or conversion
     * fails.
     */
    private static File getJ2EEJar(String filePrefix) {
        // try to find the specified jar in the bundle's lib folder
        Enumeration<URL> foundFiles = Platform.getBundle("com.m7.nitrox").
            findEntries("/lib", filePrefix + "*.jar", false);
        if (foundFiles != null && foundFiles.hasMoreElements()) {
            URL jarUrl = foundFiles.nextElement();
            try {
                // FileLocator.toFileURL turns the bundle entry URL into a file: URL, so the
                // returned File points at a file on disk.
                URL jarFileUrl = FileLocator.toFileURL(jarUrl);
                return new File(jarFileUrl.getFile());
            } catch (IOException e) {
                LogMgr.getUnhandledExceptionLogger().error("", e);
            }
        }
        return null;
    }

    public void initialize(IPath containerPath, IJavaProject project )
        throws CoreException {
        String pathString = containerPath.toString();
        // Only these two container ids are handled; any other path leaves the project's container
        // unset.
        if (pathString.equals("com.bea.wstudio.j2ee.container")
            || pathString.equals("J2ee.runtime.m7")) {

            IPath projPath = project.getProject().getLocation();
            WebProject webProj = ProjectManager.getProjectManager().
                getProject(new File(projPath.toOSString()));

            String jarPrefix;
            // Projects that ProjectManager does not know, and projects lacking the property, both
            // get the default prefix.
            if (webProj == null) {
                jarPrefix = "j2ee-1.4"; // use default
            } else {
                jarPrefix = webProj.getProperty(
                    "project.j2eeJar");
                if (jarPrefix == null) {
                    jarPrefix = "j2ee-1.4"; // use default
                }
            }
        File wideJ2EEjar = getJ2EEJar(jarPrefix);

        // When no jar matches, nothing is set and nothing is logged.
        if (wideJ2EEjar != null) {
            // update classpath container.
            updateContainer(wideJ2EEjar, project, containerPath);
            }
        }
    }

    void updateContainer(File wideJ2EEjar, IJavaProject project,
        IPath containerPath) {

        try {
            IClasspathContainer container =
                new J2eeContainer(wideJ2EEjar);
            // The null progress monitor means no progress reporting; a JavaModelException is
            // logged and not rethrown.
            JavaCore.setClasspathContainer(containerPath,
                new IJavaProject[] { project },
                new IClasspathContainer[] { container }, null);
        } catch (JavaModelException e) {
            LogMgr.getUnhandledExceptionLogger().error(
                "could not init j2ee container:", e);
        }
    }

    static class J2eeContainer implements IClasspathContainer {
        private File wideJ2EEjar;

        public J2eeContainer(File jarFile) {
            wideJ2EEjar = jarFile;
        }

        public IClasspathEntry[] getClasspathEntries() {
            IClasspathEntry entry = JavaCore.newLibraryEntry(new Path(
                wideJ2EEjar.toString()), null, null);
            return new IClasspathEntry[] { entry };
        }

        public String getDescription() {
            return Plugin.getResourceString("J2ee.Runtime") + " [" + wideJ2EEjar.getName() + ']';
        }

        public int getKind() {
            return IClasspathContainer.K_DEFAULT_SYSTEM;
        }

        public IPath getPath() {
            // The path is fixed no matter which of the two ids the container was requested under.
            return new Path("com.bea.wstudio.j2ee.container");
        }

        public String toString() {
            return getDescription();
        }

        public File getFile() {
            return wideJ2EEjar;
        }
    }

    public boolean canUpdateClasspathContainer(IPath containerPath, IJavaProject project) {
        return true;
    }

    public void requestClasspathContainerUpdate( IPath containerPath,
                                                 IJavaProject project,
                                                 IClasspathContainer containerSuggestion) throws CoreException {
        // The suggested container replaces the current one for this project without any check of
        // its contents.
        JavaCore.setClasspathContainer(containerPath, new IJavaProject[] {project}, new IClasspathContainer[] {containerSuggestion}, null);
    }

}
