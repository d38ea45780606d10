// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc;

/**
 * A document could not be read or parsed.
 */
public class DocumentException extends Exception
{
	public DocumentException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
