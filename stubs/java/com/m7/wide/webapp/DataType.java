// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import com.m7.util.ObjectUtil;
import com.m7.util.TypeUtil;
import com.m7.wide.Marker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A type of a web app, named as Class.getName names it. Its fields are loaded by the web app's
 * introspector the first time they (or whether the type is unknown) are asked for, with bean
 * properties and inheritance.
 */
public class DataType
{
	public DataType(String name, WebApp webApp)
	{
		mName = name;
		mWebApp = webApp;
	}

	public String getName()
	{
		return mName;
	}

	public WebApp getWebApp()
	{
		return mWebApp;
	}

	/** Not loaded: the fields and class are loaded on first use. */
	public void setLoaded(boolean loaded)
	{
		mLoaded = loaded;
	}

	private void ensureLoaded()
	{
		if (!mLoaded && mWebApp != null)
		{
			mLoaded = true;
			mWebApp.getTypeIntrospector().load(this, true, true);
		}
	}

	public boolean isUnknown()
	{
		ensureLoaded();
		return mUnknown;
	}

	public void setUnknown()
	{
		mUnknown = true;
		mLoaded = true;
	}

	/** Makes this an array of the component type. */
	public void setArray(DataType componentType)
	{
		mComponentType = componentType;
	}

	/** The component type of an array type, else null. */
	public DataType getComponentType()
	{
		return mComponentType;
	}

	public void associateClass(Class<?> c, DataType genericsComponentType)
	{
		mClass = c;
		mEnumerable = TypeUtil.isEnumerableClass(c);
		if (genericsComponentType != null)
			mElementType = genericsComponentType;
	}

	/** Whether the associated class holds elements one can go through (a collection, array...). */
	public boolean isEnumerable()
	{
		if (mClass == null)
			ensureLoaded();
		return mEnumerable;
	}

	public void setEnumerable(DataType elementType)
	{
		mEnumerable = true;
		mElementType = elementType;
	}

	/** The type of the elements of an enumerable type, when known. */
	public DataType getElementType()
	{
		return mElementType;
	}

	public void addField(Field field)
	{
		mFields.put(field.getName(), field);
	}

	/** The field of that name, or null. */
	public Field getField(String name)
	{
		ensureLoaded();
		return mFields.get(name);
	}

	/** The fields in the order they were added. */
	public List<Field> getFields()
	{
		ensureLoaded();
		return new ArrayList<Field>(mFields.values());
	}

	/** The name as written in source ("com.x.Item[]"), without package unless qualified. */
	public String getDisplayName(boolean qualified)
	{
		String name = TypeUtil.jniToSignatureName(mName);
		return qualified ? name : ObjectUtil.getClassName(name);
	}

	/** The name of the type this one depends on: its own, or its component's for an array. */
	public String getDependencyTypeName()
	{
		return mComponentType != null ? mComponentType.getName() : mName;
	}

	/** Where the type is defined; a plain data type has no source to mark. */
	public Marker getMarker()
	{
		return null;
	}

	/** A field (or bean property) of a data type. */
	public static class Field
	{
		public Field(String name, DataType type)
		{
			mName = name;
			mType = type;
		}

		public String getName()
		{
			return mName;
		}

		public DataType getType()
		{
			return mType;
		}

		public boolean isInherited()
		{
			return mInherited;
		}

		public void setInherited(boolean inherited)
		{
			mInherited = inherited;
		}

		/** Where the field is defined in the parent type; plainly, its own type's marker. */
		public Marker getMarker(DataType parentType)
		{
			return mType.getMarker();
		}

		private final String mName;
		private final DataType mType;
		private boolean mInherited;
	}

	private final String mName;
	private final WebApp mWebApp;
	private boolean mLoaded = true;
	private boolean mUnknown;
	private DataType mComponentType;
	private Class<?> mClass;
	private boolean mEnumerable;
	private DataType mElementType;
	private final Map<String, Field> mFields = new LinkedHashMap<String, Field>();
}
