// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.wst.common.frameworks.datamodel;

/** Named properties; a property never set has its provider's default value. */
public interface IDataModel
{
	Object getProperty(String propertyName);

	void setProperty(String propertyName, Object value);

	String getStringProperty(String propertyName);

	void setStringProperty(String propertyName, String value);

	boolean getBooleanProperty(String propertyName);

	void setBooleanProperty(String propertyName, boolean value);

	IDataModelOperation getDefaultOperation();
}
