// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

import java.util.Collection;

/**
 * The definition of a tag attribute: name, value type ("string", "numeric" or "boolean"),
 * sub-type (e.g. "type" for a class name) and allowed values.
 */
public class TagAttribute
{
	private String mName;
	private String mType;
	private String mSubType;
	private Collection mEnumeration;

	public TagAttribute(String name, String type, String subType, Collection enumeration)
	{
		mName = name;
		mType = type;
		mSubType = subType;
		mEnumeration = enumeration;
	}

	public String getName()
	{
		return mName;
	}

	public String getSubType()
	{
		return mSubType;
	}

	public Collection getEnumeration()
	{
		return mEnumeration;
	}

	public boolean isString()
	{
		return "string".equals(mType);
	}

	public boolean isNumeric()
	{
		return "numeric".equals(mType);
	}

	public boolean isBoolean()
	{
		return "boolean".equals(mType);
	}
}
