// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/** Keeps the controls of a page in step with a data model; this plug-in binds no controls. */
public class DataModelSynchHelper
{
	/**
	 * The model is ignored here, unlike the real helper, which listens to its property changes.
	 */
	public DataModelSynchHelper(IDataModel model)
	{
	}
}
