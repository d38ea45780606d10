// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.mldoc.internal;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementIterator;
import com.m7.wide.project.artifact.collectors.ArtifactCollectionMgr;

/**
 * Collects the artifacts of a document's elements.
 */
public class DocumentCollector
{
	/** Records the document in mgr's collection, then each element of it hands its artifacts to mgr (wholeDocument: the plug-in always asks for all). */
	public static void collectArtifacts(ArtifactCollectionMgr mgr, Document doc, boolean wholeDocument)
	{
		mgr.getHelper().getDocuments().add(doc);
		for (ElementIterator it = new ElementIterator(doc); it.hasNext();)
			it.next().collectArtifacts(mgr);
	}
}
