// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.componentcore.datamodel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Defaults of a facet's install data model: the facet id, an install action, the facet version
 * named by FACET_VERSION_STR, and the operation run once the install is done.
 */
public class FacetInstallDataModelProvider extends AbstractDataModelProvider
{
	private final String mFacetId;

	public FacetInstallDataModelProvider(String facetId)
	{
		mFacetId = facetId;
	}

	public Object getDefaultProperty(String propertyName)
	{
		if (propertyName.equals("IFacetDataModelProperties.FACET_ID"))
			return mFacetId;
		if (propertyName.equals("IFacetDataModelProperties.FACET_TYPE"))
			return IFacetedProject.Action.Type.INSTALL;
		if (propertyName.equals("IFacetDataModelProperties.FACET_VERSION"))
		{
			IProjectFacet facet = ProjectFacetsManager.getProjectFacet(model.getStringProperty("IFacetDataModelProperties.FACET_ID"));
			return facet.getVersion(model.getStringProperty("IFacetDataModelProperties.FACET_VERSION_STR"));
		}
		if (propertyName.equals("FacetDataModelProvider.NOTIFICATION_OPERATION"))
		{
			return new IDataModelOperation()
			{
				// Tells the listeners of the install that it is done; this stand-in registers none.
				public IStatus execute(IProgressMonitor monitor, IAdaptable info)
				{
					return Status.OK_STATUS;
				}
			};
		}
		return super.getDefaultProperty(propertyName);
	}
}
