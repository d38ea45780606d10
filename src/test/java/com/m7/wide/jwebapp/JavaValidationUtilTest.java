/*
 * Checks that JavaValidationUtil.validateType adds messages to a caller's list only when the
 * document type's content property "validation.unresolvedType" is "true", and then only for class
 * names the web app cannot resolve. A small project is compiled into WEB-INF/classes and opened,
 * and an XmlDocument over it supplies the root tag that each message is attached to.
 */
package com.m7.wide.jwebapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.XmlDocument;

/** Job 11: the Java type an element names, checked against the web app's classes. */
public class JavaValidationUtilTest
{
	@Test
	public void unknownClassReportedOnlyWithPreferenceOn() throws Exception
	{
		File folder = TestProjects.newFolder("validate");
		// The class is compiled into the project's WEB-INF/classes, so "app.Person" resolves
		// through the web app opened below.
		TestProjects.write(folder, "src/app/Person.java", "package app; public class Person {}");
		TestProjects.compile(new File(folder, "src"), new File(folder, "WEB-INF/classes"));
		// The preference is read from this metadata's content properties, so setting it later on
		// the same object changes what validateType does for this document.
		DocumentMetaData type = new DocumentMetaData("text/xml/beans");
		XmlDocument doc = new XmlDocument(type, TestProjects.open(folder).getWebApp(0));
		doc.setText("<bean/>");
		TagElem tag = doc.getContentRootTag();
		// The list collects messages across every call below, so the final size of 1 also proves
		// that the earlier calls added nothing.
		List errors = new ArrayList();

		// Preference off: nothing is checked.
		JavaValidationUtil.validateType(tag, "com.x.Missing", errors);
		assertTrue(errors.isEmpty());

		// On: app classes, their arrays, primitive arrays and no type at all pass.
		type.getContentProperties().setProperty("validation.unresolvedType", "true");
		// An array name is checked by its element type, and a primitive name or null counts as a
		// valid type.
		for (String t : new String[] { "app.Person", "app.Person[]", "int[][]", "boolean", null })
			JavaValidationUtil.validateType(tag, t, errors);
		assertTrue(errors.toString(), errors.isEmpty());

		// A missing class is named without its brackets.
		JavaValidationUtil.validateType(tag, "com.x.Missing[][]", errors);
		assertEquals(1, errors.size());
		ElementMessage error = (ElementMessage)errors.get(0);
		// The name "com.x.Missing[][]" is reported as "com.x.Missing", with its array brackets
		// removed.
		assertEquals("Unknown class: com.x.Missing", error.getMessage());
		assertEquals(ElementMessage.WANNABE_ERROR, error.getSeverity());
		assertSame(tag, error.getElement());
	}
}
