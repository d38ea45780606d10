// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.webapp;

import java.util.List;

/** Finds the data types of a web app's type names and loads their fields. */
public interface DataTypeIntrospector
{
	/** The type of the name, resolving unqualified names against the imported type names. */
	DataType introspect(String typeName, List importedTypeNames);

	/** Loads the type's class and fields: inherited ones too when inherit, bean properties or else declared fields. */
	void load(DataType dataType, boolean inherit, boolean propAccess);
}
