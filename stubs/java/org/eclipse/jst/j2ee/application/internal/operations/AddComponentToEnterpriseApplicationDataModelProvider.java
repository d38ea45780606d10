// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.application.internal.operations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

/**
 * The model for adding TARGET_COMPONENT components to the SOURCE_COMPONENT enterprise application.
 * By default there are no targets and each is deployed under its component name.
 */
public class AddComponentToEnterpriseApplicationDataModelProvider extends AbstractDataModelProvider
{
	public Object getDefaultProperty(String propertyName)
	{
		if (propertyName.equals("ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT"))
			return new ArrayList<IVirtualComponent>();
		if (propertyName.equals("ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENTS_TO_URI_MAP"))
		{
			Map<IVirtualComponent, String> map = new HashMap<IVirtualComponent, String>();
			for (Object c : (List)getProperty("ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT"))
				map.put((IVirtualComponent)c, ((IVirtualComponent)c).getName());
			return map;
		}
		return super.getDefaultProperty(propertyName);
	}

	public IDataModelOperation getDefaultOperation()
	{
		return new AddComponentToEnterpriseApplicationOp(model);
	}
}
