// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.frameworks.datamodel;

/** Supplies a data model's default property values and its operation. */
public abstract class AbstractDataModelProvider
{
	protected IDataModel model;

	/** Sets the model's starting properties, once the model exists. */
	public void init()
	{
	}

	/** The value a property has while none is set: none here. */
	public Object getDefaultProperty(String propertyName)
	{
		return null;
	}

	public Object getProperty(String propertyName)
	{
		return model.getProperty(propertyName);
	}

	/** The operation the model drives: none here. */
	public IDataModelOperation getDefaultOperation()
	{
		return null;
	}
}
