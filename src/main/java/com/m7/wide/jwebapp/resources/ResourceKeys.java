/*
 * Holds message keys and icon file names for the jwebapp resource bundle. It also computes that
 * bundle's base name from this class's package plus "resources", which every message lookup in
 * this package passes as its bundle name.
 */
package com.m7.wide.jwebapp.resources;

import com.m7.util.ObjectUtil;

public class ResourceKeys 
{
    public final static String CHOOSE_METHOD = "choose.method";
    public final static String CHOOSE_METHOD_TITLE = "choose.method.title";
    public final static String CHOOSE_METHOD_DESCRIPTION = "choose.method.description";
    public final static String METHODS = "methods";
    public final static String PUBLIC_ICON = "public_co.gif";
    public final static String PROTECTED_ICON = "protected_co.gif";
    public final static String PRIVATE_ICON = "private_co.gif";
    

  private static String mBaseName;

  private final static String RSRC_FILE_NAME = "resources";

  /**
   * Built on the first call by appending ".resources" to the package name from ObjectUtil, then
   * cached in a static field for later calls.
   */
  public static String baseName()
  {
    if (mBaseName == null)
    {
      mBaseName = ObjectUtil.getPackageName(ResourceKeys.class.getName())
                  + "." + RSRC_FILE_NAME;
    }

    return mBaseName;
  }

  /**
   * Serves as the anchor class for resource lookups, for example when images are fetched through
   * ImageCache.
   */
  public static Class baseClass()
  {
    return ResourceKeys.class;
  }
}
