// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide;

/** Finds where a marker points; registered with the host under the marker's locator name. */
public interface Locator
{
	/** The location, or null when the marker's target cannot be found. */
	Location locate(Marker marker);
}
