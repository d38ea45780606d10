// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionUtil
{
	/** A sorted copy of the list. */
	public static <T extends Comparable<? super T>> List<T> sort(List<T> list)
	{
		List<T> sorted = new ArrayList<T>(list);
		Collections.sort(sorted);
		return sorted;
	}
}
