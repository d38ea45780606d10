// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.internal.web.archive.operations;

import org.eclipse.wst.common.componentcore.datamodel.FacetInstallDataModelProvider;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;

/** The model of a new web project: its name and, by facet id, its facets' install data models. */
public class WebFacetProjectCreationDataModelProvider extends AbstractDataModelProvider
{
	public void init()
	{
		IFacetProjectCreationDataModelProperties.FacetDataModelMap map = new IFacetProjectCreationDataModelProperties.FacetDataModelMap();
		// This stub maps only the web facet; web tools also map the Java facet.
		map.put("jst.web", DataModelFactory.createDataModel(new FacetInstallDataModelProvider("jst.web")));
		model.setProperty("IFacetProjectCreationDataModelProperties.FACET_DM_MAP", map);
	}
}
