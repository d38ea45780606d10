// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.application;

/** A module of an enterprise application, deployed at its URI. */
public class Module
{
	private String mUri;

	public String getUri()
	{
		return mUri;
	}

	public void setUri(String uri)
	{
		mUri = uri;
	}
}
