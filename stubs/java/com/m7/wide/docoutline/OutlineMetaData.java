// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.docoutline;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Which tags a document's outline shows, read from an outline file: a line per tag name, which
 * may be followed by the name of the sub-tag whose text labels the tag's nodes; '#' starts a
 * comment line.
 */
public class OutlineMetaData
{
	private Document mDocument;
	private Map<String, String> mLabelTags = new HashMap<String, String>();

	public static OutlineMetaData getOutlineMetaData(URL url, Document doc)
	{
		OutlineMetaData md = new OutlineMetaData();
		md.mDocument = doc;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8")))
		{
			for (String line; (line = in.readLine()) != null;)
			{
				String[] words = line.trim().split("\\s+");
				if (words[0].length() != 0 && !words[0].startsWith("#"))
					md.mLabelTags.put(words[0], words.length > 1 ? words[1] : null);
			}
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
		return md;
	}

	/** The outline: a node for each tag shown, under the node of its nearest shown ancestor. */
	public OutlineNode createOutline()
	{
		OutlineNode root = new OutlineNode(mDocument.getRootElement(), null);
		addNodes(root, mDocument.getRootElement());
		return root;
	}

	private void addNodes(OutlineNode parent, DocumentElement elem)
	{
		for (int i = 0; i < elem.getChildrenCount(); i++)
		{
			DocumentElement child = elem.getChild(i);
			OutlineNode node = parent;
			if (child instanceof TagElem && mLabelTags.containsKey(((TagElem)child).getTagName()))
			{
				String labelTag = mLabelTags.get(((TagElem)child).getTagName());
				node = new OutlineNode(child, labelTag != null ? ElementUtil.getTagText(labelTag, (TagElem)child) : null);
				parent.add(node);
			}
			addNodes(node, child);
		}
	}
}
