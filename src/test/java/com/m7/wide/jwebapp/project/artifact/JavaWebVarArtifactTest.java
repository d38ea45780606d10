/*
 * Sets up a project folder holding only WEB-INF/web.xml and checks the markers a
 * JavaWebVarArtifact gives for each kind of definition location. A Java location gives a
 * "webVariable" marker that carries the class, method and scope. A file location (first
 * DefinitionLocation argument false) gives a generic "simple" marker that carries a URL, offset
 * and length. A variable built without a class and method gives no marker. The test then checks
 * how sameContent treats variables whose names, scopes, types and artifact classes differ.
 */
package com.m7.wide.jwebapp.project.artifact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.m7.wide.Marker;
import com.m7.wide.jwebapp.TestProjects;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.WebVariableArtifact;
import com.m7.wide.project.artifact.WebVariableArtifact.DefinitionLocation;

/** Job 12: markers for where a web variable is defined. */
public class JavaWebVarArtifactTest
{
	/**
	 * One test covers both location kinds, the missing case and sameContent, all on the same
	 * opened project.
	 */
	@Test
	public void markersForTypeAndFileLocations() throws Exception
	{
		File folder = TestProjects.newFolder("vars");
		File webXml = TestProjects.write(folder, "WEB-INF/web.xml", "<web-app/>");
		WebProject project = TestProjects.open(folder);
		// A lambda stands in for the owner, so IArtifact has a single abstract method here, and a
		// File fits its result.
		IArtifact owner = () -> webXml;
		// The arguments are name, owner, project, scope, variable type, then the defining class
		// and method. The last two are what make the Java location and the marker attributes
		// below.
		JavaWebVarArtifact cart = new JavaWebVarArtifact("cart", owner, project, "session", "app.Cart", "app.CartServlet", "doGet");

		// The first location comes from the class and method given to the constructor. The cast
		// shows that getLocations is typed wider than DefinitionLocation.
		Marker m = cart.getMarker((DefinitionLocation)cart.getLocations().get(0), "com.m7.webapp.java");
		assertEquals("webVariable", m.getLocatorName());
		assertEquals("com.m7.webapp.java", m.getApplicationType());
		assertEquals("app.CartServlet", m.getAttributeValue("java.class"));
		assertEquals("doGet", m.getAttributeValue("java.method"));
		assertEquals("session", m.getAttributeValue("java.web.var.scope"));
		assertEquals("cart", m.getAttributeValue("java.web.var.scope.name"));
		assertEquals(folder, m.getProjectFolder());
		// The name is the simple class name plus the method: "app.CartServlet" and "doGet" give
		// "CartServlet.doGet".
		assertEquals("CartServlet.doGet", m.getName());

		// false marks a file location. The application type passed in is not used; the marker
		// reports the generic type instead.
		m = cart.getMarker(new DefinitionLocation(false, "WEB-INF/web.xml", "context-param", 12, 7), "com.m7.webapp.java");
		assertEquals("simple", m.getLocatorName());
		assertEquals("com.m7.webapp.generic", m.getApplicationType());
		// The URL is that of the real web.xml in the project folder, and offset 12 and length 7
		// come back as the strings "12" and "7".
		assertEquals(webXml.toURI().toURL().toString(), m.getAttributeValue("location.url"));
		assertEquals("12", m.getAttributeValue("location.offset"));
		assertEquals("7", m.getAttributeValue("location.length"));
		// The name is the last path segment plus the element in parentheses: "WEB-INF/web.xml"
		// with "context-param" gives "web.xml (context-param)".
		assertEquals("web.xml (context-param)", m.getName());

		// A variable without a definition is missing: no marker. Only the variable types are compared.
		JavaWebVarArtifact missing = new JavaWebVarArtifact("basket", owner, project, "request", "app.Cart");
		// Even a Java location (true) naming a class and method gives null when the variable
		// itself has no definition.
		assertNull(missing.getMarker(new DefinitionLocation(true, "app.CartServlet", "doGet", 0, 0), "com.m7.webapp.java"));
		// The name ("cart" against "basket") and the scope ("session" against "request") both
		// differ, yet the two count as the same.
		assertTrue(cart.sameContent(missing));
		missing.setVarType("app.Basket");
		assertFalse(cart.sameContent(missing));
		// A plain WebVariableArtifact with the same type still differs, so sameContent also
		// depends on the artifact's class.
		WebVariableArtifact plain = new WebVariableArtifact("cart", false, owner, webXml, project, false);
		plain.setVarType("app.Cart");
		assertFalse(cart.sameContent(plain));
	}
}
