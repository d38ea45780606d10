/*
 * Single-choice project picker built on a list dialog. It lists the given projects with Java
 * element labels and keeps OK enabled only while exactly one row is selected.
 */
package com.m7.wide.jwebapp.project;

import java.util.List;

import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

public class ProjectSelectionDialog extends ListDialog {

    public ProjectSelectionDialog(Shell parentShell, List projects, String message) {
        super(parentShell);
        setInput(projects);
        setContentProvider(new ContentProvider(projects));
        setLabelProvider(new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT));
        setMessage(message);
    }


    protected Control createDialogArea(Composite container) {
        Control result= super.createDialogArea(container);

        // Re-evaluates OK on every selection change, so clearing the selection or selecting
        // several rows disables it.
        getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection sel=
                    (IStructuredSelection)getTableViewer().getSelection();
                getOkButton().setEnabled(sel != null && sel.size() == 1);
            }
        });

        return result;
    }

    /**
     * Sets OK's starting state from the initial selection, since no selection event has fired yet.
     * For example, one preselected project leaves OK enabled, while none leaves it disabled.
     */
    protected void constrainShellSize() {
        List initialSel= getInitialElementSelections();
        getOkButton().setEnabled(initialSel != null && initialSel.size() == 1);

        super.constrainShellSize();
    }

    /**
     * Returns the list given at construction whatever input the viewer passes, converting it to an
     * array each time elements are requested.
     */
    static class ContentProvider implements IStructuredContentProvider {
        private List fProjects;

        public ContentProvider(List projects) {
            fProjects= projects;
        }

        public Object[] getElements(Object inputElement) {
            return fProjects.toArray();
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

}
