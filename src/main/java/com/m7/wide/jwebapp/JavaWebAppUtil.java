package com.m7.wide.jwebapp;

import com.m7.util.MethodInfo;
import com.m7.wide.mldoc.internal.MutableBoolean;

import java.lang.reflect.Method;

/**
 * Reflection helpers for checking public methods on application classes.
 */
public class JavaWebAppUtil {
	/**
	 * Does this class have this method, including inherited public methods.
	 * The result is cached in the web app's class cache.
	 * @param webApp
	 * @param className
	 * @param mi
	 * @return boolean true if the method exists
	 */
	public static boolean hasMethodCached(final JavaWebApp webApp, final String className, final MethodInfo mi) {
	    ClassCache.CachedValueComputer cvc = new ClassCache.CachedValueComputer() {
            // dependsOnParents is true when the method is missing or inherited, since a change to
            // an ancestor can alter the answer. It is false only when className itself declares
            // the method.
            public Object computeValue(MutableBoolean dependsOnParents) {
                // Use reflection to figure out if method exists
                Method method = findMethod(webApp, className, mi);
                
                // The value depends on the parent classes unless the method is declared
                // in this class itself
                dependsOnParents.value = (method == null || !method.getDeclaringClass().getName().equals(className));
                
                return new Boolean(method != null);
            }
            
            public String convertToString(Object value) {
                // Stored as "true" or "false"; any other stored string reads back as false.
                return value.toString();
            }
            
            public Object convertFromString(String value) {
                return new Boolean(value.equals("true"));
            }
        };

        // The key includes the display signature so that overloads get separate cache entries for
        // the same class.
        final String CACHE_KEY = "JavaWebAppUtil.hasMethod " + mi.getDisplaySignature(true);
        
        Boolean result = (Boolean)webApp.getClassCache().get(className, CACHE_KEY, cvc);
        return result.booleanValue();	    
	}
	
	/**
	 * Find a public method of the class, including inherited ones
	 * @param webApp
	 * @param className
	 * @param mi
	 * @return Method
	 */
	public static Method findMethod(JavaWebApp webApp, String className, MethodInfo mi) {
		// A class that cannot load counts as having no method; getMethods covers public methods
		// only, inherited ones included.
		Class c = webApp.loadClass(className);
		if (c == null) return null;
		
		Method[] methods = c.getMethods();
		for (int i = 0; i < methods.length; ++ i) {
			Method m = methods[i];
			if (isSameMethod(m, mi)) return m;
		}
		
		return null;
	}

	/**
	 * Is this method the same as the supplied method info object
	 * @param m
	 * @param mi
	 * @return boolean
	 */
	public static boolean isSameMethod(Method m, MethodInfo mi) {
		String name = mi.getMethodName();
		// A null name, return type or parameter list in mi acts as a wildcard. Types are compared
		// by Class.getName, so primitives are "int" and arrays "[Ljava.lang.String;".
		if (name != null && !m.getName().equals(name))
			return false;
		
		if (mi.getReturnedType() != null) {
			Class rt = m.getReturnType();
			if (!rt.getName().equals(mi.getReturnedType()))
				return false;				
		}
		
			// Parm types
		String[] strictParmTypes = mi.getParmTypes();			
		if (strictParmTypes != null) {	
			Class[] methodParmTypes = m.getParameterTypes();
			// Lengths are checked first so the index loop stays within both arrays.
			if (methodParmTypes.length != strictParmTypes.length) return false;
				
			for (int j = 0;  j < methodParmTypes.length; ++ j) {
				Class typeOfParmMtd = methodParmTypes[j];
				String strictType = strictParmTypes[j];
				if (!typeOfParmMtd.getName().equals(strictType)) return false;
			}
		}
		
		return true;
	}
}
