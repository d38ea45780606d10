// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import java.util.Arrays;
import java.util.Objects;

public interface CodeAnalyzer
{
	MethodTypeFinder createTypeFinder(MethodDesc methodDesc, WebApp webApp);

	/** A method by its class, name and parameter types; equal and hashed by these, as it keys caches. */
	public static class MethodDesc
	{
		public static final String[] VOID = new String[0];

		public final String mType;
		public final String mMethodName;
		public final String[] mParamTypes;

		public MethodDesc(String type, String methodName, String[] paramTypes)
		{
			mType = type;
			mMethodName = methodName;
			mParamTypes = paramTypes;
		}

		public boolean equals(Object o)
		{
			if (!(o instanceof MethodDesc))
				return false;
			MethodDesc d = (MethodDesc)o;
			return Objects.equals(mType, d.mType) && Objects.equals(mMethodName, d.mMethodName)
				&& Arrays.equals(mParamTypes, d.mParamTypes);
		}

		public int hashCode()
		{
			return Objects.hash(mType, mMethodName) * 31 + Arrays.hashCode(mParamTypes);
		}
	}
}
