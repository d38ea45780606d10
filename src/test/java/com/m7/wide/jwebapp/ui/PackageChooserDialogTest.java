/*
 * Opens a project with two source folders and one library entry, then checks the package tree the
 * chooser builds and how the package the dialog was opened with maps to a selection. It also
 * checks that choosing a node that is not a package gives null.
 */
package com.m7.wide.jwebapp.ui;

import static org.junit.Assert.*;

import com.m7.wide.jwebapp.TestProjects;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.junit.Test;

/** Job 17: choosing a package of the source folders. */
public class PackageChooserDialogTest
{
	/**
	 * Collects the labels of the node's direct children, in order, one level only.
	 */
	static List<String> labels(TreeNode node)
	{
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++)
			labels.add(node.getChildAt(i).toString());
		return labels;
	}

	@Test
	public void choosesPackage() throws Exception
	{
		File folder = TestProjects.newFolder("packages");
		// Only the two "src" entries become folder nodes; the "lib" entry is left out of the tree.
		TestProjects.write(folder, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src/main\"/>"
			+ "<classpathentry kind=\"src\" path=\"gen\"/><classpathentry kind=\"lib\" path=\"lib\"/></classpath>");
		TestProjects.write(folder, "src/main/zoo/A.java", "package zoo;");
		TestProjects.write(folder, "src/main/app/model/B.java", "package app.model;");
		// META-INF holds only a non-Java file and is not listed as a package (see 173).
		TestProjects.write(folder, "src/main/META-INF/x.txt", "");
		// The empty gen folder still gets a node, holding only the default package.
		new File(folder, "gen").mkdirs();
		WebApp webApp = TestProjects.open(folder).getWebApp(0);

		PackageChooserDialog dialog = new PackageChooserDialog(webApp, "app.model");
		assertEquals("app.model", dialog.getSelectedPackage());

		// Source folders by their project path, each with the default package first, then its packages sorted.
		TreeNode root = (TreeNode)dialog.getTree().getModel().getRoot();
		assertEquals(Arrays.asList("src/main", "gen"), labels(root));
		// Packages are flat, dotted names rather than nested nodes. "app" is listed although it
		// holds only a subfolder, and the plain string sort puts "app" before "app.model" before
		// "zoo".
		assertEquals(Arrays.asList(PackageTree.DEFAULT_PACKAGE_LABEL, "app", "app.model", "zoo"), labels(root.getChildAt(0)));
		assertEquals(Arrays.asList(PackageTree.DEFAULT_PACKAGE_LABEL), labels(root.getChildAt(1)));

		// The empty string selects the default package and reads back as "", not null.
		assertEquals("", new PackageChooserDialog(webApp, "").getSelectedPackage());
		// A package that does not exist selects nothing.
		assertNull(new PackageChooserDialog(webApp, "none").getSelectedPackage());
		// Row 0 is not a package node, so selecting it makes getSelectedPackage return null.
		dialog.getTree().setSelectionRow(0);
		assertNull(dialog.getSelectedPackage());
	}
}
