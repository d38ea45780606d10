// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

/**
 * The value of a tag attribute.
 */
public class AttributeValue
{
	private String mValue;

	public AttributeValue(String value)
	{
		mValue = value;
	}

	public String getString()
	{
		return mValue;
	}

	public String toString()
	{
		return mValue;
	}
}
