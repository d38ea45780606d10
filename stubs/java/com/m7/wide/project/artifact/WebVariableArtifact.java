// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project.artifact;

import com.m7.wide.project.WebProject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A web variable (name, kind or scope, type) and where it is defined. */
public class WebVariableArtifact implements IArtifact, Serializable
{
	/** A class and method (mIsType), or a file path relative to the project folder with an element name, offset and length. */
	public static class DefinitionLocation implements Serializable
	{
		public boolean mIsType;
		public String mTypeOrFileName;
		public String mMethodName;
		public int mOffset;
		public int mLen;

		public DefinitionLocation(boolean isType, String typeOrFileName, String methodName, int offset, int len)
		{
			mIsType = isType;
			mTypeOrFileName = typeOrFileName;
			mMethodName = methodName;
			mOffset = offset;
			mLen = len;
		}
	}

	private String mName;
	private File mDefinitionFile;
	private transient WebProject mProject;
	private boolean mMissing;
	private String mVarKind;
	private String mVarType;
	private List mLocations = new ArrayList();

	public WebVariableArtifact()
	{
	}

	public WebVariableArtifact(String name, boolean global, IArtifact owner, File definitionFile, WebProject project, boolean missing)
	{
		mName = name;
		mDefinitionFile = definitionFile;
		mProject = project;
		mMissing = missing;
	}

	public String getName()
	{
		return mName;
	}

	public File getDefinitionFile()
	{
		return mDefinitionFile;
	}

	public WebProject getProject()
	{
		return mProject;
	}

	public boolean isMissing()
	{
		return mMissing;
	}

	public void setVarKind(String varKind)
	{
		mVarKind = varKind;
	}

	/** The variable's kind, its scope. */
	public String getTypeID()
	{
		return mVarKind;
	}

	public void setVarType(String varType)
	{
		mVarType = varType;
	}

	public String getVarType()
	{
		return mVarType;
	}

	public void addLocation(String type, String methodName)
	{
		mLocations.add(new DefinitionLocation(true, type, methodName, 0, 0));
	}

	public List getLocations()
	{
		return mLocations;
	}
}
