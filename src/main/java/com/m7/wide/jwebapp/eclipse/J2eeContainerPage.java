/*
 * Provides the wizard page for choosing the jar behind the J2EE classpath container. initialize
 * stores the project, and setSelection looks up any container already set on it; createControl
 * builds a label, a read-only text field and a browse button, and fills the field from whatever
 * setSelection stored. finish makes sure a new entry is initialized, then installs a container
 * built from the chosen path through the initializer's update request. getSelection returns a
 * container entry under the fixed id.
 */
package com.m7.wide.jwebapp.eclipse;

import com.m7.wide.eclipse.jstudio.Plugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class J2eeContainerPage extends NewElementWizardPage
    implements IClasspathContainerPage, IClasspathContainerPageExtension {
    private Text mText;// used to hold selected path
    private IJavaProject mProject;
    /**
     * Holds the container already on the project, stored by setSelection; null means a new entry,
     * and both createControl and finish behave differently in that case.
     */
    private J2eeContainerInitializer.J2eeContainer mCurrentEntry;

    public J2eeContainerPage() {
        super("J2eeContainerPage");
        setTitle(Plugin.getResourceString("J2ee.Runtime"));
        setDescription(Plugin.getResourceString("J2eePageLabel"));
        setImageDescriptor(JavaPluginImages.DESC_WIZBAN_ADD_LIBRARY);

    }

    public void createControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);

        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(composite, SWT.NONE);
        label.setText(Plugin.getResourceString("J2eeTextLabel"));

        // New text box
        Text text = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // choose a file button
        Button browse = new Button(composite, SWT.PUSH);
        browse.setText("...");

        mText = text;

        // The field is read-only, so this dialog is the only way to change it; updateButtons makes
        // the wizard re-check isPageComplete after a choice, and cancelling leaves the text
        // unchanged.
        browse.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                FileDialog dlg = new FileDialog(getShell());
                dlg.setFilterExtensions(new String[] { "*.jar"});
                String chosenPath = dlg.open();
                if (chosenPath != null) {
                    mText.setText(chosenPath);
                    getContainer().updateButtons();
                }
            }
        });

        // if this is null then this is a new J2EE path
        if (mCurrentEntry == null) {
            mText.setText("");
        } else {
            // With an existing entry, the field shows the path of the jar that container wraps.
            String pathString = mCurrentEntry.getPath().toString();
            if (pathString.equals("com.bea.wstudio.j2ee.container")
                || pathString.equals("J2ee.runtime.m7")) {
                String fileStr = mCurrentEntry.getFile().toString();
                mText.setText(fileStr);
            }
        }
    }

    public boolean finish() {

        // get the path from the text field
        File file = new File(mText.getText());

        // The initializer is looked up by the container id, so it is whichever initializer is
        // registered for that id.
        ClasspathContainerInitializer initializer = JavaCore.getClasspathContainerInitializer("com.bea.wstudio.j2ee.container");
        // get the cur entry. If null then on a new project.
        if (mCurrentEntry == null) {
            try {
                // For a new entry the initializer first installs the default jar chosen from
                // project properties, and the chosen file replaces it below.
                initializer.initialize(new Path("com.bea.wstudio.j2ee.container"), mProject);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }

        // set the container to the chosen jar.
        IClasspathContainer updatedContainer = new J2eeContainerInitializer.J2eeContainer(file);
        try {
            // Errors from either step are only printed, and finish still returns true, so the
            // wizard closes either way.
            initializer.requestClasspathContainerUpdate( new Path("com.bea.wstudio.j2ee.container"), mProject, updatedContainer);
        } catch (CoreException e) {
            e.printStackTrace();
        }

        return true;
    }

    public IClasspathEntry getSelection() {
        // The entry always names the same container id whatever jar was chosen, because the jar is
        // held by the container itself.
        return JavaCore.newContainerEntry(new Path(
            "com.bea.wstudio.j2ee.container"));
    }

    public void setSelection(IClasspathEntry containerEntry) {
        // the entry is null when no container is selected yet.
        if (containerEntry != null) {
            String pathString = containerEntry.getPath().toString();
            if (pathString.equals("com.bea.wstudio.j2ee.container")
                || pathString.equals("J2ee.runtime.m7")) {
                try {
                    // The lookup relies on mProject, which initialize sets, and fetches the
                    // container currently set on that project under the fixed id.
                    mCurrentEntry = (J2eeContainerInitializer.J2eeContainer)JavaCore.getClasspathContainer(
                        new Path("com.bea.wstudio.j2ee.container"), mProject);
                } catch (JavaModelException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void initialize(IJavaProject project, IClasspathEntry[] currentEntries) {
        mProject = project;
    }

    // required to keep user from continuing without selecting a path.
    public boolean isPageComplete() {
        // Any non-empty text counts as complete; the path is not checked for existence here.
        return (mText.getText().length() > 0 ? true : false);
    }
}
