// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map keeping the most recently used entries, up to a maximum size. */
public class MruCache extends LinkedHashMap<Object, Object>
{
	public MruCache(int maxSize)
	{
		super(16, 0.75f, true);
		mMaxSize = maxSize;
	}

	protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest)
	{
		return size() > mMaxSize;
	}

	private final int mMaxSize;
}
