/*
 * Defines a minimal Bean and Property on BeanElem and BeanPropertyElem and registers them for the
 * "bean" and "property" tags of a document type, so that parsed tags become these classes. Against
 * a compiled app.Person, the test checks property lookup, property types from accessors, enclosing
 * beans, renaming, validation messages once the preference is on, and the type references that
 * artifact collection records for each bean's class attribute.
 */
package com.m7.wide.jwebapp.beandoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.m7.wide.jwebapp.TestProjects;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.internal.DocumentCollector;
import com.m7.wide.mldoc.xml.XmlDocument;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.collectors.ArtifactCollectionMgr;
import com.m7.wide.project.artifact.collectors.IArtifactCollectionMgr;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;

/** Job 11: another plug-in's bean and property elements, declared on the base classes. */
public class BeanElemTest
{
	/**
	 * The bean's class name is stored in its "class" attribute.
	 */
	public static class Bean extends BeanElem
	{
		public Bean(Document doc)
		{
			super(doc);
		}

		public String getBeanClassName()
		{
			return getAttribute("class");
		}

		public void setBeanClassName(String className)
		{
			setAttribute("class", className);
		}

		public void collectArtifacts(IArtifactCollectionMgr mgr)
		{
			// Passing the attribute name "class" makes each recorded reference point at that
			// attribute, as the getAttrName check below shows.
			collectArtifacts(null, "class", mgr);
		}
	}

	public static class Property extends BeanPropertyElem
	{
		public Property(Document doc)
		{
			super(doc);
		}

		public String getBeanPropertyAttrName()
		{
			// The property name is read from a nested child element, so the markup below is
			// written as <property><name>age</name></property>.
			return NestedTagAttrUtil.getNestedTagAttrName("name");
		}
	}

	@Test
	public void beanPropertiesTypesValidationAndReferences() throws Exception
	{
		File folder = TestProjects.newFolder("beans");
		TestProjects.write(folder, "src/app/Person.java", "package app; public class Person {"
			+ " public String getName() { return null; } public void setName(String n) {} }");
		TestProjects.compile(new File(folder, "src"), new File(folder, "WEB-INF/classes"));
		DocumentMetaData type = new DocumentMetaData("text/xml/beans");
		// Without these mappings the tags would not be Bean or Property, and the casts below would
		// fail.
		type.setElemClass("bean", Bean.class);
		type.setElemClass("property", Property.class);
		XmlDocument doc = new XmlDocument(type, TestProjects.open(folder).getWebApp(0));
		// The first bean has four property tags (name, age, one with no name, and name again) and
		// a <note/>. The second bean uses the class app.Gone, which was never compiled. One
		// property sits directly under the root, outside any bean.
		doc.setText("<beans><bean class='app.Person'><property><name>name</name></property><note/>"
			+ "<property><name>age</name></property><property/><property><name>name</name></property></bean>"
			+ "<bean class='app.Gone'><property><name>x</name></property></bean><property><name>name</name></property></beans>");
		Bean person = (Bean)doc.getContentRootTag().getChild(0);
		Bean gone = (Bean)doc.getContentRootTag().getChild(1);
		Property loose = (Property)doc.getContentRootTag().getChild(2);

		List props = person.getBeanProperties();
		// The result is 4: <note/> is not a property, and the repeated "name" is kept.
		assertEquals(4, props.size());
		Property name = (Property)props.get(0), age = (Property)props.get(1);
		// When two properties share a name, lookup returns the first one.
		assertSame(name, person.getBeanProperty("name"));
		assertNull(person.getBeanProperty("other"));
		assertEquals("app.Person", person.getDataType().getName());
		assertSame(person, name.getEnclosingBean());
		// The type comes from Person's getName/setName pair, which gives java.lang.String.
		assertEquals("java.lang.String", name.getDataType().getName());
		// Person has no accessor for "age", so that property has no type.
		assertNull(age.getDataType());
		assertNull(loose.getEnclosingBean());
		// A property with no enclosing bean cannot resolve a type.
		assertNull(loose.getDataType());
		// The rename rewrites the nested name, so validation below reports "nick" and not "age".
		age.setBeanPropertyName("nick");
		assertEquals("nick", age.getBeanPropertyName());
		assertNull(((Property)props.get(2)).getBeanPropertyName());

		// Unknown properties are reported against themselves; an unknown class only once.
		type.getContentProperties().setProperty("validation.unresolvedType", "true");
		List errors = new ArrayList();
		person.validate(errors);
		gone.validate(errors);
		// There are exactly two messages. The property without a name, the duplicate "name" and
		// the property under app.Gone add nothing beyond the unknown-class message.
		assertEquals(2, errors.size());
		assertSame(age, ((ElementMessage)errors.get(0)).getElement());
		assertEquals("Unknown property 'nick' in class app.Person", ((ElementMessage)errors.get(0)).getMessage());
		assertEquals(ElementMessage.WANNABE_ERROR, ((ElementMessage)errors.get(0)).getSeverity());
		assertEquals("Unknown class: app.Gone", ((ElementMessage)errors.get(1)).getMessage());

		// Each bean's class is a type reference from its class attribute.
		DocArtifactCollectionHelper helper = new DocArtifactCollectionHelper(doc.getWebApp());
		DocumentCollector.collectArtifacts(new ArtifactCollectionMgr(helper), doc, true);
		// There is one reference per bean, in document order, and the second one names app.Gone
		// even though that class cannot be resolved.
		assertEquals(2, helper.getReferences().size());
		ArtifactRef ref = (ArtifactRef)helper.getReferences().get(1);
		assertEquals("app.Gone", ref.getName());
		assertSame(gone, ref.getElement());
		assertEquals("class", ref.getAttrName());
	}
}
