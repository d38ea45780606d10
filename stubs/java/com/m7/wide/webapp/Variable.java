// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

/** A named variable of a data type in a scope of the web app. */
public class Variable
{
	public Variable(String name, DataType type, int scope)
	{
		mType = type;
	}

	public DataType getType()
	{
		return mType;
	}

	private final DataType mType;
}
