package com.m7.wide.jwebapp.ui;

import com.m7.swing.SimpleTree;
import com.m7.util.FileUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jwebapp.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  Displays a tree of packages extracted from the java source folders of a web
 *  app.
 *
 *
 */
public class PackageTree extends SimpleTree
{
  /**
   * Label shown for the default package, whose name is "".
   */
  public final static String DEFAULT_PACKAGE_LABEL = "(default package)";

  /**
   *  Creates a PackageTree and populates it.
   *
   * @param  webApp  The web app to use for the java source folders
   */
  public PackageTree(WebApp webApp)
  {
    mWebApp = webApp;

    recompute();
  }

  /**
   *  Populates the PackageTree with the packages of each source folder.
   */
  public void recompute(){
    // Each source folder becomes a top-level item labelled by its path relative to the project
    // folder. Its packages are the children.
    WideEnv.getEnv().runBusy(new Runnable(){
      public void run(){
        List treeItems = new ArrayList();
        Image pkgFolderImage =
            ImageCache.getImage(null, "package-folder.gif", ResourceKeys.baseClass());
        File[] pkgFolders = mWebApp.getProject().getSrcContainerFolders();

        for (int i = 0; i < pkgFolders.length; i++) {
          File pkgFolder = pkgFolders[i];
          List pkgItems = createPackageItems(pkgFolder);

          // Skip source folders without package items
          if (!pkgItems.isEmpty()) {
            TreeItem srcFolderItem = new TreeItem(pkgItems);
            String label = FileUtil.getRelative(mWebApp.getProject().
                getProjectFolder(), pkgFolder);
            srcFolderItem.setLabel(label);
            srcFolderItem.setImage(pkgFolderImage);
            treeItems.add(srcFolderItem);
          }
        }

        setTreeItems(treeItems, true);
      }
    });
  }

  /**
   *  Returns the value of the package selected in the tree.
   *
   * @return    The selectedPackage value
   */
  public PackageTreeValue getSelectedPackage() {
    return (PackageTreeValue)getSelectedValue();
  }

  /**
   *  Selects the given package in the tree.
   *
   * @param  value  The package to select
   */
  public void setSelectedPackage(PackageTreeValue value) {
    setSelectedValue(value);
  }

  /**
   * The packages are sorted, then the source folder itself is inserted first as the default
   * package, so it always leads the list.
   */
  private List createPackageItems(File srcFolder) {
    List items = new ArrayList();

    File[] pkgFolders = mWebApp.getProject().getSrcFolders(srcFolder);

    for (int i = 0; i < pkgFolders.length; i++) {
      File pkgFolder = pkgFolders[i];
      if (mWebApp.getProject().isSrcPackage(pkgFolder)) {
        items.add(getPackageTreeItem(srcFolder, pkgFolder));
      }
    }

    Collections.sort(items);
    items.add(0, getPackageTreeItem(srcFolder, srcFolder));

    return items;
  }

  private TreeItem getPackageTreeItem(File srcFolder, File pkgFolder) {
    String pkgName;

    if (srcFolder.equals(pkgFolder)) {
      pkgName = "";
    }
    else {
      // For example, a relative path com/foo/bar gives the package com.foo.bar.
      pkgName = FileUtil.getRelative(srcFolder, pkgFolder).replace('/', '.');
    }

    PackageTreeValue ptv = new PackageTreeValue(srcFolder, pkgName);
    TreeItem pkgItem = new TreeItem(ptv, ptv.mLabel);
    // The icon tells packages with .java files apart from empty ones.
    String imageUri = FileUtil.hasFiles(pkgFolder, ".java") ? "package.gif" : "package-empty.gif";
    pkgItem.setImage(ImageCache.getImage(null, imageUri, ResourceKeys.baseClass()));

    return pkgItem;
  }

  private WebApp mWebApp;

  /**
   * Identity is the source folder plus the package name, and the label takes no part in it. This
   * lets a rebuilt tree match a value created elsewhere.
   */
  public static class PackageTreeValue
  {
    public File mSrcFolder;
    public String mPackageName;
    public String mLabel;

    public PackageTreeValue (File srcFolder, String pkgName)
    {
      mSrcFolder = srcFolder;
      mPackageName = pkgName;

      // The check runs only with assertions enabled. Without it, a null pkgName fails on the next
      // line.
      assert(srcFolder != null && pkgName != null);

      mLabel = pkgName.length() == 0 ? DEFAULT_PACKAGE_LABEL : pkgName;
    }

    public boolean equals (Object other)
    {
      if (!(other instanceof PackageTreeValue))
      {
        return false;
      }

      PackageTreeValue pv = (PackageTreeValue) other;

      return mSrcFolder.equals(pv.mSrcFolder) &&
             mPackageName.equals(pv.mPackageName);
    }

    public int hashCode()
    {
      // Uses the same two fields as equals, so equal values hash alike.
      return mSrcFolder.hashCode() + mPackageName.hashCode();
    }
  }
}
