package com.m7.wide.jwebapp;

import com.m7.wide.JavaLocator;

/**
 * Describes a WebObject in terms of a variable in a web application scope that
 * implements the WebObject
 *
 */
public interface WebVariableLocator  extends JavaLocator {
	// The scope of the variable
	public static final String VARIABLE_SCOPE = "java.web.var.scope";
	
	// The unique name of the variable used by the scope
	public static final String VARIABLE_NAME = "java.web.var.scope.name";
	
	/**
	 * This is the locator name, unlike the two attribute keys above.
	 */
	public static final String JAVA_WEV_VAR_LOCATOR_NAME = "webVariable";
}
