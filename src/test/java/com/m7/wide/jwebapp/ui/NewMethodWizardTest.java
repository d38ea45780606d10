/*
 * Runs the method-creation wizard against a compiled one-class project, without opening a window.
 * The test checks the order of its validation messages, the description it builds from the
 * template, and the code that finishing writes into the source file. A second wizard whose class
 * has no source shows that a failed finish still reports success, so the wizard closes.
 */
package com.m7.wide.jwebapp.ui;

import static org.junit.Assert.*;

import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.FileUtil;
import com.m7.util.MethodInfo;
import com.m7.wide.javasrc.MethodCreator;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.TestProjects;

import java.io.File;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

/** Job 16: creating a method in a class's source. */
public class NewMethodWizardTest
{
	/**
	 * The source folder is declared in .classpath and the classes are compiled first, so the web
	 * app can both read and inspect app.Shop.
	 */
	@Test
	public void createsMethodInSource() throws Exception
	{
		File folder = TestProjects.newFolder("newmethod");
		TestProjects.write(folder, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>");
		File src = TestProjects.write(folder, "src/app/Shop.java", "package app;\npublic class Shop\n{\n\tpublic String buy(int n) { return null; }\n}\n");
		TestProjects.compile(new File(folder, "src"), new File(folder, "WEB-INF/classes"));
		JavaWebApp webApp = (JavaWebApp)TestProjects.open(folder).getWebApp(0);

		// A null first argument leaves the class open, so text field 0 is the class name and field
		// 1 is the method name. The template supplies the return type String and one int
		// parameter; its name "template" is replaced by what is typed.
		NewMethodWizard wizard = new NewMethodWizard(null, new MethodInfo("template", "java.lang.String", new String[] { "int" }),
			new MethodCreator(webApp), webApp);
		// Making the dialog is what builds the page contents, so the text fields exist only after
		// this line; no window is opened.
		new WizardDialog(wizard);
		WizardPage page = wizard.getPage("NewMethodPage");
		List<JTextField> fields = TestProjects.components(page, JTextField.class);
		assertFalse(page.isPageComplete());

		// The checks run in order: class, method name, then a method of that signature in the class.
		fields.get(1).setText("sell");
		// With only the method name typed, the class check fails first.
		assertEquals("Enter a class name.", page.getError());
		fields.get(0).setText("app.Shop");
		fields.get(1).setText("");
		assertEquals("Enter a method name.", page.getError());
		fields.get(1).setText("buy");
		// "buy" clashes because app.Shop has buy(int), the same parameter list as the template.
		assertEquals("The method buy already exists in the class app.Shop.", page.getError());
		assertFalse(page.isPageComplete());
		fields.get(1).setText("sell");
		assertNull(page.getError());
		assertTrue(page.isPageComplete());
		// The description shows the simple return type, while the generated code at 116 uses the
		// full name java.lang.String and names the parameter arg0.
		assertEquals("Create the method String sell(int) in the class app.Shop.", page.getDescription());

		// Finishing adds the method to the source, which still compiles.
		assertTrue(wizard.performFinish());
		assertTrue(FileUtil.readTextFile(src, "\n").contains("public java.lang.String sell(int arg0)\n\t{\n\t\treturn null;\n\t}"));
		// Compiling again shows that the inserted method left the file valid Java.
		TestProjects.compile(new File(folder, "src"), new File(folder, "WEB-INF/classes"));

		// A class without source: the failure is shown, and finishing still closes the wizard.
		NewMethodWizard fixed = new NewMethodWizard("java.lang.String", new MethodInfo("m", "void", new String[0]),
			new MethodCreator(webApp), webApp);
		new WizardDialog(fixed);
		TestProjects.components(fixed.getPage("NewMethodPage"), JTextField.class).get(0).setText("m");
		assertTrue(fixed.performFinish());
	}
}
