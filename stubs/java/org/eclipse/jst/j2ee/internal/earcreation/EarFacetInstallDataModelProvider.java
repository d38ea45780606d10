// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.internal.earcreation;

public class EarFacetInstallDataModelProvider {
}
