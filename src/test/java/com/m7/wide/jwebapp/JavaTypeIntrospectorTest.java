/*
 * Tests how a JavaWebApp turns compiled classes into DataTypes. A shared project is compiled once
 * from small sources: a class chain from Order to Base to Root, interfaces, an indexed property
 * and a List property, a write-only setter, plain fields and a nested class. The tests check
 * property lists and their inheritance flags, field and type markers, and the introspector's load
 * options. They also check stopping inheritance at a named prefix, and name resolution for arrays,
 * generics, imports and unknown types.
 */
package com.m7.wide.jwebapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.m7.wide.Marker;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.DataType;
import com.m7.wide.webapp.WebAppMetaData;

/** Job 7: Java type introspection of classes compiled into a project folder. */
public class JavaTypeIntrospectorTest
{
	private static WebProject sProject;
	private static JavaWebApp sWebApp;

	@BeforeClass
	public static void openProject() throws Exception
	{
		File folder = TestProjects.newFolder("types");
		File src = new File(folder.getParentFile(), "fixture-src");
		TestProjects.write(src, "com/x/Item.java", "package com.x; public class Item { public String getLabel() { return null; } }");
		TestProjects.write(src, "com/x/Root.java", "package com.x; public class Root { public long getId() { return 0; } }");
		TestProjects.write(src, "com/x/Base.java", "package com.x; public class Base extends Root { public int getCount() { return 0; } }");
		TestProjects.write(src, "com/x/Named.java", "package com.x; public interface Named { String getName(); }");
		TestProjects.write(src, "com/x/Customer.java", "package com.x; public interface Customer extends Named { String getEmail(); }");
		// Order mixes property kinds: getName and isPaid are readable, getItems is indexed only,
		// getLines returns a List<Item> and setSecret is write-only; it also has private,
		// transient and static fields.
		TestProjects.write(src, "com/x/Order.java", "package com.x;\n"
			+ "public class Order extends Base implements Named {\n"
			+ "  private String note; private Item first; transient int cache; static int total;\n"
			+ "  public String getName() { return null; }\n"
			+ "  public boolean isPaid() { return false; }\n"
			+ "  public Item getItems(int i) { return null; }\n"
			+ "  public java.util.List<Item> getLines() { return null; }\n"
			+ "  public void setSecret(String s) { }\n"
			+ "  public static class Inner { public String getText() { return null; } }\n"
			+ "}");
		// The sources compile straight into WEB-INF/classes of the project folder that is opened
		// next.
		TestProjects.compile(src, new File(folder, "WEB-INF/classes"));
		sProject = TestProjects.open(folder);
		sWebApp = (JavaWebApp)sProject.getWebApp(0);
	}

	private static List<String> names(List<DataType.Field> fields)
	{
		List<String> names = new ArrayList<String>();
		for (DataType.Field f : fields)
			names.add(f.getName());
		return names;
	}

	@Test
	public void classIntrospectsToFieldsWithTypesAndMarkers()
	{
		DataType order = sWebApp.getDataType("com.x.Order", null);
		assertFalse(order.isUnknown());
		// Properties come sorted by name, including count from Base and id from Root; the
		// write-only secret and getClass are not listed.
		assertEquals(Arrays.asList("count", "id", "items", "lines", "name", "paid"), names(order.getFields()));
		assertEquals("boolean", order.getField("paid").getType().getName());
		assertEquals("java.lang.String", order.getField("name").getType().getName());
		// Order's own getName makes name non-inherited, even though Named declares it too.
		assertFalse(order.getField("name").isInherited());
		assertTrue(order.getField("count").isInherited());
		// An indexed-only property is typed Object; a List<Item> property has Item elements.
		assertEquals("java.lang.Object", order.getField("items").getType().getName());
		DataType lines = order.getField("lines").getType();
		assertTrue(lines.isEnumerable());
		assertEquals("com.x.Item", lines.getElementType().getName());
		assertFalse(lines.getElementType().isUnknown());
		// The element type is introspected as well, so Item's getLabel shows up as the field
		// label.
		assertNotNull(lines.getElementType().getField("label"));

		Marker marker = order.getMarker();
		assertEquals("java", marker.getLocatorName());
		assertEquals("com.x.Order", marker.getAttributeValue("java.class"));
		// The marker name is the simple class name.
		assertEquals("Order", marker.getName());

		// The field marker names the read method and the class that declares it.
		Marker count = order.getField("count").getMarker(order);
		// A read method declared higher up is marked in the class that declares it, Base here, not
		// Order.
		assertEquals("getCount", count.getAttributeValue("java.method"));
		assertEquals("com.x.Base", count.getAttributeValue("java.class"));
		Marker paid = order.getField("paid").getMarker(order);
		assertEquals("isPaid", paid.getAttributeValue("java.method"));
		assertEquals("com.x.Order", paid.getAttributeValue("java.class"));

		// A type marker names only the class, with no method attribute.
		Marker typeMarker = sWebApp.getTypeMarker("com.x.Item");
		assertEquals("java", typeMarker.getLocatorName());
		assertSame(sWebApp, typeMarker.getWebApp());
		assertEquals("com.x.Item", typeMarker.getAttributeValue("java.class"));
		assertNull(typeMarker.getAttributeValue("java.method"));
	}

	@Test
	public void interfacesFieldsAndStopClass()
	{
		// The interfaces' properties come first, then the interface's own.
		DataType customer = sWebApp.getDataType("com.x.Customer", null);
		assertEquals(Arrays.asList("name", "email"), names(customer.getFields()));
		// Customer's name comes from Named, so it is marked inherited.
		assertTrue(customer.getField("name").isInherited());

		JavaTypeIntrospector introspector = new JavaTypeIntrospector(sWebApp);
		DataType own = new JavaDataType("com.x.Order", sWebApp);
		// With these flags, load fills the type with Order's own properties only, leaving out
		// count and id from the superclasses.
		introspector.load(own, false, true);
		assertEquals(Arrays.asList("items", "lines", "name", "paid"), names(own.getFields()));

		// Declared, non-static, non-transient fields; a field marker names the field.
		DataType fields = new JavaDataType("com.x.Order", sWebApp);
		introspector.load(fields, true, false);
		// Sorted by name, so first comes before note.
		assertEquals(Arrays.asList("first", "note"), names(fields.getFields()));
		assertEquals("com.x.Item", fields.getField("first").getType().getName());
		Marker note = fields.getField("note").getMarker(fields);
		assertEquals("note", note.getAttributeValue("java.field"));
		assertNull(note.getAttributeValue("java.method"));

		// A non-application prefix stops inheritance at the first superclass it names.
		WebAppMetaData meta = sWebApp.getMetaData();
		// The copy keeps the metadata but passes com.x.Ro as a prefix; that matches com.x.Root, so
		// Order keeps count from Base and loses id from Root.
		JavaWebApp stopped = new JavaWebApp(new WebAppMetaData(meta.getAppType(), meta.getClassName(), meta.getPlugins(),
			Arrays.asList("com.x.Ro")), sProject);
		DataType order = stopped.getDataType("com.x.Order", null);
		assertEquals(Arrays.asList("count", "items", "lines", "name", "paid"), names(order.getFields()));
	}

	@Test
	public void namesArraysImportsAndUnknownTypes()
	{
		// A short java.lang name resolves to the very same DataType instance as its full name.
		assertSame(sWebApp.getDataType("String", null), sWebApp.getDataType("java.lang.String", null));

		// JVM descriptor names are accepted; for an object array, the marker and the dependency
		// name are those of the component class.
		DataType items = sWebApp.getDataType("[Lcom.x.Item;", null);
		assertEquals("com.x.Item", items.getComponentType().getName());
		assertEquals("com.x.Item", items.getMarker().getAttributeValue("java.class"));
		assertEquals("Item", items.getMarker().getName());
		assertEquals("com.x.Item", items.getDependencyTypeName());
		// Source-style array names are turned into the descriptor form.
		assertEquals("[Lcom.x.Item;", sWebApp.getDataType("com.x.Item[]", null).getName());
		DataType ints = sWebApp.getDataType("[I", null);
		assertEquals("int", ints.getComponentType().getName());
		// Primitive types and their arrays get no marker.
		assertNull(ints.getMarker());
		assertNull(sWebApp.getDataType("int", null).getMarker());
		// Neither a library interface nor an array of String yields a dependency type name.
		assertNull(sWebApp.getDataType("java.util.List", null).getDependencyTypeName());
		assertNull(sWebApp.getDataType("String[]", null).getDependencyTypeName());

		DataType list = sWebApp.getDataType("java.util.List<com.x.Item>", null);
		// A generic name gives its type argument as the element type.
		assertEquals("com.x.Item", list.getElementType().getName());

		// Wildcard imports in order, the first known type wins; a single import by its suffix.
		assertEquals("com.x.Item", sWebApp.getDataType("Item", Arrays.asList("com.y.*", "com.x.*")).getName());
		assertEquals("com.x.Named", sWebApp.getDataType("Named", Arrays.asList("com.x.Item", "com.x.Named")).getName());
		// com.y.* has no Item, and the single import com.x.Named does not end in Item, so nothing
		// resolves.
		assertNull(sWebApp.getDataType("Item", Arrays.asList("com.y.*", "com.x.Named")));

		// A nested class is found by its dotted source name.
		DataType inner = sWebApp.getDataType("com.x.Order.Inner", null);
		assertFalse(inner.isUnknown());
		assertNotNull(inner.getField("text"));

		DataType missing = sWebApp.getDataType("com.x.Missing", null);
		// An unknown name still yields a DataType, flagged unknown, with no marker and no fields.
		assertTrue(missing.isUnknown());
		assertNull(missing.getMarker());
		assertNull(missing.getField("x"));
	}
}
