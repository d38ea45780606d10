package com.m7.wide.jwebapp;

import com.m7.wide.Locator;

//---------------------------------------------------------------------------
/**
 *
 *  The <code>JavaResourceLocator</code> interface defines the set of
 *  constants used by implementations of the "javaResource" locator.
 */

public interface JavaResourceLocator extends Locator
{
	/**
	 * This name is also the prefix of every marker attribute key below.
	 */
	public static final String JAVA_RESOURCE_LOCATOR_NAME =
		"javaResource";

	// Marker attributes
	
	public static final String RESOURCE_NAME = JAVA_RESOURCE_LOCATOR_NAME + ".rsrcName";
	/**
	 * The offset is a character index into the file text, stored as a decimal string. The length
	 * is the key's length.
	 */
	public static final String OFFSET_ATTR = JAVA_RESOURCE_LOCATOR_NAME + ".offset";
	public static final String LENGTH_ATTR = JAVA_RESOURCE_LOCATOR_NAME + ".length";
}
