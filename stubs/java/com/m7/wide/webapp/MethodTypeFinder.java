// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import java.util.Collection;
import java.util.Set;

public interface MethodTypeFinder
{
	/** MethodParams: the constant names passed to the given methods, with the types of the values passed beside them. */
	Collection getMethodCalls(CodeAnalyzer.MethodDesc[] searchedMethods);

	/** The MethodDescs of the calls made on the method's own class and its direct superclass. */
	Collection getInvokedMethods();

	/** The types that reach the value argument passed under the constant name mValue. */
	public static class MethodParam
	{
		public final CodeAnalyzer.MethodDesc mMethod;
		public final String mValue;
		public final Set mTypes;

		public MethodParam(CodeAnalyzer.MethodDesc method, String value, Set types)
		{
			mMethod = method;
			mValue = value;
			mTypes = types;
		}
	}
}
