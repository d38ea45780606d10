/*
 * Lets the user turn a Java project that the project manager does not yet know into a managed web
 * project. selectionChanged enables the action for one such accessible project and remembers it.
 * run passes that project to manageAsWebApp, which can also be called directly. That method
 * follows a fixed sequence: pick a project from the candidate list, reject projects with
 * conflicting facets, ask for folder mappings, convert through a DynamicWebProjectConfigurator,
 * then start the new web project listening and run a clean build of one builder. Cancelling any
 * step or a failed conversion returns false.
 */
package com.m7.wide.jwebapp.project;

import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.LogMgr;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.eclipse.jstudio.Plugin;
import com.m7.wide.eclipse.jstudio.WebDecorator;
import com.m7.wide.eclipse.project.facet.FacetUtil;
import com.m7.wide.jstudio.project.FolderMappingsPage;
import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.resources.ResourceKeys;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebAppFolderMapper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This action delegate lets the user turn an existing Java project into an
 * Xray web app.
 */
public class MiniManageAsWebProjectActionDelegate
implements IObjectActionDelegate {
    /**
     * Set by selectionChanged; null when the current selection does not qualify.
     */
    private IProject selectedProject;


    /**
     * do nothing
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // do nothing
    }


    public void run(IAction action) {
        manageAsWebApp(selectedProject);
    }


    /**
     * The given project is only a preselection in the dialog; the project actually converted is
     * the one the user picks. Returns true only when conversion succeeded, because failures of the
     * follow-up build are only logged.
     */
    public static boolean manageAsWebApp(IProject selectedProject) {
        Shell shell = Plugin.getDefault().getWorkbench()
        .getActiveWorkbenchWindow().getShell();

        ProjectSelectionDialog dialog = new ProjectSelectionDialog(shell,
            getCandidatesProjects(),
            JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
            "enablexray.select"));
        if (selectedProject != null) {
            dialog.setInitialSelections(new IProject[] {selectedProject});
        }

        dialog.setTitle(JWebappResourceUtil.getInstance().getMessage(
            ResourceKeys.baseName(), "enablexray"));
        // Cancelling, or a result that is not exactly one project, ends the flow without changes.
        if (dialog.open() != Window.OK || dialog.getResult().length != 1) {
            return false;
        }

        selectedProject = (IProject)dialog.getResult()[0];
        if (!couldAddAppXRay(selectedProject)) return false;

        WebAppFolderMapper.MappingInfo[] mappings = getMappings(selectedProject);
        if (mappings == null) return false;

        Shell activeShell = Plugin.getDefault().getWorkbench()
        .getActiveWorkbenchWindow().getShell();
        DynamicWebProjectConfigurator config =
            new DynamicWebProjectConfigurator();
        // Only location, name and mappings are set here, so the configurator's context root falls
        // back to "/".
        config.setProject(selectedProject.getProject());
        config.setFolderMappings(mappings);

        boolean result = false;
        try {
            ProgressMonitorDialog monitorDlg = new ProgressMonitorDialog(
                activeShell);
            String taskname = JWebappResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "convert.progress.title");
            result = DynamicWebProjectConverter.convert(config, monitorDlg,
                taskname);
            // After a successful conversion the web project is looked up by its folder and starts
            // listening before the clean build runs.
            if (result) {
                WebProject w = ProjectManager.getProjectManager().getProject(
                    selectedProject.getLocation().toFile());
                monitorDlg = new ProgressMonitorDialog(activeShell);
                w.startListening();

                final IProject p = selectedProject;
                // Runs forked and cancelable, with the build given 99 ticks of the monitor. Any
                // exception from the build is logged so it does not change the returned result.
                monitorDlg.run(true, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                        try {
                        p.build(IncrementalProjectBuilder.CLEAN_BUILD,
                            "com.m7.nitrox.nitroxbuilder", null,
                            new SubProgressMonitor(monitor, 99));
                        } catch (Throwable t) {
                            LogMgr.getUnhandledExceptionLogger().error(t);
                        }
                    }
                });
            }
        } catch (CoreException e) {
            // A CoreException from conversion is shown together with its status in an error
            // dialog.
            String error = JWebappResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "convert.error.msg");
            String title = JWebappResourceUtil.getInstance().getMessage(
            ResourceKeys.baseName(), "convert.error.title");
            ErrorDialog.openError(activeShell, title, error, e.getStatus(),
                IStatus.ERROR);
            return false;
        } catch (Throwable t) {
            // Any other failure, including one from the progress dialogs, is only logged.
            LogMgr.getUnhandledExceptionLogger().error(t);
            return false;
        }

        // Decorations are refreshed whenever no exception escaped, whether or not conversion
        // succeeded.
        WebDecorator.refresh();
        return result;
    }


    /**
     * Candidates are workspace projects with the Java nature whose folder the project manager does
     * not already know, kept in workspace order.
     */
    private static List getCandidatesProjects() {
        ArrayList list = new ArrayList();

        IProject[] projects = Plugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < projects.length; i++) {
            IProject project = projects[i];

            if (ProjectManager.getProjectManager().getProject(
                project.getLocation().toFile()) != null)
            {
                continue;
            }
            if (isJavaProject(project)) {
                list.add(project);
            }
        }

        return list;
    }


    /**
     * Seeds the page with the project's folder and name; returns null when the user cancels the
     * wizard.
     */
    private static WebAppFolderMapper.MappingInfo[] getMappings(IProject selectedProject) {
        FolderMappingsPage mappingsPage = new FolderMappingsPage();
        mappingsPage.setInitialMappingsInfo(selectedProject.getLocation().toFile(),
            selectedProject.getName());

        if (!WizardDialog.interact(mappingsPage,
            JWebappResourceUtil.getInstance().getMessage(
            ResourceKeys.baseName(), "enablexray.mappingsWindowTitle")))
        {
            return null;
        }

        return mappingsPage.getMappings();
    }


    /**
     * A single IJavaProject is taken directly; a single plain IProject is accepted only if it has
     * the Java nature. The action is enabled only when that project is accessible and not yet
     * managed. selectedProject stays set even if the action ends up disabled for that reason.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        boolean enable = false;

        selectedProject = null;

        if (selection != null && selection instanceof IStructuredSelection) {
            IStructuredSelection structSelection =
                (IStructuredSelection)selection;

            if (structSelection.size() == 1
            && structSelection.getFirstElement() instanceof IJavaProject)
            {
                IJavaProject javaProject =
                    (IJavaProject)structSelection.getFirstElement();
                selectedProject = javaProject.getProject();
            }

            if (structSelection.size() == 1
            && structSelection.getFirstElement() instanceof IProject
            && selectedProject == null)
            {
                selectedProject =
                    (IProject)structSelection.getFirstElement();
                if (!isJavaProject(selectedProject)) {
                    selectedProject = null;
                }
            }

            if (selectedProject != null
            && selectedProject.isAccessible()) {
                File projectFolder =
                    selectedProject.getLocation().toFile();

                if (ProjectManager.getProjectManager().getProject(projectFolder) == null) {
                    enable = true;
                }
            }
        }

        action.setEnabled(enable);
    }


    private static boolean isJavaProject(IProject prj) {
        try {
            // A CoreException from the nature check counts as not a Java project.
            return prj.hasNature("org.eclipse.jdt.core.javanature");
        } catch (CoreException e) {
            return false;
        }
    }


    /**
     * Checks the facets in a fixed order, so the first one installed chooses the message. For
     * example, a project with both ejb and utility facets gets the ejb error.
     */
    private static boolean couldAddAppXRay(IProject project) {
        String errorKey = null;

        // determine whether project already has an unorthodox facet
        if (FacetUtil.isFacetInstalled(project, "jst.ejb")) {
            errorKey = "enablexray.error.ejb";
        } else if (FacetUtil.isFacetInstalled(project, "jst.utility")) {
            errorKey = "enablexray.error.utility";
        } else if (FacetUtil.isFacetInstalled(project, "jst.appclient")) {
            errorKey = "enablexray.error.appclient";
        } else if (FacetUtil.isFacetInstalled(project, "jst.connector")) {
            errorKey = "enablexray.error.connector";
        }
        if (errorKey != null) {
            MessageDialog.showError(
                JWebappResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), errorKey));
            return false;
        }
        return true;
    }
}
