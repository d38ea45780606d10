/*
 * Shows a PackageTree of a web app's Java source folders and returns the package the user picks. A
 * second constructor preselects a package by finding its source folder through JavaSrcUriResolver.
 * A "new package" action opens the JDT package creation wizard, seeded with the matching source
 * root and the selected package name. After the wizard finishes with OK, the tree is rebuilt and
 * the new package is selected. Selections are PackageTreeValue pairs, equal when both source
 * folder and package name match.
 */
package com.m7.wide.jwebapp.ui;

import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.eclipse.Util;
import com.m7.wide.javasrc.JavaSrcUriResolver;
import com.m7.wide.jstudio.util.SimpleTreeDialog;
import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.wizards.NewPackageCreationWizard;
import org.eclipse.jdt.ui.wizards.NewPackageWizardPage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 *  Dialog that creates a package tree and lets the user choose a single package
 *  from it.
 *
 *
 */
public class PackageChooserDialog extends SimpleTreeDialog {
  /**
   * Assigned after the superclass constructor has built the tree; createPackage and the
   * preselecting constructor read it later.
   */
  private WebApp mWebApp;

  /**
   *  Creates a package chooser for the java source folders of a web app.
   *
   * @param  webApp  The web app to use for the java source folders
   */
  public PackageChooserDialog(WebApp webApp) {
    super(new PackageTree(webApp),
        JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "choosePackage"));
    mWebApp = webApp;

    // Registered through addActions as the dialog's only extra action.
    Action action = new AbstractAction(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newPackage")) {
        public void actionPerformed(ActionEvent e) {
          createPackage();
        }
      };
    addActions(new Action[] { action });
  }

  public PackageChooserDialog(WebApp webApp, final String selectedPackage) {
    this(webApp);

    // A null package selects nothing. If the resolver finds no source folder for the name, the
    // selection is also left unchanged.
    if (selectedPackage != null) {
      WideEnv.getEnv().runBusy(new Runnable() {
          public void run() {
            File srcFolder = new JavaSrcUriResolver(mWebApp).
                getPackageSourceFolder(selectedPackage);
            if (srcFolder != null) {
              // A fresh value can select an existing tree item because PackageTreeValue equality
              // compares source folder and package name.
              PackageTree.PackageTreeValue ptv = new PackageTree.PackageTreeValue(srcFolder,
                  selectedPackage);
              PackageTree tree = (PackageTree)getTree();
              tree.setSelectedPackage(ptv);
            }
          }
        });
    }
  }

  public String getSelectedPackage() {
    PackageTree tree = (PackageTree)getTree();
    PackageTree.PackageTreeValue ptv = tree.getSelectedPackage();
    // The default package yields "", while null means no package value is selected.
    return ptv == null ? null : ptv.mPackageName;
  }

  /**
   * Opens the JDT new-package wizard prefilled from the current selection, then reloads the tree
   * and selects the package the wizard created.
   */
  private void createPackage() {
    PackageTree pt = (PackageTree)getTree();
    PackageTree.PackageTreeValue ptv = pt.getSelectedPackage();

    //
    // Open a package creation dialog.
    //

    Shell shell = Display.getCurrent().getActiveShell();
    NewPackageCreationWizard packageWizard =
      new NewPackageCreationWizard();

    packageWizard.init(PlatformUI.getWorkbench(), null);
    WizardDialog dialog = new WizardDialog(shell, packageWizard);
    dialog.create();

    // Initialize Package Root
    IJavaProject jproject = Util.getJavaProjectFromWebApp(mWebApp);
    IPackageFragmentRoot root = null;

    try {
      IPackageFragmentRoot[] roots = jproject.getAllPackageFragmentRoots();

      for (int i = 0; i < roots.length; i++) {
        IPackageFragmentRoot testRoot = roots[i];
        // Takes the first source root owned by this project. If a package is selected, the root's
        // folder on disk must also equal that package's source folder, e.g. a package under src
        // picks the src root and not another source folder. If nothing matches, root stays null.
        if (testRoot.getKind() == IPackageFragmentRoot.K_SOURCE &&
            testRoot.getResource().getProject().equals(jproject.getProject()) &&
            (ptv == null || ptv.mSrcFolder.equals(testRoot.getResource().
            getLocation().toFile()))) {
          root = testRoot;
          break;
        }
      }
    }
    catch(Throwable e){
      // Any failure while scanning is only logged; the wizard still opens with whatever root was
      // found before it, possibly null.
      LogMgr.getUnhandledExceptionLogger().error(e);
    }
    
    IWizardPage[] pages = packageWizard.getPages();
    // Relies on the wizard's first page being its NewPackageWizardPage.
    NewPackageWizardPage npwp = (NewPackageWizardPage) pages[0];
    npwp.setPackageFragmentRoot(root, true);

    if (ptv != null) {
      // Prefills the selected package name so the user can extend it; the default package prefills
      // an empty name.
      npwp.setPackageText(ptv.mPackageName, true);
    }

    // A JFace dialog blocks in open by default, so the return code is read only after the wizard
    // has closed.
    dialog.open();

    if (dialog.getReturnCode() == WizardDialog.OK) {
      // The tree is rebuilt before selecting so that the new package has a matching item.
      pt.recompute();
      IPackageFragment pf = (IPackageFragment)packageWizard.getCreatedElement();
      // The created fragment's parent is its source root. The root's folder on disk plus the
      // fragment name rebuild the same pair that the tree items carry.
      IPackageFragmentRoot pfr = (IPackageFragmentRoot)pf.getParent();
      PackageTree.PackageTreeValue selPkg =
        new PackageTree.PackageTreeValue(pfr.getResource().getLocation().toFile(),
                             pf.getElementName());
      pt.setSelectedPackage(selPkg);
    }
  }
}
