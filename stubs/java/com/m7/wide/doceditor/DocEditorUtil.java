// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.doceditor;

import com.m7.wide.HostEditor;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.project.ProjectManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Helpers of the document editors. Which editor each part of a document type gets is registered
 * by the plug-ins in META-INF/wide/plugin.properties, under editor.&lt;doc type&gt;[.&lt;key&gt;].
 */
public class DocEditorUtil
{
	/** The nearest enclosing element that is an instance of cls, or null. */
	public static TagElem getTagParent(DocumentElement elem, Class cls)
	{
		DocumentElement parent = elem.getParent();
		while (parent != null && !cls.isInstance(parent))
			parent = parent.getParent();
		return (TagElem)parent;
	}

	/** What is registered under the key (null: the document's editor) for the document's type, or null. */
	public static String getRegistration(Document doc, String key)
	{
		String name = "editor." + doc.getDocType() + (key == null ? "" : "." + key), value = null;
		try
		{
			for (Properties props : ProjectManager.getRegistrations().values())
				value = props.getProperty(name, value);
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
		return value;
	}

	/** A new instance of the named class made by its constructor taking arguments of the types. */
	public static Object newInstance(String className, Class[] types, Object... args)
	{
		try
		{
			return Class.forName(className.trim()).getConstructor(types).newInstance(args);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** The editor registered for the document's type, on the document. */
	public static MultiPaneEditor createEditor(Document doc, HostEditor hostEditor)
	{
		return (MultiPaneEditor)newInstance(getRegistration(doc, null), new Class[] { Document.class, HostEditor.class }, doc, hostEditor);
	}
}
