/*
 * A Java data type that builds navigation Markers for a class, method or field, and ignores
 * dependencies on java. and javax. types. JavaField keeps a getter name and, when its parent is a
 * JavaDataType, adds java.method or java.field to the parent's marker. For a getter, it also
 * replaces java.class with the class that reflection reports as declaring it.
 */
package com.m7.wide.jwebapp;

import com.m7.util.MethodInfo;
import com.m7.util.TypeUtil;
import com.m7.wide.Marker;
import com.m7.wide.webapp.DataType;
import com.m7.wide.webapp.WebApp;

import java.lang.reflect.Method;

/**
 * Data type used in a Java web application.
 */
public class JavaDataType extends DataType
{
  public JavaDataType(String typeName, WebApp webApp)
  {
    super(typeName, webApp);
  }

  @Override
  public Marker getMarker()
  {
    // Unknown types, unnamed types and primitives get no marker. For example, a type whose
    // component type is named "int" returns null.
    if (isUnknown())
      return null;

    //
    // For array types, we want to return the marker
    // for the component type.
    //
    DataType ct = getComponentType();
    DataType dt = (ct != null ? ct : this);

    String typeName = dt.getName();
    if (typeName == null || TypeUtil.isPrimitive(typeName))
      return null;

    // A new Marker is built on every call, so callers can set attributes on it without affecting
    // other markers.
    Marker marker = new Marker();
    marker.setLocatorName("java");
    marker.setApplicationType("com.m7.webapp.java");
    if (getWebApp() != null)
      marker.setProjectFolder(getWebApp().getProject().getProjectFolder());
    marker.setAttributeValue(
      "java.class", 
      TypeUtil.qualify(typeName));
    marker.setName(dt.getDisplayName(false));

    return marker;
  }

  /**
   * Filters out dependencies on types of the Java library, which
   * are not specific to the current project.
   */
  @Override
  public String getDependencyTypeName()
  {
    String name = super.getDependencyTypeName();
    if (name != null)
    {
      // For example, "java.util.List" and "javax.swing.JList" become null, while "javafx.X" is
      // kept because the test includes the dot.
      if (name.startsWith("java.") || name.startsWith("javax."))
        name = null;
    }

    return name;
  }

  ////////////////////////////////////////////////////////////////
  // Inner classes
  ////////////////////////////////////////////////////////////////

  public static class JavaField extends Field
  {
    public JavaField(String name, DataType type, String readMethodName)
    {
      super(name, type);
      mReadMethodName = readMethodName;
    }

    public String getReadMethodName()
    {
      return mReadMethodName;
    }

    public Marker getMarker(DataType parentType)
    {
      // For a non-Java parent, the field's own type supplies the marker.
      if (!(parentType instanceof JavaDataType))
        return getType().getMarker();

      Marker marker = ((JavaDataType)parentType).getMarker();
      if (marker != null)
      {
        String methName = getReadMethodName();
        if (methName != null)
        {
          marker.setAttributeValue("java.method", methName);
          // Find the base class defining the method:
          Method method = JavaWebAppUtil.findMethod((JavaWebApp)parentType.getWebApp(),
            parentType.getName(), 
            new MethodInfo(methName, getType().getName(), new String[0]));
          if (method != null)
          { 
            // Replaces the parent's class with the declaring class, so an inherited getter points
            // at the base class.
            marker.setAttributeValue("java.class",
              method.getDeclaringClass().getName());
          }
        }
        else
        {
          // With no read method the field is reached directly, so the marker names the field.
          marker.setAttributeValue("java.field", getName());
        }
      }

      return marker;
    }

    private String mReadMethodName;
  }
}
