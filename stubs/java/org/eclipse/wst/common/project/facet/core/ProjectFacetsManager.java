// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.project.facet.core;

public class ProjectFacetsManager {
}
