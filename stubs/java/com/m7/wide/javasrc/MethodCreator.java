// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.javasrc;

import com.m7.util.FileUtil;
import com.m7.util.MethodInfo;
import com.m7.util.TypeUtil;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Adds methods to the source files of a web app's classes. */
public class MethodCreator
{
	private WebApp mWebApp;

	public MethodCreator(WebApp webApp)
	{
		mWebApp = webApp;
	}

	/**
	 * Adds a public method with the info's signature to the end of the class's source file in the
	 * project's source folders; its body returns the default value of the returned type.
	 */
	public void createMethod(String className, MethodInfo mi) throws IOException
	{
		File file = new JavaSrcUriResolver(mWebApp).resolve(className.replaceFirst("\\$.*", "").replace('.', '/') + ".java");
		if (file == null)
			throw new FileNotFoundException("No source file for class " + className);
		String src = FileUtil.readTextFile(file, "\n");
		String type = mi.getReturnedType() == null ? "void" : sourceType(mi.getReturnedType());
		StringBuilder m = new StringBuilder("\n\tpublic ").append(type).append(' ').append(mi.getMethodName()).append('(');
		String[] parms = mi.getParmTypes() == null ? new String[0] : mi.getParmTypes();
		for (int i = 0; i < parms.length; i++)
			m.append(i == 0 ? "" : ", ").append(sourceType(parms[i])).append(" arg").append(i);
		m.append(")\n\t{\n");
		if (!type.equals("void"))
			m.append("\t\treturn ").append(type.equals("boolean") ? "false" : TypeUtil.isPrimitive(type) ? "0" : "null").append(";\n");
		m.append("\t}\n");
		int end = src.lastIndexOf('}');
		FileUtil.writeTextFile(file, src.substring(0, end) + m + src.substring(end));
	}

	private static String sourceType(String type)
	{
		return TypeUtil.jniToSignatureName(type).replace('$', '.');
	}
}
