/*
 * Turns a marker naming a Java resource into a location: the name is resolved to a source file
 * through the web app's JavaSrcUriResolver, and optional offset and length attributes set the
 * range.
 */
package com.m7.wide.jwebapp.eclipse;

import com.m7.util.FileUtil;
import com.m7.wide.Location;
import com.m7.wide.Marker;
import com.m7.wide.javasrc.JavaSrcUriResolver;
import com.m7.wide.jwebapp.JavaResourceLocator;

import java.io.File;

public class EclipseJavaResourceLocator implements JavaResourceLocator {
    public Location locate(Marker marker) {
        Location location = new Location();

        String rsrcName = marker.getAttributeValue("javaResource.rsrcName");
        File srcFile = new JavaSrcUriResolver(marker.getWebApp()).resolve(rsrcName);
        if(srcFile == null) {
            return null;
        }
        location.setUrl(FileUtil.getFileUrl(srcFile));

        String offsetStr = marker.getAttributeValue("javaResource.offset");
        // Length is read only when an offset is present, and a non-numeric value throws
        // NumberFormatException.
        if(offsetStr != null) {
            location.setOffset(Integer.parseInt(offsetStr));
            String lengthStr = marker.getAttributeValue("javaResource.length");
            if(lengthStr != null) {
                location.setLength(Integer.parseInt(lengthStr));
            }
        }

        return location;
    }
}
