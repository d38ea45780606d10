// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

/** A value reached from a variable through a (dotted) field path. */
public class ValueReference
{
	public ValueReference(Variable variable, String fieldPath)
	{
		mVariable = variable;
		mFieldPath = fieldPath;
	}

	public Variable getVariable()
	{
		return mVariable;
	}

	public String getFieldPath()
	{
		return mFieldPath;
	}

	private final Variable mVariable;
	private final String mFieldPath;
}
