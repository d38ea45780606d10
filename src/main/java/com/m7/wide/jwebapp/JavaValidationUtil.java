package com.m7.wide.jwebapp;

import com.m7.util.StringUtil;
import com.m7.util.TypeUtil;
import com.m7.wide.jwebapp.resources.ResourceKeys;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.TagElem;

import java.util.List;

/**
 * This utility performs validation of the Java type that is referenced.
 */
public class JavaValidationUtil {
	/**
	 * Checks a Java type that the <code>TagElem tagElem</code> specifies
	 * exists in the web app. If the Java type is unknown, an error ElementMessage
	 * is added to <code>List errors</code>. Relies on
	 * the documents preference:<i>"validation.unresolvedType" : Inspect Elements that reference Java
	 * types not in the application</i>
	 * @param tagElem The tag that specifies the Java Type.
	 * @param type The Java type that the element specifies.
	 * @param errors The ElementMessages that get attached to the tagElem
	 */
	public static void validateType(TagElem tagElem, String type, List errors) {
		// A null type means the element names no type, so nothing is reported.
		if (type == null)
			return;
		
		Document doc = tagElem.getDocument();

		// Nothing is checked when the document's "validation.unresolvedType" preference is off.
		if (!doc.getContentProperties().getBooleanProperty("validation.unresolvedType"))
			return;

		// Array brackets are stripped first, so "int[][]" checks as "int" and "com.x.Foo[]" as
		// "com.x.Foo"; primitives need no class lookup.
		type = StringUtil.strReplaceAll(type, "[]", "");
		if (TypeUtil.isPrimitive(type))
			return;
		
		JavaWebApp webApp = (JavaWebApp)doc.getWebApp();		
		if (!webApp.hasClass(type)) {
			JWebappResourceUtil res = JWebappResourceUtil.getInstance();
			// The stripped type name is the message argument, and the message is added at
			// WANNABE_ERROR severity.
			errors.add(tagElem.createErrorMessage(res.getMessage(ResourceKeys.baseName(), "error.unknownClass", type), ElementMessage.WANNABE_ERROR));
		}
		
	}
}
