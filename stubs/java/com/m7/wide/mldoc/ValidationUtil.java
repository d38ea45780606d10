// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import com.m7.wide.mldoc.resources.ResourceKeys;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

public class ValidationUtil
{
	/**
	 * Adds an error for each child of parent of elemClass whose attribute value repeats the value
	 * of an earlier such child.
	 */
	public static void validateDuplicate(TagElem parent, Class elemClass, String attrName, List errors)
	{
		String text = ResourceBundle.getBundle(ResourceKeys.baseName()).getString("duplicateAttrValue");
		Set<String> values = new HashSet<String>();
		for (int i = 0; i < parent.getChildrenCount(); i++)
		{
			DocumentElement child = parent.getChild(i);
			if (!elemClass.isInstance(child))
				continue;
			String value = NestedTagAttrUtil.getFixedAttrValue((TagElem)child, attrName);
			if (value != null && !values.add(value))
				errors.add(child.createErrorMessage(MessageFormat.format(text, attrName, value), ElementMessage.ERROR));
		}
	}
}
