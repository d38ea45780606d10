// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.application;

/** Makes the parts of an enterprise application's model. */
public class ApplicationFactory
{
	public Module createWebModule()
	{
		return new Module();
	}
}
