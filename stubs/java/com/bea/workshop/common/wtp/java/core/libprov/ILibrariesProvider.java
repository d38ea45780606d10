// Stand-in for the host's common framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.wtp.java.core.libprov;

/** A way of giving a facet its libraries; an abstract one is only extended by others. */
public interface ILibrariesProvider
{
	String getId();

	boolean isAbstract();

	/** The provider this one extends, directly or not, that extends none; itself when it extends none. */
	ILibrariesProvider getRootProvider();
}
