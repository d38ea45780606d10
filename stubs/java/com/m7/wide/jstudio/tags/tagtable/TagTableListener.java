// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.tags.tagtable;

import com.m7.wide.mldoc.TagElem;

/** Told of the rows a tag table adds, removes and edits. */
public interface TagTableListener
{
	public void addTag(TagElem elem);

	public void removeTag(TagElem elem);

	public void editTag(TagElem elem);
}
