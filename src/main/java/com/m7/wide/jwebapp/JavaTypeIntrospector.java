package com.m7.wide.jwebapp;

import com.m7.util.ObjectUtil;
import com.m7.util.ReflectionUtil;
import com.m7.util.StringUtil;
import com.m7.util.TypeUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.webapp.DataType;
import com.m7.wide.webapp.DataTypeIntrospector;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//---------------------------------------------------------------------------
/**
 *  The <code>JavaTypeIntrospector</code> is responsible for loading
 *  information about Java DataTypes that are part of webapp application
 *  code. These DataTypes are instances of <code>JavaDataType</code>
 */

public class JavaTypeIntrospector implements DataTypeIntrospector
{
	private JavaWebApp mWebApp;

//---------------------------------------------------------------------------
/**
 *  Creates a JavaTypeIntrospector object.
 */

public JavaTypeIntrospector(JavaWebApp webapp)
{
	mWebApp = webapp;

	// The flag and both Method fields are static, so the lookup runs once for all instances (or
	// again, with the same result, in a thread that starts before the flag is set). Reflection
	// keeps this class usable where these methods are absent.
	if (!mComputedGenericMethods) {
		try {
			ClassLoader cl = getClass().getClassLoader();
			mGenericReturnTypeMethod = ReflectionUtil.findMethod(cl,
				java.lang.reflect.Method.class.getName(), "getGenericReturnType", null);
			mGenericFieldTypeMethod = ReflectionUtil.findMethod(cl,
				java.lang.reflect.Field.class.getName(), "getGenericType", null);
		}
		catch (Exception ex) {
			// Both are cleared together: addDataTypeFields tests only mGenericReturnTypeMethod
			// before it may also use mGenericFieldTypeMethod.
			mGenericFieldTypeMethod = null;
			mGenericReturnTypeMethod = null;
		}
		// Set last, and volatile: a thread that sees the flag also sees both fields.
		mComputedGenericMethods = true;
	}
}

//---------------------------------------------------------------------------
/**
 * Gets the DataType for the given type name, either from the cache or as a
 * new JavaDataType. Array type names are resolved to arrays of their
 * component type.
 */

private DataType getDataType(String typeName)
{
	// Check if the DataType was already cached.
		
	DataType dt = getCachedType(typeName);
	// The cache is checked before JNI conversion, so simple names like "String" and primitive
	// names hit it directly. Any other type gets a fresh JavaDataType on every call and is never
	// stored.
	if (dt != null) {
		return dt;
	}

	if (typeName != null) {
		
		// Try to make a JniName out of of the type name (if the type name
		// already is in JNI form, then the method returns the original).
		typeName = TypeUtil.signatureToJniName(typeName);
		
		// Qualify the simple exception type names with java.lang
		if (typeName.equals("Exception")) {
			// Only these two simple names are qualified here. Other simple java.lang names resolve
			// through the cache.
			typeName = "java.lang.Exception";	
		}
		else if (typeName.equals("Throwable")) {
			typeName = "java.lang.Throwable";	
		}
	}
	
	
	// The type is not cached - create a JavaDataType.
	dt = new JavaDataType(typeName, mWebApp);
	if ((typeName == null) || (typeName.length() == 0)) {
		
		// Reset unknown if no type name
		dt.setUnknown();
		
	} else if (!checkArrayType(dt)) {
		dt.setLoaded(false);
	}
	return dt;
}

//---------------------------------------------------------------------------
/**
 *  Checks if the type is an array type and resolves it if it is.
 */

private boolean checkArrayType(DataType dt)
{
	String typeName = dt.getName();
	int len = typeName.length();
	// Precondition: the name is non-empty, which getDataType ensures before calling.
	if (typeName.charAt(0) != '[') {
		return false;
	}
	
	String componentTypeName = null;
	// Only one-dimensional arrays resolve. "[Ljava.lang.String;" gives "java.lang.String" and "[I"
	// gives "int", but "[[I" and "[[Ljava.lang.String;" return false.
	if (typeName.charAt(len - 1) == ';') {
		
		// An array of an object type
		if ((len > 3) && (typeName.charAt(1) == 'L')) {
			
			// +2 for [L, -1 for ;
			componentTypeName = typeName.substring(2, len - 1);
		}
		
	} else if (len == 2) {
		
		// If we are here, we have an array of a primitive type.
		switch (typeName.charAt(1)) {
		
		case 'B' :
			componentTypeName = "byte";
			break;
		case 'C' :
			componentTypeName = "char";
			break;
		case 'D' :
			componentTypeName = "double";
			break;
		case 'F' :
			componentTypeName = "float";
			break;
		case 'I' :
			componentTypeName = "int";
			break;
		case 'J' :
			componentTypeName = "long";
			break;
		case 'S' :
			componentTypeName = "short";
			break;
		case 'Z' :
			componentTypeName = "boolean";
			break;
		}
	}
	if (componentTypeName == null) {
		return false;
	}
	
	// Mark the type as an array of the resolved component type
	dt.setArray(getDataType(componentTypeName));
	return true;
}

//---------------------------------------------------------------------------
/**
 * Gets the property descriptors for a class. If propAccess is true the bean
 * properties up to the stop class are returned, otherwise the declared
 * fields.
 */

private PropertyDescriptor[] getClassPropertyDescriptors(Class typeClass,
	boolean inherit, boolean propAccess)
{
	Class stopClass = getStopClass(typeClass, inherit);

	if (propAccess) {
		BeanInfo beanInfo;
		try {
			// For interfaces stopClass is null, so every property is returned. Any failure is
			// logged and yields an empty array.
			beanInfo = Introspector.getBeanInfo(typeClass, stopClass);
			return beanInfo.getPropertyDescriptors();
		}
		catch (Throwable ex) {
			LogMgr.getUnhandledExceptionLogger().error("JavaTypeIntrospector.getClassPropertyDescriptors", ex);
			return new PropertyDescriptor[0];
		}
	}
	else {
		return getClassFieldDescriptors(typeClass);
	}
}

//---------------------------------------------------------------------------
/**
 * Gets the property descriptors for the interfaces that are implemented by a
 * class. If the inherit flag is true, then we also add the property 
 * descriptors that are immediately declared by the class.
 */

private PropertyDescriptor[] getInterfacePropertyDescriptors(Class typeClass,
	boolean inherit, boolean propAccess)
{
	Class[] interfaces = typeClass.getInterfaces();
	// Merging is done only when inheriting and the type has direct interfaces. Otherwise the type
	// is introspected alone.
	if ((interfaces.length == 0) || !inherit) {
		return getClassPropertyDescriptors(typeClass, inherit, propAccess);
	}

	List props = new ArrayList();
	Set names = new HashSet();

	// Add the interface methods and then the new methods on the actual class
	// itself.
	for (int i = 0; i <= interfaces.length; i++) {
		// The extra last pass (i == interfaces.length) handles typeClass itself. Interfaces come
		// first, so their descriptor wins on a duplicate name.
		Class interfaze = (i != interfaces.length) ? interfaces[i] : typeClass;
		PropertyDescriptor[] propsa = getClassPropertyDescriptors(interfaze,
			inherit, propAccess);
		
		for (int j = 0; j < propsa.length; j++) {
			PropertyDescriptor pd = propsa[j];
			if (!names.contains(pd.getName())) {
				props.add(pd);
				names.add(pd.getName());
			}
		}
	}
	return (PropertyDescriptor[])props.toArray(new PropertyDescriptor[0]);
}

//---------------------------------------------------------------------------
/**
 *  Gets the declared fields of the given class and wraps them up in a
 *  simple implementation of PropertyDescriptor.
 */

private PropertyDescriptor[] getClassFieldDescriptors(Class typeClass)
{
	// Only fields declared by this class are listed; inherited fields are not.
	Field[] fields = typeClass.getDeclaredFields();
	List<PropertyDescriptor> pdl = new ArrayList<PropertyDescriptor>(fields.length);
	for (int i = 0; i < fields.length; i++) {
		Field field = fields[i];
		try {
			
			// only consider non-static, non-transient fields
			if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
				pdl.add(new FieldDescriptor(field));
			}
		}
		catch (IntrospectionException ex) {
			LogMgr.getUnhandledExceptionLogger().error("JavaTypeIntrospector.getClassFieldDescriptors", ex);
			// One failing field discards the whole result, not just that field.
			return new PropertyDescriptor[0];
		}
	}
	
	// sort on the field name
	Collections.sort(pdl, new Comparator() {
		public int compare(Object o1, Object o2) {
			// This comparison is case-insensitive, so "name" and "Name" sort next to each other in
			// unspecified order.
			return ((FieldDescriptor)o1).getName().compareToIgnoreCase(
				((FieldDescriptor)o2).getName());
		}
	});
	return pdl.toArray(
		new PropertyDescriptor[pdl.size()]);
}

//---------------------------------------------------------------------------
/**
 * Adds property info to the data type corresponding to the fields of a
 * data type.
 */

private void addDataTypeFields(DataType dt,
	PropertyDescriptor[] properties, boolean propAccess)
{
	int count = properties.length;
	for (int i = 0; i < count; i++) {
		Class propClass = null;
		PropertyDescriptor pd = properties[i];
		
		Method readMethod = pd.getReadMethod();
		// With propAccess, a property lacking any read method, such as a write-only property,
		// keeps propClass null and is skipped.
		if ((readMethod == null) && propAccess) {	
			
			// Some property descriptors do not provide a read method - see
			// if we can get an indexed read method instead.
			if (pd instanceof IndexedPropertyDescriptor) {
				IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor)pd;
				readMethod = ipd.getIndexedReadMethod();
				if (readMethod != null) {
					// An indexed-only property is typed Object, since only element access exists.
					propClass = Object.class;
				}
			}
		
		} else {
			propClass = pd.getPropertyType();
		}
		if (propClass != null) {
			DataType genericsComponentType = null;
			// Generics are resolved only for enumerable property types, such as a List.
			if ((mGenericReturnTypeMethod != null) &&
				TypeUtil.isEnumerableClass(propClass)) {
					
				if (readMethod != null) {
					genericsComponentType = getGenericsComponentType(readMethod);
				} else if (pd instanceof FieldDescriptor) {
					genericsComponentType = getGenericsComponentType(((FieldDescriptor)pd).getField());
				}
			}

			// Create a field with the property type as its type
			DataType fieldType = getDataType(propClass.getName());
			fieldType.associateClass(propClass, genericsComponentType);
			JavaDataType.JavaField field = new JavaDataType.JavaField(pd.getName(),
				fieldType, (readMethod != null) ? readMethod.getName() : null);
			if (readMethod != null) {
				field.setInherited(!readMethod.getDeclaringClass().getName().
					equals(dt.getName()));				
			} else {
				// This is reached only without propAccess, where every descriptor is a
				// FieldDescriptor, so the cast holds.
				field.setInherited(!((FieldDescriptor)pd).getField().getDeclaringClass().getName().
					equals(dt.getName()));				
			}
			dt.addField(field);
		}
	}
}

//---------------------------------------------------------------------------
/**
 *  Returns a DataType for the generics component type for the given
 *  method (i.e. for a method "List<QuestionReview> getList()" returns
 *  a DataType for the "QuestionReview" class)
 */
 
private DataType getGenericsComponentType(Method readMethod)
{
	try {
		Object t = mGenericReturnTypeMethod.invoke(readMethod);
		if (t == null) {
			return null;
		}
		
		// The Type's toString gives the text parsed below, for example
		// "java.util.List<com.x.Item>".
		return getGenericsComponentType(t.toString());
	}
	catch (Exception ex) {
		ex.printStackTrace();
		return null;
	}
}

//---------------------------------------------------------------------------
/**
 *  Returns a DataType for the generics component type for the given
 *  field (i.e. for a field "List<QuestionReview> list" returns
 *  a DataType for the "QuestionReview" class)
 */
 
private DataType getGenericsComponentType(Field field)
{
	try {
		Object t = mGenericFieldTypeMethod.invoke(field);
		if (t == null) {
			return null;
		}
		
		return getGenericsComponentType(t.toString());
	}
	catch (Exception ex) {
		return null;
	}
}

//---------------------------------------------------------------------------
/**
 *  Returns a DataType for the generics component type for the given
 *  property type signature
 */
 
private DataType getGenericsComponentType(String signature)
{
	String typeName = getGenericsComponentTypeName(signature);
	return (typeName != null) ? getDataType(typeName) : null;
}

//---------------------------------------------------------------------------
/**
 *  Returns the type name for the generics component type for the given
 *  property type signature (i.e. for an "java.util.List<QuestionReview>"
 *  signature, returns "QuestionReview")
 */
 
private String getGenericsComponentTypeName(String signature)
{
	int startIndex = signature.indexOf('<');
	if (startIndex < 0) {
		return null;
	}
		
	int endIndex = signature.indexOf('>', startIndex);
	if (endIndex < 0) {
		return null;
	}
	// Example: "java.util.List<com.x.Item>" gives "com.x.Item". "java.util.Map<K,V>" gives null.
	String typeName = signature.substring(startIndex + 1, endIndex);
	if (typeName.indexOf(',') >= 0) {
		return null;	// multiple types - we don't handle this
	}
	return typeName;
}

//---------------------------------------------------------------------------
/**
 *  Loads a class. If loading fails and the type name contains no '$', the
 *  name may denote an inner class, so the last dot is converted to '$' and
 *  loading is tried again.
 */

private Class loadClass(String typeName)
{
	ClassLoader classLoader = mWebApp.getAppClassLoader();
	try {
		return classLoader.loadClass(typeName);
	}
	catch (ClassNotFoundException ex) {
		// The retry happens at most once, because the new name contains '$'. "a.b.Outer.Inner"
		// loads "a.b.Outer$Inner", but two nested levels are not resolved.
		if (typeName.indexOf('$') < 0) {
			int dotIndex = typeName.lastIndexOf('.');
			if (dotIndex > 0) {
				return loadClass(
					typeName.substring(0, dotIndex) + '$' +
					typeName.substring(dotIndex + 1));
			}
		}
	}
	catch (Throwable ex) {
		// Other load errors, such as linkage errors, are logged and null is returned.
		LogMgr.getUnhandledExceptionLogger().error("JavaTypeIntrospector.loadClass", ex);
	}
	return null;
}

//---------------------------------------------------------------------------
/**
 * The first time through, allocates the cache of the java types that the
 * user can reference (i.e. int, String, etc.). Returns the cached type for
 * the given name, or null if the type is not cached.
 */

private static synchronized DataType getCachedType(String typeName)
{
	// Lazily allocate the list of Java lang types the first time through
	if (mCachedTypes == null) {
		// It holds 8 primitive names plus 12 java.lang types under two names each, 32 entries in
		// all.
		mCachedTypes = new HashMap(28);

		// Cache the primitives
		String name = Integer.TYPE.getName();
		mCachedTypes.put(name, new JavaDataType(name, null));
		
		name = Boolean.TYPE.getName();
		mCachedTypes.put(name, new JavaDataType(name, null));
		
		name = Character.TYPE.getName();
		mCachedTypes.put(name, new JavaDataType(name, null));
		
		name = Float.TYPE.getName();
		mCachedTypes.put(name, new JavaDataType(name, null));
		
		name = Double.TYPE.getName();
		mCachedTypes.put(name, new JavaDataType(name, null));
		
		name = Byte.TYPE.getName();
		mCachedTypes.put(name, new JavaDataType(name, null));
		
		name = Short.TYPE.getName();
		mCachedTypes.put(name, new JavaDataType(name, null));
		
		name = Long.TYPE.getName();
		mCachedTypes.put(name, new JavaDataType(name, null));
		
		// Cache the java.lang types.  Enter both the standard full name and the simple
		// name into the table for each type.  The simple name map is so a user can
		// reference java.lang types like String with either a full path java.lang.String,
		// or with a simple String

		cacheLangType("Integer");
		cacheLangType("Boolean");
		cacheLangType("Character");
		cacheLangType("Float");
		cacheLangType("Double");
		cacheLangType("Byte");
		cacheLangType("Short");
		cacheLangType("Long");
		cacheLangType("Number");
		cacheLangType("String");
		cacheLangType("StringBuffer");
		cacheLangType("Object");
	}
	return (DataType) mCachedTypes.get(typeName);
}

//---------------------------------------------------------------------------
/**
 *  Creates a data type for a java.lang type and caches it under both its
 *  full and its simple name.
 */

private static DataType cacheLangType(String typeName)
{
	String fullName = "java.lang." + typeName;
	JavaDataType dt = new JavaDataType(fullName, null);
	mCachedTypes.put(fullName, dt);
	// The same instance is stored under both names, so "String" and "java.lang.String" yield an
	// identical object. Call this only while holding getCachedType's lock.
	mCachedTypes.put(typeName, dt);
	return dt;
}

//---------------------------------------------------------------------------
/**
 * Gets the Class that acts as the stopping point when provisioning the
 * properties of a data type. Interfaces have no stop class. If we are not
 * inheriting, then the stop class is the parent of our current data type's
 * Java class. If we are inheriting, then the stop class is the first
 * superclass whose name starts with one of the webapp's non-application
 * data type prefixes, or java.lang.Object otherwise.
 */

private Class getStopClass(Class c, boolean inherit)
{
	if (c.isInterface()) {
		return null;
	}
	if (!inherit) {
		// Introspector excludes the stop class and its ancestors, so only properties declared by c
		// itself remain.
		return c.getSuperclass();
	}
	List stopPrefixes =  mWebApp.getNonAppDataTypePrefixes();
	if (!stopPrefixes.isEmpty()) {
		while (c != null) {
			c = c.getSuperclass();
			if ((c != null) && StringUtil.startsWithAny(c.getName(), stopPrefixes)) {
				return c;
			}
		}

	}
	// With no configured prefixes, every superclass except Object contributes.
	return Object.class;
}

//---------------------------------------------------------------------------
/**
 * Returns the DataType for the given type name, resolving generics
 * component types and, for unqualified names, the given imports. Returns
 * null if an unqualified unknown type cannot be resolved via the imports.
 */

public DataType introspect(String typeName, List importedTypeNames)
{
	String gTypeName = getGenericsComponentTypeName(typeName);
	if (gTypeName != null) {
		
		// We support "type<generics>" format as well
		String realTypeName = typeName.substring(0, typeName.indexOf('<'));
		DataType realType = introspect(realTypeName, importedTypeNames);
		if (realType != null) {
			if (realType.isEnumerable()) {
				realType.setEnumerable(introspect(gTypeName, importedTypeNames));
			}
			return realType;
		}
	}
	DataType type = getDataType(typeName);
	
	// If there is no package in the type name, try to resolve it against
	// some imports
	if ((importedTypeNames != null) && (typeName.indexOf('.') < 0) &&
		type.isUnknown()) {
		String dotTypeName = "." + typeName;
		int count = importedTypeNames.size();
		for (int i = 0; i < count; i++) {
			String importedName = (String)importedTypeNames.get(i);
			// Wildcard imports are tried in list order, and the first known type wins.
			if (importedName.endsWith(".*")) {
				type = getDataType(ObjectUtil.getPackageName(importedName) + dotTypeName);
				if (!type.isUnknown()) {
					return type;
				}
			} else if (importedName.endsWith(dotTypeName)) {
				// A single-type import is matched by its ".Name" suffix and returned without
				// checking that it is known.
				return getDataType(importedName);
			}
		}
		// Returns null when an unqualified unknown name matches no import.
		return null;
	}
	return type;
}

//---------------------------------------------------------------------------
/**
 * Loads the backing class of a data type (corresponding to the java type
 * name that was used in the original lookup) and introspects to resolve
 * field resources.
 */

public void load(DataType dt, boolean inherit, boolean propAccess)
{
	Class typeClass = loadClass(dt.getName());
	if (typeClass == null) {
		dt.setUnknown();
		return;
	}
	
	dt.associateClass(typeClass, null);
	// Array classes get their class associated but no fields.
	if (!typeClass.isArray()) {
		PropertyDescriptor[] pds = null;
		
		// Make sure we handle interfaces properly, 
		if (typeClass.isInterface() && !dt.getName().startsWith("java.")) {
			pds = getInterfacePropertyDescriptors(typeClass, inherit, propAccess);
		}
		else {
			pds = getClassPropertyDescriptors(typeClass, inherit, propAccess);
		}
		if (pds != null) {
			addDataTypeFields(dt, pds, propAccess);
		}
	}
}

//---------------------------------------------------------------------------
/**
 *  Property that is based on a field.
 */

private static class FieldDescriptor extends PropertyDescriptor
{
	@SuppressWarnings("rawtypes")
	public FieldDescriptor(Field field) throws IntrospectionException
	{
		// There are no read or write methods, so getReadMethod is null. getPropertyType must be
		// overridden because the base would report no type.
		super(field.getName(), null, null);
		mField = field;
	}

	public Field getField()
	{
		return mField;
	}
	
	@SuppressWarnings("rawtypes")
	@Override public Class getPropertyType()
	{
		return mField.getType();
	}
	
	
	private Field mField;
		
}

	//
	// Statics
	//

	private static volatile boolean mComputedGenericMethods;	
	
	private static Method mGenericReturnTypeMethod;
	private static Method mGenericFieldTypeMethod;
	
	
	/**
	 * Cache of the primitive and java.lang types
	 */
	
	private static Map mCachedTypes;

//---------------------------------------------------------------------------
}
