/*
 * A web-variable artifact for Java web apps that records a variable's kind and type and where it
 * is defined, and builds editor markers pointing at each definition. Both constructors take the
 * definition file and project from the owner and the given project and pass them to the
 * superclass. getMarker chooses between a class-and-method locator and a file-offset locator,
 * depending on whether a location is a type. Two artifacts count as having the same content when
 * their variable types match.
 */
package com.m7.wide.jwebapp.project.artifact;

import com.m7.util.ObjectUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.Marker;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.WebVariableArtifact;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Our implementation of WebVariableArtifact. 
 */
public class JavaWebVarArtifact extends WebVariableArtifact {
  public static final long serialVersionUID = 1L;

  public JavaWebVarArtifact() {
    super();
  }

  /**
   * Unlike the five-argument constructor, this one passes false as the last superclass flag and
   * records the defining type and method as a location.
   */
  public JavaWebVarArtifact(String name, IArtifact owner, WebProject project, String varKind, String varType, String typeDefinedIn, String methodNameDefinedIn) {
    super(name, false, owner, owner.getDefinitionFile(), project, false);

    setVarKind(varKind);
    setVarType(varType);
    addLocation(typeDefinedIn, methodNameDefinedIn);
  }
  
  public JavaWebVarArtifact(String name, IArtifact owner, WebProject project, String varKind, String varType) {
    super(name, false, owner, owner.getDefinitionFile(), project, true);
    setVarKind(varKind);
    setVarType(varType);
  }
    
  /**
   * Returns null, so no artifact reference is exposed for these variables.
   */
  public ArtifactRef getRef() {
    return null;
  }

  public Marker getMarker(WebVariableArtifact.DefinitionLocation loc, String appType) {
    // Missing variables get no marker, so callers must handle a null result.
    if( isMissing() ) {
      return null;
    }

    Marker m = new Marker();
    
    // Type locations name the class and method that define the variable; any other location holds
    // a project-relative file path with an offset and length.
    if (loc.mIsType) {
      m.setLocatorName("webVariable");
      m.setApplicationType(appType);
      m.setAttributeValue ( "java.class", loc.mTypeOrFileName );
      m.setAttributeValue ( "java.method", loc.mMethodName );
      m.setAttributeValue (
          "java.web.var.scope", getTypeID());
      m.setAttributeValue (
          "java.web.var.scope.name", getName() );
      m.setProjectFolder ( getProject().getProjectFolder() );
      // The marker name is the getClassName result for the type, a dot, and the method name; for
      // method init it ends in ".init".
      m.setName( ObjectUtil.getClassName(loc.mTypeOrFileName) + "." + loc.mMethodName);
    } else {
      m.setApplicationType("com.m7.webapp.generic");
      m.setLocatorName("simple");
      String fileStr = loc.mTypeOrFileName;
      String elemName = loc.mMethodName;
      assert fileStr != null;
      
      // The path is resolved against the project folder, so file locations must be stored relative
      // to it.
      File file = new File(getProject().getProjectFolder(), fileStr);
      URL url;
      try {
        url = file.toURL();
      } catch (MalformedURLException e) {
        // A URL conversion failure is logged and produces no marker instead of propagating.
        LogMgr.getUnhandledExceptionLogger().error("file.toUrl failed for:" + file, e);
        return null;
      }
      m.setAttributeValue("location.url", url.toString());
      m.setAttributeValue("location.offset", Integer.toString(loc.mOffset));
      m.setAttributeValue("location.length", Integer.toString(loc.mLen));
      // For example, file "WEB-INF/web.xml" with element "servlet" gives the name "web.xml
      // (servlet)".
      m.setName(file.getName() + " (" + elemName + ")");
    }
    
    return m;
  }

  public boolean sameContent(IArtifact other) {
    if (other instanceof JavaWebVarArtifact) {
      JavaWebVarArtifact otherVar = (JavaWebVarArtifact) other;
      // Only the variable types are compared; name, kind and locations do not affect the result,
      // and any other artifact class gives false.
      return ObjectUtil.equalObjects(getVarType(), otherVar.getVarType());
    }
    return false;
  }
}
