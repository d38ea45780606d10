/*
 * Supplies outline tree labels. Welcome-file nodes show their tag text, and listener nodes pass
 * the node's default string through ObjectUtil.getClassName.
 */
package com.m7.wide.jwebapp.config.editor;

import com.m7.util.ObjectUtil;
import com.m7.wide.docoutline.OutlineLabelProvider;
import com.m7.wide.docoutline.OutlineNode;
import com.m7.wide.jwebapp.config.ListenerElem;
import com.m7.wide.jwebapp.config.WelcomeFileElem;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;

/**
 * Provides the labels for tree nodes in the webapp editor.
 */
public class WebAppLabelProvider extends OutlineLabelProvider
{
	public String getText(OutlineNode node)
    {
		// Default label for every other element type is the node's toString value.
		String text = node.toString();
        DocumentElement elem = node.getElement();
		
		if (elem instanceof WelcomeFileElem)
        {
			text = ElementUtil.getTagText((WelcomeFileElem)elem);
		}
		else if (elem instanceof ListenerElem)
        {
			text = ObjectUtil.getClassName(text);
		}
		
		return text;
	}
}
