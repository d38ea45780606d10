// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.tags.attredit;

import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Edits a URI of a file, offering the files below the root folders that have one of the
 * extensions: as web paths ("/WEB-INF/a.tld") when the roots are absolute, else as paths below
 * their root.
 */
public class UriAttrEditor extends DefaultAttrEditor
{
	public UriAttrEditor(DocumentElement elem, TagAttribute ta)
	{
		super(elem, ta);
	}

	protected boolean isAbsolute()
	{
		return false;
	}

	/** The folders holding the files offered: the document's own folder. */
	protected URL[] getRootUrls()
	{
		return new URL[] { UrlUtil.resolveUri(getElement().getDocument().getDocumentUrl(), ".") };
	}

	/** The extensions (without dots, separated by spaces or commas) of the files offered; null offers all. */
	protected String getFileExtensions()
	{
		return null;
	}

	public Collection getEnumeration()
	{
		Set<String> uris = new TreeSet<String>();
		String exts = getFileExtensions();
		for (URL root : getRootUrls())
		{
			File folder = UrlUtil.getUrlFile(root);
			for (File file : FileUtil.getDeepFiles(folder, ""))
			{
				if (exts == null || ("," + exts.replaceAll("[\\s,]+", ",") + ",").contains("," + FileUtil.getFileExtension(file.getName()) + ","))
				{
					try
					{
						uris.add(isAbsolute() ? getElement().getDocument().getWebApp().getFolderMapper().getWebUri(file) : FileUtil.getRelative(folder, file));
					}
					catch (IOException ex)
					{
						throw new UncheckedIOException(ex);
					}
				}
			}
		}
		return uris;
	}
}
