// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc.internal;

/**
 * A boolean holder that anonymous classes can set.
 */
public class MutableBoolean
{
	public boolean value;

	public MutableBoolean()
	{
	}

	public MutableBoolean(boolean value)
	{
		this.value = value;
	}
}
