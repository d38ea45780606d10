/*
 * Resolves a marker's java.class attribute to a source position: EclipseJavaTypeRetriever finds
 * the type, its declaration node supplies an offset and length, and that range is narrowed to a
 * named method or field when the marker carries one. The compilation unit's file then supplies the
 * URL. When there is no compilation unit or file location, a type-based location carrying the same
 * range is returned instead. An unknown class shows an error dialog and yields null.
 */
package com.m7.wide.jwebapp.eclipse;

import com.m7.wide.JavaLocator;
import com.m7.wide.Location;
import com.m7.wide.LogMgr;
import com.m7.wide.Marker;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.eclipse.EclipseJavaTypeLocation;
import com.m7.wide.eclipse.EclipseJavaTypeRetriever;
import com.m7.wide.eclipse.util.EclipseTypeUtil;
import com.m7.wide.project.ProjectManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class EclipseJavaLocator implements JavaLocator {
    public Location locate(Marker marker) {
        assert (marker != null);

        String className = marker.getAttributeValue("java.class");
        assert (className != null);

        File projectFolder = marker.getProjectFolder();
        // Markers without a project folder fall back to the first project known to the
        // ProjectManager.
        if(projectFolder == null) {
            projectFolder = ProjectManager.getProjectManager()
                    .getFirstProject().getProjectFolder();
        }

        EclipseJavaTypeRetriever jtr = new EclipseJavaTypeRetriever(className,
                projectFolder);
        IType type = jtr.getJavaType();
        // The user is told here through the dialog, so callers only see null.
        if(type == null) {
            MessageDialog.showError("The class \"" + className
                    + "\" could not be found.");
            return null;
        }

        Location location = new Location();
        TypeDeclaration typeNode = jtr.getTypeDeclaration();
        // Without a declaration node the location keeps its default offset and length.
        if(typeNode != null) {
            // Initialize location to type's name.
            location.setOffset(typeNode.getName().getStartPosition());
            location.setLength(typeNode.getName().getLength());

            // Reset the location to the method name or field name.
            SimpleName nameNode = null;
            String methodName = marker.getAttributeValue("java.method");
            // java.method takes precedence, so java.field is read only when no method attribute is
            // present. A name that matches no declaration leaves the type-name range in place.
            if(methodName != null) {
                MethodDeclaration md = EclipseTypeUtil.findMethodDeclaration(
                        typeNode, methodName);
                if(md != null) {
                    nameNode = md.getName();
                }
            } else {
                String fieldName = marker.getAttributeValue("java.field");
                if(fieldName != null) {
                    VariableDeclarationFragment vdf = EclipseTypeUtil
                            .findFieldDeclaration(typeNode, fieldName);
                    if(vdf != null) {
                        nameNode = vdf.getName();
                    }
                }
            }
            if(nameNode != null) {
                location.setOffset(nameNode.getStartPosition());
                location.setLength(nameNode.getLength());
            }
        }

        // Find the actual file that defines the compilation unit (containing
        // the type).
        ICompilationUnit compilationUnit = jtr.getCompilationUnit();
        // Both fallbacks carry over the offset and length computed above but set no URL.
        if(compilationUnit == null) {
            return new EclipseJavaTypeLocation(type, location.getOffset(),
                    location.getLength());
        }

        IResource iResource = compilationUnit.getResource();
        if(iResource == null || iResource.getLocation() == null) {
            return new EclipseJavaTypeLocation(type, location.getOffset(),
                    location.getLength());
        }

        IPath iPath = iResource.getLocation();
        File file = new File(iPath.toOSString());
        URL url = null;
        try {
            url = file.toURL();
        } catch(MalformedURLException mue) {
            LogMgr.getUnhandledExceptionLogger().warn(
                    "Unable to convert path " + iPath.toOSString()
                            + " to URL", mue);
            // A path that cannot become a URL is logged, and the whole lookup returns null,
            // discarding the computed range.
            return null;
        }
        if(url != null) {
            location.setUrl(url);
        }

        return location;
    }
}
