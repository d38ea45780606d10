// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

/** A method described by name, returned type and parameter types (class names; null means any). */
public class MethodInfo
{
	public MethodInfo(String methodName, String returnedType, String[] parmTypes)
	{
		mMethodName = methodName;
		mReturnedType = returnedType;
		mParmTypes = parmTypes;
	}

	public MethodInfo(MethodInfo other)
	{
		this(other.mMethodName, other.mReturnedType, other.mParmTypes == null ? null : other.mParmTypes.clone());
	}

	public String getMethodName()
	{
		return mMethodName;
	}

	public void setMethodName(String methodName)
	{
		mMethodName = methodName;
	}

	public String getReturnedType()
	{
		return mReturnedType;
	}

	public String[] getParmTypes()
	{
		return mParmTypes;
	}

	/** E.g. "void save(String, int)"; qualified keeps the full type names. */
	public String getDisplaySignature(boolean qualified)
	{
		StringBuilder buf = new StringBuilder();
		if (mReturnedType != null)
			buf.append(displayType(mReturnedType, qualified)).append(' ');
		buf.append(mMethodName).append('(');
		for (int i = 0; mParmTypes != null && i < mParmTypes.length; i++)
			buf.append(i == 0 ? "" : ", ").append(displayType(mParmTypes[i], qualified));
		return buf.append(')').toString();
	}

	private static String displayType(String type, boolean qualified)
	{
		type = TypeUtil.jniToSignatureName(type);
		return qualified ? type : ObjectUtil.getClassName(type);
	}

	private String mMethodName;
	private String mReturnedType;
	private String[] mParmTypes;
}
