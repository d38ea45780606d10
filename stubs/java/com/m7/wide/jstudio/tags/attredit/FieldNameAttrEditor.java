// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.tags.attredit;

import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.webapp.DataType;
import com.m7.wide.webapp.ValueReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Edits the name of a field of a value, offering the field names of the value's type; with nested
 * fields, a dotted value offers the fields of the type its path before the last dot reaches.
 */
public class FieldNameAttrEditor extends DefaultAttrEditor
{
	public FieldNameAttrEditor(DocumentElement elem, TagAttribute ta)
	{
		super(elem, ta);
	}

	protected boolean allowNestedFields()
	{
		return true;
	}

	/** The variable and field path whose fields are offered; the base editor refers to none. */
	protected ValueReference getFieldValueRef()
	{
		return null;
	}

	public Collection getEnumeration()
	{
		ValueReference ref = getFieldValueRef();
		if (ref == null)
			return null;
		DataType type = ref.getVariable().getType();
		String path = ref.getFieldPath();
		String prefix = allowNestedFields() && path != null ? path.substring(0, path.lastIndexOf('.') + 1) : "";
		for (String name : prefix.split("\\."))
		{
			if (name.length() != 0)
			{
				DataType.Field field = type.getField(name);
				if (field == null)
					return Collections.emptyList();
				type = field.getType();
			}
		}
		List<String> names = new ArrayList<String>();
		for (DataType.Field field : type.getFields())
			names.add(prefix + field.getName());
		Collections.sort(names);
		return names;
	}
}
