// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse;

import com.m7.wide.Location;

import org.eclipse.jdt.core.IType;

/** A text range in a Java type that has no file of its own to name, such as one in a jar; the host opens the type. */
public class EclipseJavaTypeLocation extends Location
{
	private IType mType;

	public EclipseJavaTypeLocation(IType type, int offset, int length)
	{
		mType = type;
		setOffset(offset);
		setLength(length);
	}

	public IType getJavaType()
	{
		return mType;
	}
}
