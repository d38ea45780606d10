/*
 * Collects the settings for turning an existing project into a managed web project, and works out
 * from them which facet versions to install. The settings go into plain fields and into a web
 * facet creation data model made in the constructor. The project name is kept only in that model.
 * setWebProject or setProject should run before getAdaptedFacetVersions, because the Java facet
 * lookup reads the project name from the model and yields null until it is set. The facet list
 * combines three sources: a web facet matched to the web.xml version, a Java facet from the
 * compiler level, and facets that the web app's plugins ask for.
 */
package com.m7.wide.jwebapp.project;

import com.m7.util.FileUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.jstudio.Plugin;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.config.WebAppConfigDoc;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppFolderMapper;
import com.m7.wide.webapp.WebAppPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.common.project.facet.JavaFacetUtils;
import org.eclipse.jst.j2ee.internal.web.archive.operations.WebFacetProjectCreationDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelSynchHelper;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * <p>This class stores the configuration that is needed to convert an existing
 * non-Xray web project into an Xray web project.
 */
public class DynamicWebProjectConfigurator {
    private WebProject mWebProject;
    private File mProjectLocation;
    private String mContextRoot;
    private WebAppFolderMapper.MappingInfo[] mMappings;
    private IDataModel mDataModel;
    private DataModelSynchHelper mSyncHelper;
    /**
     * When true, getAdaptedFacetVersions also adds the facets contributed by the web app's
     * plugins.
     */
    private boolean mAutoAddFacets = true;
    /**
     * Explicit compliance level such as "1.5"; null means the project's own compiler level is used
     * instead.
     */
    private String mCompilerCompliance;
    private String mInvalidRuntimeError;


    public DynamicWebProjectConfigurator() {
        mDataModel = DataModelFactory.createDataModel(
            new WebFacetProjectCreationDataModelProvider());
        mSyncHelper = new DataModelSynchHelper(mDataModel);
    }


    /**
     * Builds the facet list in a fixed order: web facet, Java facet, then one per plugin. With a
     * null project only the Java facet can be added, so the array may be empty. A plugin adds
     * nothing when it computes no version, when the facet id lookup throws, or when the facet
     * lacks that version; the last two are logged. The remaining plugins are still processed.
     */
    public IProjectFacetVersion[] getAdaptedFacetVersions(WebProject project) {
        ArrayList facets = new ArrayList();

        IProjectFacetVersion webFacet = (project != null) ? getWebModuleFacetVersion(project) : null;
        if (webFacet != null) facets.add(webFacet);

        IProjectFacetVersion javaFacet = getJavaFacetVersion();
        if (javaFacet != null) facets.add(javaFacet);

        if (project != null && mAutoAddFacets) {
            // Only the first web app of the project is consulted for plugins.
            WebApp webApp = project.getWebApp(0);
            WebAppPlugin[] plugins = webApp.getPlugins();
            for (int i = 0; i < plugins.length; i++) {
                WebAppPlugin plugin = plugins[i];

                String version = plugin.computeFacetVersion();
                if (version != null) {

                    String facetId = plugin.getMetaData().getFacetId();
                    IProjectFacet projectFacet;
                    try {
                        projectFacet = ProjectFacetsManager.getProjectFacet(
                            facetId);
                    } catch (Throwable t) {
                        projectFacet = null;
                        LogMgr.getUnhandledExceptionLogger().error(t);
                    }
                    if (projectFacet != null) {

                        if (projectFacet.hasVersion(version)) {
                            IProjectFacetVersion fv = projectFacet.getVersion(
                                version);
                            if (fv != null) facets.add(fv);
                        } else {
                            LogMgr.getUnhandledExceptionLogger().error(
                                "Facet " + facetId + " does not have version " +
                                version);
                        }
                    }
                }
            }
        }

        return (IProjectFacetVersion[])facets.toArray(
            new IProjectFacetVersion[facets.size()]);
    }


    /**
     * @return the web module facet version that is appropriate for the
     * set web app.
     */
    public IProjectFacetVersion getWebModuleFacetVersion(WebProject project) {
        Set facets = ProjectFacetsManager.getProjectFacets();

        // Casts the first web app to JavaWebApp, so any other web app type throws
        // ClassCastException here.
        int iWebXmlVersion = ((JavaWebApp)project.getWebApp(0)).getAppConfig().
            getVersion(); // version of web.xml
        String webXmlVersion;
        if (iWebXmlVersion == WebAppConfigDoc.VERSION_2_2) {
            webXmlVersion = "2.2";
        }
        else if (iWebXmlVersion == WebAppConfigDoc.VERSION_2_3) {
            webXmlVersion = "2.3";
        }
        else {
            // Any version other than 2.2 or 2.3 falls through to "2.4"; with assertions enabled, a
            // value other than VERSION_2_4 fails here instead.
            assert iWebXmlVersion == WebAppConfigDoc.VERSION_2_4;
            webXmlVersion = "2.4";
        }

        // Scans all registered facets for jst.web and returns the version whose string equals the
        // web.xml version. For example, web.xml 2.3 picks jst.web 2.3. Returns null if none
        // matches.
        Iterator iter = facets.iterator();
        while (iter.hasNext()) {
            IProjectFacet facet = (IProjectFacet)iter.next();
            String id = facet.getId();
            if (id.equals("jst.web")) {
                Set versions = facet.getVersions();
                Iterator iterVers = versions.iterator();
                while (iterVers.hasNext()) {
                    IProjectFacetVersion fv = (IProjectFacetVersion)
                        iterVers.next();
                    String version = fv.getVersionString();
                    if (version.equals(webXmlVersion)) return fv;
                }
            }
        }
        return null;
    }


    /**
     * @return the Java facet that should be used, based on the local
     * <tt>.settings</tt> file. May return <tt>null</tt> if there is no need to
     * add a Java facet.
     */
    public IProjectFacetVersion getJavaFacetVersion() {
        // Returns null while no project name has been set through setProjectName, setProject or
        // setWebProject.
        String projName = mDataModel.getStringProperty(
            "IProjectCreationPropertiesNew.PROJECT_NAME");
        if (projName == null) return null;
        IProject project = Plugin.getWorkspace().getRoot().getProject(projName);
        if (project == null) return null;

        // 1. get default compiler compliance from .settings file
        // 2. explicit compiler compliance overrides default
        String level;
        if (mCompilerCompliance != null) {
            level = mCompilerCompliance;
        } else {
            level = JavaFacetUtils.getCompilerLevel(project);
        }

        // An explicit level such as "1.5" overrides whatever level the project's settings give,
        // and is then mapped to the matching Java facet version.
        return JavaFacetUtils.compilerLevelToFacet(level);
    }


    public void setProjectLocation(File projectFolder) {
        mProjectLocation = projectFolder;
    }


    public File getProjectLocation() {
        return mProjectLocation;
    }


    /**
     * @return the data model that is used for the configuration. Only direct
     * queries on the data model should be made. Do not modify the model
     * directly, but use the set-methods provided by this class.
     */
    public IDataModel getDataModel() {
        return mDataModel;
    }


    /**
     * Takes the location and name from the workspace project; the name goes into the data model
     * rather than into a field.
     */
    public void setProject(IProject project) {
        setProjectLocation(project.getLocation().toFile());
        setProjectName(project.getName());
    }


    public void setWebProject(WebProject project) {
        mWebProject = project;

        // Resolves the workspace project from the URL of the web project's folder. Its location,
        // name, folder mappings and context root are then copied into this configurator.
        IProject prj = Util.UrlToProject(FileUtil.getFileUrl(
            project.getProjectFolder()));
        setProject(prj);
        setProjectLocation(prj.getLocation().toFile());
        setProjectName(prj.getName());

        setFolderMappings(project.getFolderMapper().getMappings());
        setContextRoot(project.getContextRoot());
    }


    public WebProject getWebProject() {
        return mWebProject;
    }


    public void setProjectName(String name) {
        mDataModel.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", name);
    }


    public WebAppFolderMapper.MappingInfo[] getFolderMappings() {
        return mMappings;
    }


    public void setFolderMappings(WebAppFolderMapper.MappingInfo[] mappings) {
        mMappings = mappings;
    }


    public String getContextRoot() {
        // An unset or empty context root is reported as "/"; for example, "" gives "/" while
        // "/shop" is returned unchanged.
        return (mContextRoot == null || mContextRoot.length() == 0)?
            "/" : mContextRoot;
    }


    public void setContextRoot(String contextRoot) {
        mContextRoot = contextRoot;
    }


    /**
     * Sets compiler compliance level. What happens if this level does not exist
     * in the current workspace?
     */
    public void setCompilerCompliance(String cc) {
        // With assertions enabled, only null or a level from "1.1" to "1.6" is accepted. Null
        // brings back use of the project's own level.
        assert cc == null || cc.equals("1.6") || cc.equals("1.5") ||
            cc.equals("1.4") || cc.equals("1.3") || cc.equals("1.2") ||
            cc.equals("1.1");
        mCompilerCompliance = cc;
    }

    /**
     * Determine whether appropriate facets should automatically be added,
     * <em>e.g.</em> the facets that the web app's plugins contribute. The
     * default setting is <tt>true</tt> <em>i.e.</em> facets will be added.
     */
    public void setAutoAddFacets(boolean b) {
        mAutoAddFacets = b;
    }


    public boolean isAutoAddFacets() {
        return mAutoAddFacets;
    }
}
