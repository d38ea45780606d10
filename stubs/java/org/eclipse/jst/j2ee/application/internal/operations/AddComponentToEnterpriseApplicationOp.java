// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.application.internal.operations;

import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.j2ee.application.ApplicationFactory;
import org.eclipse.jst.j2ee.application.ApplicationPackage;
import org.eclipse.jst.j2ee.application.Module;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

/**
 * Adds each target component to the enterprise application as a module at its URI. The application
 * records its modules as meta properties "module.&lt;uri&gt;" naming the component.
 */
public class AddComponentToEnterpriseApplicationOp implements IDataModelOperation
{
	private static final ApplicationFactory sFactory = ApplicationPackage.eINSTANCE.getApplicationFactory();

	protected IDataModel model;

	public AddComponentToEnterpriseApplicationOp(IDataModel model)
	{
		this.model = model;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		IVirtualComponent application = (IVirtualComponent)model.getProperty("ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT");
		Map uris = (Map)model.getProperty("ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENTS_TO_URI_MAP");
		for (Object o : (List)model.getProperty("ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT"))
		{
			IVirtualComponent component = (IVirtualComponent)o;
			Module module = createNewModule(component);
			module.setUri((String)uris.get(component));
			application.setMetaProperty("module." + module.getUri(), component.getName());
		}
		return Status.OK_STATUS;
	}

	/** A web module, the kind of module this plug-in adds. */
	protected Module createNewModule(IVirtualComponent component)
	{
		return sFactory.createWebModule();
	}
}
