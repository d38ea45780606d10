/*
 * Exercises the web.xml form editor built for a project's config document, the tag editors chosen
 * per element (servlet, filter, welcome-file-list) and the attribute editors that offer value
 * lists or navigation. Swing components are found by type inside an editor through
 * TestProjects.components, and the helpers below pick a table column, a button by caption or an
 * attribute editor by attribute name. Edits made through these components are then checked against
 * the document, to show how tag editors keep mapping rows and names in step with it.
 */
package com.m7.wide.jwebapp.config.editor;

import static org.junit.Assert.*;

import com.m7.wide.HostEditor;
import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.doceditor.MultiPaneEditor;
import com.m7.wide.docoutline.OutlineNode;
import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.TestProjects;
import com.m7.wide.jwebapp.beandoc.BeanElemTest;
import com.m7.wide.jwebapp.beandoc.BeanPropertyAttrEditor;
import com.m7.wide.jwebapp.config.WebAppConfigDoc;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.XmlDocument;
import com.m7.wide.tagedit.AttrEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

/** Job 14: the web.xml form editor, its tag editors and attribute editors. */
public class WebAppConfigEditorTest
{
	/**
	 * There is no doctype or namespace. There are two servlets with one mapping each, a filter
	 * with a mapping, a listener with a package-qualified class and two welcome files; the outline
	 * labels and mapping tables checked below depend on this order.
	 */
	static final String WEB_XML = "<web-app>"
		+ "<servlet><servlet-name>Main</servlet-name><servlet-class>a.MainServlet</servlet-class></servlet>"
		+ "<servlet><servlet-name>Cart</servlet-name></servlet>"
		+ "<servlet-mapping><servlet-name>Main</servlet-name><url-pattern>*.do</url-pattern></servlet-mapping>"
		+ "<servlet-mapping><servlet-name>Cart</servlet-name><url-pattern>/cart/*</url-pattern></servlet-mapping>"
		+ "<filter><filter-name>Log</filter-name></filter>"
		+ "<filter-mapping><filter-name>Log</filter-name><url-pattern>/*</url-pattern></filter-mapping>"
		+ "<listener><listener-class>a.b.Start</listener-class></listener>"
		+ "<welcome-file-list><welcome-file>index.jsp</welcome-file><welcome-file>home.html</welcome-file></welcome-file-list>"
		+ "</web-app>";

	/**
	 * Each cell is turned into text with String.valueOf, so an empty cell reads as "null".
	 */
	static List<String> column(JTable table, int col)
	{
		List<String> values = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++)
			values.add(String.valueOf(table.getValueAt(row, col)));
		return values;
	}

	/**
	 * Captions must match exactly; if none does, the AssertionError carries the caption.
	 */
	static JButton button(DefaultTagEditor editor, String text)
	{
		for (JButton b : TestProjects.components(editor, JButton.class))
			if (b.getText().equals(text))
				return b;
		throw new AssertionError(text);
	}

	/**
	 * Attribute editors are found by attribute name. Nested-tag attributes are named in angle
	 * brackets, such as "<servlet-name>", and a tag's own text is named "_body".
	 */
	static AttrEditor field(DefaultTagEditor editor, String attrName)
	{
		for (AttrEditor f : TestProjects.components(editor, AttrEditor.class))
			if (f.getAttribute().getName().equals(attrName))
				return f;
		throw new AssertionError(attrName);
	}

	@Test
	public void editsProjectWebXml() throws Exception
	{
		File folder = TestProjects.newFolder("shop");
		TestProjects.write(folder, "WEB-INF/web.xml", WEB_XML);
		WebAppConfigDoc doc = ((JavaWebApp)TestProjects.open(folder).getWebApp(0)).getAppConfig();

		// The editor factory picks WebAppConfigEditor for this document type, and its first tab
		// holds a WebAppPane.
		MultiPaneEditor editor = DocEditorUtil.createEditor(doc, new HostEditor());
		assertTrue(editor instanceof WebAppConfigEditor);
		JTabbedPane tabs = TestProjects.components(editor, JTabbedPane.class).get(0);
		assertEquals("Web Application", tabs.getTitleAt(0));
		WebAppPane pane = (WebAppPane)tabs.getComponentAt(0);
		List<String> texts = new ArrayList<String>();
		for (JLabel label : TestProjects.components(pane, JLabel.class))
			texts.add(label.getText());
		assertTrue(texts.containsAll(Arrays.asList("Web Application Configuration",
			"Servlets, filters, listeners, parameters and other settings of this web application.")));

		// Outline labels come from WebAppLabelProvider: welcome files by their text, listeners by short class name.
		JTree outline = TestProjects.components(pane, JTree.class).get(0);
		List<String> labels = new ArrayList<String>();
		OutlineNode servletNode = null;
		// Walks the outline in preorder and skips the root. Each node is drawn with the tree's own
		// cell renderer to get the label shown, and the first servlet node is remembered for
		// selection.
		for (Enumeration e = ((OutlineNode)outline.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();)
		{
			OutlineNode node = (OutlineNode)e.nextElement();
			if (node.isRoot())
				continue;
			labels.add(((JLabel)outline.getCellRenderer().getTreeCellRendererComponent(outline, node, false, false, true, 0, false)).getText());
			if (servletNode == null && node.getElement() instanceof com.m7.wide.jwebapp.config.ServletElem)
				servletNode = node;
		}
		// Servlets and the filter are labeled by their names, and mapping elements get no node of
		// their own.
		assertEquals(Arrays.asList("web-app", "Main", "Cart", "Log", "Start", "welcome-file-list", "index.jsp", "home.html"), labels);

		// Selecting the servlet node shows a ServletTagEditor, whose first table lists the
		// patterns of the mappings that name Main, which is only *.do.
		outline.setSelectionPath(new javax.swing.tree.TreePath(servletNode.getPath()));
		DefaultTagEditor tagEditor = TestProjects.components(pane, DefaultTagEditor.class).get(0);
		assertTrue(tagEditor instanceof ServletTagEditor);
		JTable mappings = TestProjects.components(tagEditor, JTable.class).get(0);
		assertEquals(Arrays.asList("*.do"), column(mappings, 0));
	}

	@Test
	public void tagEditorsFollowRenamesAndInsertMappings() throws Exception
	{
		JavaWebApp webApp = (JavaWebApp)TestProjects.open(TestProjects.newFolder("edit")).getWebApp(0);
		WebAppConfigDoc doc = (WebAppConfigDoc)DocumentFactory.createDocument(JavaWebApp.WEBAPP_CONFIG_DOC_TYPE, webApp);
		doc.setText(WEB_XML);
		TagElem webAppTag = doc.getContentRootTag();

		// An adopted servlet: a rename shows the new name's mappings; rows added and removed go to the document.
		DefaultTagEditor editor = DefaultTagEditor.createTagEditor(doc.getServlets().get(0), true, false);
		JTable table = TestProjects.components(editor, JTable.class).get(0);
		// The rename is written to the document at once, and the table reloads with Cart's
		// mappings.
		field(editor, "<servlet-name>").setValue(new AttributeValue("Cart"));
		assertEquals("Cart", doc.getServlets().get(0).getServletName());
		assertEquals(Arrays.asList("/cart/*"), column(table, 0));
		button(editor, "Add").doClick();
		assertEquals(2, doc.getServletMappings("Cart").size());
		table.setValueAt("/shop/*", 1, 0);
		assertEquals("/shop/*", doc.getServletMappings("Cart").get(1).getUrlPattern());
		table.setRowSelectionInterval(0, 0);
		button(editor, "Remove").doClick();
		assertEquals(Arrays.asList("/shop/*"), column(table, 0));
		assertEquals(1, doc.getServletMappings("Cart").size());

		// New servlets and filters: mappings stay in the table until insertion, then carry the final name.
		for (String kind : new String[] { "servlet", "filter" })
		{
			TagElem tag = doc.createTag(kind);
			ElementUtil.setTagText(kind + "-name", tag, "Draft");
			// For a tag not yet in the document, added rows stay only in the table. Renaming
			// changes neither web-app's child count nor the tag's own name text, which stays
			// "Draft".
			editor = DefaultTagEditor.createTagEditor(tag, false, true);
			table = TestProjects.components(editor, JTable.class).get(0);
			assertEquals(0, table.getRowCount());
			button(editor, "Add").doClick();
			table.setValueAt("/new/*", 0, 0);
			int before = webAppTag.getChildrenCount();
			field(editor, "<" + kind + "-name>").setValue(new AttributeValue("Final"));
			assertEquals(before, webAppTag.getChildrenCount());
			assertEquals(1, table.getRowCount());
			assertEquals("Draft", ElementUtil.getTagText(kind + "-name", tag));
			// acceptInsert returns a fragment whose first child is the tag. It also appends a
			// mapping as web-app's last child, carrying the final name and the row's pattern.
			DocFragmentElem fragment = editor.acceptInsert();
			assertSame(tag, fragment.getChild(0));
			TagElem mapping = (TagElem)webAppTag.getChild(webAppTag.getChildrenCount() - 1);
			assertEquals(kind + "-mapping", mapping.getTagName());
			assertEquals("Final", ElementUtil.getTagText(kind + "-name", mapping));
			assertEquals("/new/*", ElementUtil.getTagText("url-pattern", mapping));
		}

		// The welcome-file-list editor edits the tag's own text.
		TagElem list = (TagElem)doc.getFirstWelcomeFile().getParent();
		// The trailing space shows the body editor trims: it reads "ignored". Setting _body
		// rewrites only the list's own text, and the welcome-file children stay.
		ElementUtil.setTagText(list, "ignored ");
		editor = DefaultTagEditor.createTagEditor(list, true, false);
		assertTrue(editor instanceof WelcomeFileListTagEditor);
		assertEquals("ignored", field(editor, "_body").getValue().getString());
		field(editor, "_body").setValue(new AttributeValue("start.jsp"));
		assertEquals("start.jsp", ElementUtil.getTagText(list));
		assertEquals("index.jsp", ElementUtil.getTagText(doc.getFirstWelcomeFile()));
	}

	@Test
	public void attributeEditorsOfferValues() throws Exception
	{
		File folder = TestProjects.newFolder("attrs");
		TestProjects.write(folder, "WEB-INF/tags/b.tld", "<taglib/>");
		TestProjects.write(folder, "WEB-INF/a.tld", "<taglib/>");
		TestProjects.write(folder, "WEB-INF/a.xml", "<x/>");
		TestProjects.write(folder, "top.tld", "<taglib/>");
		TestProjects.write(folder, "src/app/Person.java", "package app; public class Person { public int getAge() { return 0; } public String getName() { return null; } }");
		// Person is compiled into WEB-INF/classes so that the bean property editor below can read
		// its getters.
		TestProjects.compile(new File(folder, "src"), new File(folder, "WEB-INF/classes"));
		JavaWebApp webApp = (JavaWebApp)TestProjects.open(folder).getWebApp(0);
		WebAppConfigDoc doc = (WebAppConfigDoc)DocumentFactory.createDocument(JavaWebApp.WEBAPP_CONFIG_DOC_TYPE, webApp);
		// Child 4 of web-app is the taglib. " Alpha " is trimmed, and the third servlet has no
		// name, so it adds nothing to the list of names.
		doc.setText("<web-app><servlet><servlet-name>Zed</servlet-name></servlet><servlet><servlet-name> Alpha </servlet-name></servlet>"
			+ "<servlet/><filter-mapping><servlet-name>Zed</servlet-name></filter-mapping>"
			+ "<taglib><taglib-location>/WEB-INF/a.tld</taglib-location></taglib></web-app>");
		TagElem mapping = doc.getFilterMappings().get(0);

		// servlet-name: the sorted servlet names off servlet tags, but the plain enumeration on a servlet.
		DefaultTagEditor editor = DefaultTagEditor.createTagEditor(mapping, true, false);
		DefaultAttrEditor servletName = (DefaultAttrEditor)field(editor, "<servlet-name>");
		assertTrue(servletName instanceof ServletNameAttrEditor);
		// Off a servlet tag the names are offered sorted.
		assertEquals(Arrays.asList("Alpha", "Zed"), new ArrayList(servletName.getEnumeration()));
		// On a servlet element itself the name editor offers no list.
		assertNull(new ServletNameAttrEditor(doc.getServlets().get(0), servletName.getAttribute()).getEnumeration());

		// taglib-location: the .tld files below WEB-INF, as web paths.
		TagElem taglib = (TagElem)doc.getContentRootTag().getChild(4);
		DefaultAttrEditor location = (DefaultAttrEditor)field(DefaultTagEditor.createTagEditor(taglib, true, false), "<taglib-location>");
		assertTrue(location instanceof TldUriAttrEditor);
		// Only .tld files below WEB-INF are offered, as sorted web paths: WEB-INF/a.xml is not a
		// tld, and top.tld lies outside WEB-INF.
		assertEquals(Arrays.asList("/WEB-INF/a.tld", "/WEB-INF/tags/b.tld"), new ArrayList(location.getEnumeration()));
		assertEquals("/WEB-INF/a.tld", location.getValue().getString());

		// A class attribute is navigable unless the class is primitive.
		com.m7.wide.jwebapp.attredit.JavaTypeAttrEditor type = new com.m7.wide.jwebapp.attredit.JavaTypeAttrEditor(mapping,
			NestedTagAttrUtil.getTagAttribute(mapping, "<servlet-name>"));
		assertFalse(type.isValueNavigable());
		type.setValue(new AttributeValue("int"));
		assertFalse(type.isValueNavigable());
		type.setValue(new AttributeValue(" a.MainServlet "));
		assertTrue(type.isValueNavigable() && type.hasCustomEditor());

		// A bean property offers the fields of its enclosing bean's type, at any depth.
		DocumentMetaData beans = new DocumentMetaData("text/xml/beans");
		beans.setElemClass("bean", BeanElemTest.Bean.class);
		beans.setElemClass("property", BeanElemTest.Property.class);
		XmlDocument beanDoc = new XmlDocument(beans, webApp);
		beanDoc.setText("<beans><bean class='app.Person'><group><property><name>a</name></property></group></bean><property/></beans>");
		TagElem prop = (TagElem)beanDoc.getContentRootTag().getChild(0).getChild(0).getChild(0);
		assertEquals(Arrays.asList("age", "name"), new ArrayList(new BeanPropertyAttrEditor(prop,
			NestedTagAttrUtil.getTagAttribute(prop, "<name>")).getEnumeration()));
		// A property outside any bean gets no list.
		assertNull(new BeanPropertyAttrEditor(beanDoc.getContentRootTag().getChild(1), null).getEnumeration());
	}
}
