// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.project.facet.core.runtime;

/** A server runtime a faceted project targets. */
public interface IRuntime
{
}
