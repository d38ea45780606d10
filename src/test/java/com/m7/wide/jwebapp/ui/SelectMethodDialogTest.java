/*
 * Compiles a class with several kinds of methods and an inherited one, then drives
 * SelectMethodDialog through initMethod. initMethod takes a class name, a method name and
 * parameter type names, and it rebuilds the method list and selection each time. The test checks
 * which methods are listed and in what order, how an overload is matched, the errors for a missing
 * method or class, and that a filter set later narrows the list on the next rebuild.
 */
package com.m7.wide.jwebapp.ui;

import static org.junit.Assert.*;

import com.m7.wide.jwebapp.TestProjects;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;

import org.junit.Test;

/** Job 15: choosing a method of a class of the web app. */
public class SelectMethodDialogTest
{
	/**
	 * Reads the toString of every list entry in model order.
	 */
	static List<String> entries(JList list)
	{
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			entries.add(list.getModel().getElementAt(i).toString());
		return entries;
	}

	@Test
	public void choosesMethod() throws Exception
	{
		File folder = TestProjects.newFolder("methods");
		// The class hierarchy covers each case: an inherited method, two overloads of buy, an
		// array and a raw List parameter, a protected method and a static one.
		TestProjects.write(folder, "src/app/Base.java", "package app; public class Base { public void inherited() {} }");
		TestProjects.write(folder, "src/app/Shop.java", "package app; public class Shop extends Base {"
			+ " public void buy(int n) {} public void buy(String s) {} public String a(int[] x, java.util.List l) { return null; }"
			+ " protected void hidden() {} public static void zap() {} }");
		TestProjects.compile(new File(folder, "src"), new File(folder, "WEB-INF/classes"));
		WebApp webApp = TestProjects.open(folder).getWebApp(0);

		SelectMethodDialog dialog = new SelectMethodDialog(webApp, null);
		// Parameter types are given as class names, so "java.lang.String" picks buy(String) over
		// buy(int).
		dialog.initMethod("app.Shop", "buy", Arrays.asList("java.lang.String"));
		assertEquals(String.class, dialog.getSelectedMethod().getParameterTypes()[0]);

		// Only public methods the class declares itself, sorted by their display text.
		SelectMethodPage page = (SelectMethodPage)dialog.getWizard().getPage(SelectMethodDialog.METHOD_PAGE);
		JList list = TestProjects.components(page, JList.class).get(0);
		// inherited() and hidden() are left out, while the static zap() stays. Parameters are
		// shown by simple name. The sort is by plain string order, so "buy(String)" comes before
		// "buy(int)" because 'S' sorts before 'i'.
		assertEquals(Arrays.asList("a(int[], List)", "buy(String)", "buy(int)", "zap()"), entries(list));
		assertNull(page.getError());
		assertTrue(page.isPageComplete());

		// No matching overload selects nothing and reports the missing method; no class reports that first.
		dialog.initMethod("app.Shop", "buy", Arrays.asList("long"));
		assertNull(dialog.getSelectedMethod());
		assertEquals("Choose a method.", page.getError());
		// An array parameter is matched by its Class.getName form, "[I" for int[].
		dialog.initMethod("app.Shop", "a", Arrays.asList("[I", "java.util.List"));
		assertEquals("a", dialog.getSelectedMethod().getName());
		// An empty class name is reported before anything else and also empties the list.
		dialog.initMethod("", "a", Collections.emptyList());
		assertEquals("Enter a class name.", page.getError());
		assertFalse(page.isPageComplete());
		assertEquals(0, list.getModel().getSize());

		// The filter applies when the list is rebuilt.
		dialog.setMethodFilter(m -> m.getParameterCount() == 1);
		dialog.initMethod("app.Shop", "zap", Collections.emptyList());
		assertEquals(Arrays.asList("buy(String)", "buy(int)"), entries(list));
		assertNull(dialog.getSelectedMethod());
	}
}
