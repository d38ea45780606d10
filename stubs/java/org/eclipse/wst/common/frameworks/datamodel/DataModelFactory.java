// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.HashMap;
import java.util.Map;

public class DataModelFactory
{
	/** A new model whose defaults and operation come from the provider. */
	public static IDataModel createDataModel(AbstractDataModelProvider provider)
	{
		provider.model = new DataModel(provider);
		provider.init();
		return provider.model;
	}

	private static class DataModel implements IDataModel
	{
		private final AbstractDataModelProvider mProvider;
		private final Map<String, Object> mProperties = new HashMap<String, Object>();

		DataModel(AbstractDataModelProvider provider)
		{
			mProvider = provider;
		}

		public Object getProperty(String propertyName)
		{
			// This stub answers any property name; a web tools data model throws for a name its
			// provider does not declare.
			return mProperties.containsKey(propertyName) ? mProperties.get(propertyName) : mProvider.getDefaultProperty(propertyName);
		}

		public void setProperty(String propertyName, Object value)
		{
			mProperties.put(propertyName, value);
		}

		public String getStringProperty(String propertyName)
		{
			return (String)getProperty(propertyName);
		}

		public void setStringProperty(String propertyName, String value)
		{
			setProperty(propertyName, value);
		}

		public boolean getBooleanProperty(String propertyName)
		{
			return Boolean.TRUE.equals(getProperty(propertyName));
		}

		public void setBooleanProperty(String propertyName, boolean value)
		{
			setProperty(propertyName, Boolean.valueOf(value));
		}

		public IDataModelOperation getDefaultOperation()
		{
			return mProvider.getDefaultOperation();
		}
	}
}
