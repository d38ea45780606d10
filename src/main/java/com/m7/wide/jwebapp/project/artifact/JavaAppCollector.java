package com.m7.wide.jwebapp.project.artifact;

import com.m7.util.UrlUtil;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.mldoc.ElementIterator;
import com.m7.wide.mldoc.internal.DocumentCollector;
import com.m7.wide.project.artifact.collectors.AbstractCollector;
import com.m7.wide.project.artifact.collectors.ArtifactCollectionMgr;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;

public class JavaAppCollector extends AbstractCollector {

  public JavaAppCollector() {
    super();
  }

  /**
   * collect all the artifacts in the given web.xml file. returns false if
   * the file is not web.xml, that is the file is not associated with the
   * WebApp interface of parent folder; return true otherwise.
   */
  public boolean collectArtifacts(DocArtifactCollectionHelper helper, File file, ElementIterator mleDocumentIterator,
      boolean referencesOnly) {
    
    // return false unless the given file is web.xml.
    if (!isWebXml(file, helper.getWebApp())) {
      return false;
    }
        
    // The referencesOnly flag is not read here. The whole web.xml document is always collected
    // once the file matches.
    DocumentCollector.collectArtifacts(new ArtifactCollectionMgr(helper), mleDocumentIterator.getDocument(), true);
    return true;
  }

  public boolean fileNeedsCollectionOrValidation(File file, WebApp webApp) {
    if (webApp == null) return false;
    else return isWebXml(file, webApp);
  }

  private boolean isWebXml(File file, WebApp webApp) {
    // The web app must be a JavaWebApp, or the cast below throws ClassCastException.
    if (webApp == null) return false;
    
    URL webXmlUrl = ((JavaWebApp)webApp).getAppConfig().getDocumentUrl();
    // File.equals compares path names without resolving them, so the same web.xml reached by a
    // differently spelled path does not match.
    return file.equals(UrlUtil.getUrlFile(webXmlUrl));
  }
}
