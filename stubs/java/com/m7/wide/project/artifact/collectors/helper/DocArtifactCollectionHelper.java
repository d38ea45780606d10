// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.project.artifact.collectors.helper;

import com.m7.wide.webapp.WebApp;

import java.util.ArrayList;
import java.util.List;

/** One collection run over the documents of a web app: the documents collected and the references found. */
public class DocArtifactCollectionHelper
{
	private WebApp mWebApp;
	private List mDocuments = new ArrayList();
	private List mReferences = new ArrayList();

	public DocArtifactCollectionHelper(WebApp webApp)
	{
		mWebApp = webApp;
	}

	public WebApp getWebApp()
	{
		return mWebApp;
	}

	public List getDocuments()
	{
		return mDocuments;
	}

	public List getReferences()
	{
		return mReferences;
	}
}
