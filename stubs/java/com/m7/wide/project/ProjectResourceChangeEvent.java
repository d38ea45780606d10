// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project;

import java.io.File;

/** A changed resource of a project: a Java type, or a file. */
public class ProjectResourceChangeEvent
{
	/** A changed type, by name. */
	public static class Type
	{
		private String mTypeName;

		public Type(String typeName)
		{
			mTypeName = typeName;
		}

		public String getTypeName()
		{
			return mTypeName;
		}
	}

	private Type mType;
	private File mFile;

	public ProjectResourceChangeEvent(Type type)
	{
		mType = type;
	}

	public ProjectResourceChangeEvent(File file)
	{
		mFile = file;
	}

	public boolean isTypeChange()
	{
		return mType != null;
	}

	public Type getType()
	{
		return mType;
	}

	public File getFile()
	{
		return mFile;
	}
}
