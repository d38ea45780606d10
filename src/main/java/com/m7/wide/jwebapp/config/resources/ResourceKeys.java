/*
 * Builds the resource bundle base name on first call and caches it, joining what
 * ObjectUtil.getPackageName returns for this class with ".resources", and exposes this class for
 * bundle lookup.
 */
package com.m7.wide.jwebapp.config.resources;

import com.m7.util.ObjectUtil;

public class ResourceKeys {

    private static String mBaseName;
    private static final String RSRC_FILE_NAME = "resources";

    public static String baseName() {
        if(mBaseName == null) {
            mBaseName = ObjectUtil.getPackageName(ResourceKeys.class.getName())
                    + "." + RSRC_FILE_NAME;
        }
        return mBaseName;
    }

    public static Class baseClass() {
        return ResourceKeys.class;
    }
}
