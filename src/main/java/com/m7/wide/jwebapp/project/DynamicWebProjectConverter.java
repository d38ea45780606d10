/*
 * Converts an existing folder-based project into an Eclipse faceted dynamic web project. The
 * public static convert checks that .project and .classpath are writable, then runs a workspace
 * runnable inside the caller's runnable context. That runnable reaches the instance convert
 * through the private static convert. The instance convert installs the Java and web facets and
 * marks them fixed, installs the other requested facets, and records their library providers. It
 * then notifies the web app plugins and, for a newly created project, adds the web nature. Facet
 * bookkeeping goes through FacetedProject methods reached by reflection, and failures surface as
 * CoreException.
 */
package com.m7.wide.jwebapp.project;

import com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig;
import com.bea.workshop.common.wtp.java.core.libprov.ILibrariesProvider;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesInstallRecord;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesProviderFramework;
import com.m7.util.ExceptionUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.eclipse.EclipseHostProjectMgr;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.jstudio.Plugin;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebAppFolderMapper;
import com.m7.wide.webapp.WebAppPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jem.util.emf.workbench.ProjectUtilities;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jst.common.project.facet.WtpUtils;
import org.eclipse.jst.common.project.facet.core.ClasspathHelper;
import org.eclipse.jst.j2ee.application.ApplicationPackage;
import org.eclipse.jst.j2ee.application.Module;
import org.eclipse.jst.j2ee.application.internal.operations.AddComponentToEnterpriseApplicationDataModelProvider;
import org.eclipse.jst.j2ee.application.internal.operations.AddComponentToEnterpriseApplicationOp;
import org.eclipse.jst.j2ee.internal.common.J2EEVersionUtil;
import org.eclipse.jst.j2ee.internal.earcreation.EarFacetInstallDataModelProvider;
import org.eclipse.jst.j2ee.internal.project.ManifestFileCreationAction;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.componentcore.internal.operation.FacetProjectCreationOperation;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProject.Action;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * One instance serves one conversion: it pairs the wizard configurator with the workspace project
 * named in its data model.
 */
public class DynamicWebProjectConverter
{
    /**
     * Source of every setting used during conversion: location, folder mappings, facet versions,
     * context root and the wizard data model.
     */
    private DynamicWebProjectConfigurator mConfigurator;
    /**
     * Workspace handle for the project being converted; the constructor takes it by name, so the
     * project may not exist on disk yet.
     */
    private IProject mProject;

    public DynamicWebProjectConverter( DynamicWebProjectConfigurator config )
    {
        mConfigurator = config;

        // Assertions only run when the JVM has them enabled, so a null location is not caught here
        // otherwise.
        assert( mConfigurator.getProjectLocation() != null );

        String projName = mConfigurator.getDataModel().getStringProperty( "IProjectCreationPropertiesNew.PROJECT_NAME" );

        assert( projName != null );

        // getProject only builds a handle and does not check existence, so this succeeds even
        // before the project is created.
        mProject = Plugin.getWorkspace().getRoot().getProject( projName );
    }

    /**
     * Returns false only when a facet version is missing and true once every step has finished;
     * any exception is passed on unchanged to the caller.
     */
    public boolean convert( IProgressMonitor monitor ) throws Exception
    {
        WebProject webProject = mConfigurator.getWebProject();
        // hasWebProject decides two things: whether a project is created from the mappings here,
        // and whether the nature and host notification steps run at the end.
        boolean hasWebProject = ( webProject != null );

        try
        {
            File prjFolder = mConfigurator.getProjectLocation();
            WebAppFolderMapper.MappingInfo[] mappings = mConfigurator.getFolderMappings();

            if ( !hasWebProject )
            {
                // With no existing web project, one is built at the configured location under the
                // workspace project's name, using the folder mappings from the configurator.
                webProject = ProjectManager.getProjectManager().createProject( mConfigurator.getProjectLocation(), mProject.getName(), mappings, "com.m7.webapp.java", true, true, false );
            }

            IProjectFacetVersion javaFacetVersion = mConfigurator.getJavaFacetVersion();

            assert( javaFacetVersion != null );

            IProjectFacetVersion webFacetVersion = mConfigurator.getWebModuleFacetVersion( webProject );

            assert( webFacetVersion != null );

            // This is the real guard, because the asserts above do nothing when assertions are
            // disabled.
            if ( ( javaFacetVersion == null ) || ( webFacetVersion == null ) )
            {
                return false;
            }

            // The sub monitor takes 2 of the 10 units that the private static convert begins with;
            // with a null monitor no progress is reported.
            IFacetedProject facetedProject = ProjectFacetsManager.create( mProject, true, ( monitor == null ? null : new SubProgressMonitor( monitor, 2 ) ) );

            //	Make the workspace see a .settings folder that exists on disk but is not yet known.

            IFolder settingsFolder = mProject.getFolder( ".settings" );

            // A refresh is attempted only when the workspace lacks .settings but the file system
            // has it; any failure is ignored so conversion goes on.
            if ( !settingsFolder.exists() && ( new File( prjFolder, ".settings" ) ).exists() )
            {
                try { settingsFolder.refreshLocal( IResource.DEPTH_ZERO, null ); } catch( java.lang.Throwable th ) {}
            }

            // Collects the facets installed during this run, so they can be merged into the fixed
            // set below.
            Set fixedFacets = new HashSet();
            // Both install configs are built even when the facet is already present; webConfig is
            // also the data model handed to installWebFacet.
            Object javaConfig = javaFacetVersion.createActionConfig( Action.Type.INSTALL, mProject.getName() );
            Object webConfig = webFacetVersion.createActionConfig( Action.Type.INSTALL, mProject.getName() );

            // The Java facet is installed only when absent, and only then is it counted as fixed.
            if ( !facetedProject.hasProjectFacet( javaFacetVersion.getProjectFacet() ) )
            {
                facetedProject.installProjectFacet( javaFacetVersion, javaConfig, ( monitor == null ? null : new SubProgressMonitor( monitor, 1 ) ) );
                fixedFacets.add( javaFacetVersion.getProjectFacet() );
            }

            // When the web config is a data model, the wizard's values are copied into it: config
            // folder, context root, and the EAR flag and name from the wizard's "jst.web" facet
            // model.
            if ( webConfig instanceof IDataModel )
            {
                // The project-root mapping supplies the web content folder; a null result would
                // fail on the next line.
                WebAppFolderMapper.MappingInfo mi = WebAppFolderMapper.findProjectRootMapping( mappings, mProject.getName() );

                assert( mi != null );

                // For rootUri "./" the config folder becomes "/", meaning the project root; a
                // value such as "WebContent" is passed through unchanged.
                String rootUri = mi.getProjectUri();

                ( (IDataModel) webConfig ).setProperty( "IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER", ( rootUri.equals( "./" ) ? "/" : rootUri ) );
                ( (IDataModel) webConfig ).setProperty( "IWebFacetInstallDataModelProperties.CONTEXT_ROOT", mConfigurator.getContextRoot() );

                IFacetProjectCreationDataModelProperties.FacetDataModelMap map = (IFacetProjectCreationDataModelProperties.FacetDataModelMap) mConfigurator.getDataModel().getProperty( "IFacetProjectCreationDataModelProperties.FACET_DM_MAP" );
                IDataModel facetModel = (IDataModel) map.get( "jst.web" );
                boolean addToEar = facetModel.getBooleanProperty( "IJ2EEFacetInstallDataModelProperties.ADD_TO_EAR" );

                ( (IDataModel) webConfig ).setBooleanProperty( "IJ2EEFacetInstallDataModelProperties.ADD_TO_EAR", addToEar );

                String earName = facetModel.getStringProperty( "IJ2EEFacetInstallDataModelProperties.EAR_PROJECT_NAME" );

                ( (IDataModel) webConfig ).setStringProperty( "IJ2EEFacetInstallDataModelProperties.EAR_PROJECT_NAME", earName );
            }

            // The web facet goes through addWebFacet instead of installProjectFacet, so the custom
            // installWebFacet steps run before the facet is recorded.
            if ( !facetedProject.hasProjectFacet( webFacetVersion.getProjectFacet() ) )
            {
                addWebFacet( facetedProject, mProject, webFacetVersion, webConfig, ( monitor == null ? null : new SubProgressMonitor( monitor, 1 ) ), mConfigurator );

                fixedFacets.add( webFacetVersion.getProjectFacet() );
            }

            // The existing fixed facets are merged in first, because setFixedProjectFacets
            // replaces the whole set. For example, if jst.java was installed here and the project
            // already fixed jst.web, both stay fixed.
            if ( fixedFacets.size() > 0 )
            {
                Set set = facetedProject.getFixedProjectFacets();
                Iterator iter = set.iterator();

                while( iter.hasNext() )
                {
                    Object o = iter.next();

                    if ( !fixedFacets.contains( o ) )
                    {
                        fixedFacets.add( o );
                    }
                }

                facetedProject.setFixedProjectFacets( fixedFacets );
            }

            //	Adding other facets requested by user
            //	--------------------------------------------------------------------

            IProjectFacetVersion versions[] = mConfigurator.getAdaptedFacetVersions( webProject );

            // Java and web are compared by facet id and skipped, since they were handled above;
            // every other facet is installed by adaptFacet.
            for( int i = 0; i < versions.length; i++ )
            {
                if ( ( !versions[ i ].getProjectFacet().getId().equals( javaFacetVersion.getProjectFacet().getId() ) ) && ( !versions[ i ].getProjectFacet().getId().equals( webFacetVersion.getProjectFacet().getId() ) ) )
                {
                    adaptFacet( versions[ i ], facetedProject );
                }
            }

            //	Save library installs in a record
            //	--------------------------------------------------------------------

            LibrariesInstallRecord installRecord = new LibrariesInstallRecord( mProject );

            // The Java and web versions are included here as well; a facet gets an entry only when
            // a downloadable-libraries provider is found for it.
            for( int i = 0; i < versions.length; i++ )
            {
                String provider = getFacetLibraryProvider( versions[ i ], mProject );

                if ( provider != null )
                {
                    LibrariesInstallRecord.Entry entry = new LibrariesInstallRecord.Entry( versions[ i ].getProjectFacet().getId(), provider );

                    installRecord.addEntry( entry );
                }
            }

            // The record is saved even when it holds no entries.
            installRecord.save();

            //	Notify plugins about configuration change
            //	--------------------------------------------------------------------

            if ( versions.length != 0 )
            {
                // Only the plugins of the first web app are told, and only when at least one facet
                // version was requested.
                WebAppPlugin[] plugins = webProject.getWebApp( 0 ).getPlugins();

                for( int i = 0; i < plugins.length; i++ )
                {
                    plugins[ i ].configurationChanged();
                }
            }

            // Only a project created by this run gets the web nature added and is announced to the
            // host project manager.
            if ( !hasWebProject )
            {
                Util.addWebProjectNature( mProject, ( monitor == null ? null : new SubProgressMonitor( monitor, 1 ) ) );

                EclipseHostProjectMgr hostProjectMgr = (EclipseHostProjectMgr) WideEnv.getEnv().getHostProjectMgr();

                hostProjectMgr.notifyNewProjectOpen( mProject );
            }

            return true;
        }
        catch( Exception e )
        {
            // The exception is rethrown as is; the private static convert wraps it as a WARNING
            // CoreException.
            throw e;
        }
    }

    /**
     * Scans the providers for this facet version and returns the id of the first non-abstract
     * provider whose root provider id is "downloadable-libraries-provider". Which match comes
     * first depends on the set's iteration order; null means no match.
     */
    private static String getFacetLibraryProvider( IProjectFacetVersion fv, IProject project )
    {
        ModifyFacetedProjectOperationConfig config = ModifyFacetedProjectOperationConfig.create( project );
        Set<ILibrariesProvider> providers = LibrariesProviderFramework.getProviders( fv, config );

        for( ILibrariesProvider provider : providers )
        {
            if ( !provider.isAbstract() )
            {
                ILibrariesProvider root = provider.getRootProvider();

                if ( "downloadable-libraries-provider".equals( root.getId() ) )
                {
                    return( provider.getId() );
                }
            }
        }

        return( null );
    }

    /**
     * Returns early when the exact version is already installed. Otherwise it applies an INSTALL
     * action with no config and saves, always closing the modification in finally.
     */
    private static void adaptFacet( IProjectFacetVersion fv, IFacetedProject facetedProject )
    {
        if ( facetedProject.hasProjectFacet( fv ) )
        {
            return;
        }

        beginModification( facetedProject );

        try
        {
            Action action = new Action( Action.Type.INSTALL, fv, null );

            apply( action, facetedProject );
            save( facetedProject );
        }
        finally
        {
            endModification( facetedProject );
        }
    }

    /**
     * The web facet install and its record run in one workspace operation locked on the root.
     * AVOID_UPDATE holds back resource change notifications until the operation ends. If
     * installWebFacet throws, apply and save are skipped, endModification still runs, and
     * listeners are not notified because the exception propagates.
     */
    private static void addWebFacet( final IFacetedProject prj, final IProject selectedProject, final IProjectFacetVersion webFacetVersion, final Object webConfig, IProgressMonitor monitor, final DynamicWebProjectConfigurator configurator ) throws CoreException
    {
        beginModification( prj );

        try
        {
            final IWorkspaceRunnable wr = new IWorkspaceRunnable()
            {
                public void run( final IProgressMonitor monitor ) throws CoreException
                {
                    // This must run first: it builds the component, folders and classpath that the
                    // recorded facet describes.
                    installWebFacet( selectedProject, webFacetVersion, webConfig, monitor, configurator );

                    final Action action = new Action( Action.Type.INSTALL, webFacetVersion, webConfig );

                    apply( action, prj );
                    save( prj );
                }
            };

            final IWorkspace ws = ResourcesPlugin.getWorkspace();

            // The outer monitor is handed straight to the runnable, and installWebFacet calls
            // beginTask and done on it.
            ws.run( wr, ws.getRoot(), IWorkspace.AVOID_UPDATE, monitor );
        }
        finally
        {
            endModification( prj );
        }

        // Listeners are told only after the modification is closed, so they see the finished
        // state.
        notifyListeners( prj );
    }

    /**
     * Calls FacetedProject.apply by reflection to record the action on the project without running
     * the facet's own install delegate. Any Throwable is logged and swallowed, including a
     * ClassCastException when prj is not a FacetedProject, so the caller keeps going.
     */
    private static void apply( final IFacetedProject.Action action, final IFacetedProject prj )
    {
        try
        {
            Method m = FacetedProject.class.getDeclaredMethod( "apply", new Class[] { IFacetedProject.Action.class } );

            // setAccessible is needed because the method is looked up with getDeclaredMethod and
            // may not be public.
            m.setAccessible( true );
            m.invoke( prj, new Object[] { action } );
        }
        catch( Throwable t )
        {
            LogMgr.getUnhandledExceptionLogger().error( t );
        }
    }

    /**
     * Persists the facet state through the reflective FacetedProject.save; failures are only
     * logged.
     */
    private static void save( final IFacetedProject prj )
    {
        try
        {
            Method m = FacetedProject.class.getDeclaredMethod( "save" );

            m.setAccessible( true );
            m.invoke( prj );
        }
        catch( Throwable t )
        {
            LogMgr.getUnhandledExceptionLogger().error( t );
        }
    }

    /**
     * Fires the reflective FacetedProject.notifyListeners; failures are only logged.
     */
    private static void notifyListeners( final IFacetedProject prj )
    {
        try
        {
            Method m = FacetedProject.class.getDeclaredMethod( "notifyListeners" );

            m.setAccessible( true );
            m.invoke( prj );
        }
        catch( Throwable t )
        {
            LogMgr.getUnhandledExceptionLogger().error( t );
        }
    }

    /**
     * Closes a modification opened by beginModification; callers run it in finally, so it runs
     * even when the work fails.
     */
    private static void endModification( final IFacetedProject prj )
    {
        try
        {
            Method m = FacetedProject.class.getDeclaredMethod( "endModification" );

            m.setAccessible( true );
            m.invoke( prj );
        }
        catch( Throwable t )
        {
            LogMgr.getUnhandledExceptionLogger().error( t );
        }
    }

    /**
     * Opens a modification on the faceted project by reflection; when this fails it is only
     * logged, and the paired endModification is still called.
     */
    private static void beginModification( final IFacetedProject prj )
    {
        try
        {
            Method m = FacetedProject.class.getDeclaredMethod( "beginModification" );

            m.setAccessible( true );
            m.invoke( prj );
        }
        catch( Throwable t )
        {
            LogMgr.getUnhandledExceptionLogger().error( t );
        }
    }

    /**
     * On any Throwable, the raw classpath captured at the start is put back and the error is
     * rethrown as an ERROR CoreException, so the caller does not go on to install the facet. The
     * monitor gets one unit of work and done() is always called. cfg must be an IDataModel.
     */
    private static void installWebFacet( IProject project, IProjectFacetVersion fv, Object cfg, IProgressMonitor monitor, DynamicWebProjectConfigurator configurator ) throws CoreException
    {
        if ( monitor != null )
        {
            monitor.beginTask( "", 1 );
        }

        // current holds the raw classpath taken before any change, so the catch block can restore
        // it.
        IClasspathEntry[] current = null;
        IJavaProject javaProject = null;

        try
        {
            final IDataModel model = (IDataModel) cfg;
            final IJavaProject jproj = JavaCore.create( project );

            javaProject = jproj;
            current = jproj.getRawClasspath();

            // Adds the natures WTP needs before the component and classpath are built.
            WtpUtils.addNatures( project );

            final IWorkspace ws = ResourcesPlugin.getWorkspace();
            final IPath pjpath = project.getFullPath();
            // Example: with no existing component, project /Foo and config folder "WebContent"
            // give /Foo/WebContent; with "/" the path stays /Foo.
            final IPath contentdir = setContentPropertyIfNeeded( model, pjpath, project );
            final IPath webinf = contentdir.append( "WEB-INF" );

            // WEB-INF/lib, along with any missing parent folders, is created only when WEB-INF
            // already exists under the content folder.
            if ( ws.getRoot().getFolder( webinf ).exists() )
            {
                final IPath webinflib = webinf.append( "lib" );

                mkdirs( ws.getRoot().getFolder( webinflib ) );
            }

            final IVirtualComponent c = ComponentCore.createComponent( project );

            // Creates the component metadata for the project.
            c.create( 0, null );

            String contextRoot = model.getStringProperty( "IWebFacetInstallDataModelProperties.CONTEXT_ROOT" );

            // An empty or missing context root falls back to the project name, e.g. "Foo".
            if ( ( contextRoot == null ) || ( contextRoot.length() == 0 ) )
            {
                contextRoot = project.getName();
            }

            // The context root is written only when none is set, but the Java output path is
            // rewritten whenever it differs.
            setContextRootPropertyIfNeeded( c, contextRoot );
            setJavaOutputPropertyIfNeeded( c, jproj.getOutputLocation() );

            final IVirtualFolder webroot = c.getRootFolder();

            // A web root still at "/" is linked to the config folder, e.g. "WebContent" links to
            // /WebContent and "/" becomes "" and links to "/".
            if ( webroot.getProjectRelativePath().equals( new Path( "/" ) ) )
            {
                String propPath = model.getStringProperty( "IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER" );

                if ( propPath.equals( "/" ) )
                {
                    propPath = "";
                }

                webroot.createLink( new Path( "/" + propPath ), 0, null );
            }

            // Each Java source folder is linked into /WEB-INF/classes, but only when that folder
            // exists under the web root.
            final IVirtualFolder jsrc = c.getRootFolder().getFolder( "/WEB-INF/classes" );

            if ( jsrc.getUnderlyingFolder().exists() )
            {
                final IClasspathEntry[] cp = jproj.getRawClasspath();

                for( int i = 0; i < cp.length; i++ )
                {
                    final IClasspathEntry cpe = cp[ i ];

                    if ( cpe.getEntryKind() == IClasspathEntry.CPE_SOURCE )
                    {
                        // Backslashes are replaced so the substring test compares like separators
                        // on every platform.
                        final String path = cpe.getPath().toFile().getPath().toString().replace( '\\', '/' );
                        final String rootPath = webroot.getWorkspaceRelativePath().toFile().toString().replace( '\\', '/' );

                        // Plain substring test: source /Foo/src with web root /Foo/WebContent is
                        // linked as "src". When the web root is /Foo itself, every source path
                        // contains it, so none is linked.
                        if ( path.indexOf( rootPath ) < 0 )
                        {
                            // removeFirstSegments(1) drops the project name, giving a
                            // project-relative path.
                            jsrc.createLink( cpe.getPath().removeFirstSegments( 1 ), 0, null );
                        }
                    }
                }
            }

            final IVirtualFile vf = c.getRootFolder().getFile( new Path( "META-INF/MANIFEST.MF" ) );
            final IFile manifestmf = vf.getUnderlyingFile();

            // A manifest is created only when the root folder lacks one; failures are logged and
            // the install goes on.
            if ( ( manifestmf == null ) || ( !manifestmf.exists() ) )
            {
                try
                {
                    createManifest( project, c.getRootFolder().getUnderlyingFolder(), monitor );
                }
                catch( InvocationTargetException e )
                {
                    LogMgr.getUnhandledExceptionLogger().error( e );
                }
                catch( InterruptedException e )
                {
                    LogMgr.getUnhandledExceptionLogger().error( e );
                }
            }

            // Old entries for this facet are cleared before they are added again, so no duplicates
            // build up.
            ClasspathHelper.removeClasspathEntries( project, fv );

            if ( !ClasspathHelper.addClasspathEntries( project, fv ) )
            {
            }

            // Container id for the web app libraries, appended to the raw classpath below.
            final IPath cont = new Path( "org.eclipse.jst.j2ee.internal.web.container" );

            // Library entries under the web root's WEB-INF/lib are dropped first, since the
            // container added next supplies them.
            removeWebInfLibs( jproj, configurator );

            addToClasspath( jproj, JavaCore.newContainerEntry( cont ) );

            // EAR steps run only when the flag is set and a non-empty EAR name is given.
            if ( model.getBooleanProperty( "IJ2EEFacetInstallDataModelProperties.ADD_TO_EAR" ) )
            {
                final String earProjectName = model.getStringProperty( "IJ2EEFacetInstallDataModelProperties.EAR_PROJECT_NAME" );

                if ( ( earProjectName != null ) && ( !earProjectName.equals( "" ) ) )
                {
                    final String ver = fv.getVersionString();
                    // The web facet version string is turned into a J2EE version id and then into
                    // the text used as the EAR facet version.
                    final String j2eeVersionText = J2EEVersionUtil.convertVersionIntToString( J2EEVersionUtil.convertWebVersionStringToJ2EEVersionID( ver ) );

                    ProjectFacetsManager.create( project );
                    // installEARFacet returns at once when the EAR project already exists, so an
                    // existing EAR is reused.
                    installEARFacet( j2eeVersionText, earProjectName, (IRuntime) model.getProperty( "IFacetProjectCreationDataModelProperties.FACET_RUNTIME" ), monitor );

                    final IProject earProject = ProjectUtilities.getProject( earProjectName );

                    final IVirtualComponent earComp = ComponentCore.createComponent( earProject );

                    IDataModel dataModel = DataModelFactory.createDataModel( new AddComponentToEnterpriseApplicationDataModelProvider()
                    {
                        @Override
                        public Object getDefaultProperty( String propertyName )
                        {
                            // Default URI map: each target component maps to its name plus ".war",
                            // e.g. "Foo" gives "Foo.war".
                            if ( "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENTS_TO_URI_MAP".equals( propertyName ) )
                            {
                                Map map = new HashMap();
                                List components = (List) getProperty( "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT" );

                                for( int i = 0; i < components.size(); i++ )
                                {
                                    IVirtualComponent component = (IVirtualComponent) components.get( i );
                                    String name = component.getName();

                                    name = name + ".war";

                                    map.put( component, name );
                                }
                                return map;
                            }
                            return super.getDefaultProperty( propertyName );
                        }

                        public IDataModelOperation getDefaultOperation()
                        {
                            return new AddComponentToEnterpriseApplicationOp( this.model )
                            {
                                // Each added component always becomes a web module in the
                                // application model.
                                protected Module createNewModule( IVirtualComponent wc )
                                {
                                    return ( (ApplicationPackage) EPackage.Registry.INSTANCE.getEPackage( "application.xmi" ) ).getApplicationFactory().createWebModule();
                                }
                            };
                        }
                    } );
                    dataModel.setProperty( "ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT", earComp );

                    List modList = (List) dataModel.getProperty( "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT" );

                    // The list is taken from the model, this component is appended, and the list
                    // is set back so the model sees the change.
                    modList.add( c );
                    dataModel.setProperty( "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT", modList );
                    try
                    {
                        // Runs without a monitor; an ExecutionException is logged and does not
                        // stop the install.
                        dataModel.getDefaultOperation().execute( null, null );
                    }
                    catch( ExecutionException e )
                    {
                        LogMgr.getUnhandledExceptionLogger().error( e );
                    }
                }
            }
            try
            {
                ((IDataModelOperation) model.getProperty( "FacetDataModelProvider.NOTIFICATION_OPERATION" )).execute( monitor, null );
            }
            catch( ExecutionException e )
            {
                LogMgr.getUnhandledExceptionLogger().error( e );
            }

            if ( monitor != null )
            {
                monitor.worked( 1 );
            }
        }
        catch( final java.lang.Throwable t )
        {
            //	Restore the original classpath on failure, and report the failure to the caller
            if ( ( javaProject != null ) && ( current != null ) )
            {
                try { javaProject.setRawClasspath( current, null ); } catch( java.lang.Throwable t2 ) {}
            }
            // A null message becomes "", and the original Throwable is kept as the cause.
            throw new CoreException( new Status( IStatus.ERROR, "com.m7.nitrox", -1, ( t.getMessage() == null ? "" : t.getMessage() ), t ) );
        }
        finally
        {
            if ( monitor != null )
            {
                monitor.done();
            }
        }
    }

    /**
     * Keeps every classpath entry except library entries whose path starts with
     * /<project>/<root>/WEB-INF/lib. An empty classpath is left untouched.
     */
    private static void removeWebInfLibs( IJavaProject jproj, DynamicWebProjectConfigurator configurator ) throws JavaModelException
    {
        IClasspathEntry[] entries = jproj.getRawClasspath();

        if ( ( entries == null ) || ( entries.length == 0 ) )
        {
            return;
        }

        List list = new ArrayList();
        // Root "./" gives "/Foo/WEB-INF/lib"; root "web" gives "/Foo/web/WEB-INF/lib"; root "web/"
        // keeps its slash.
        String webInf = WebAppFolderMapper.findProjectRootMapping( configurator.getFolderMappings(), jproj.getProject().getName() ).getProjectUri();

        if ( webInf.equals( "./" ) )
        {
            webInf = "";
        }
        else if ( !webInf.endsWith( "/" ) )
        {
            webInf = webInf + "/";
        }

        webInf = webInf + "WEB-INF/lib";
        webInf = "/" + jproj.getProject().getName() + "/" + webInf;

        for( int i = 0; i < entries.length; i++ )
        {
            IClasspathEntry entry = entries[ i ];

            // This is a prefix match, so a library entry in a subfolder of WEB-INF/lib is removed
            // too.
            if ( ( entry.getEntryKind() != IClasspathEntry.CPE_LIBRARY ) || ( !entry.getPath().toString().startsWith( webInf ) ) )
            {
                list.add( entry );
            }
        }

        IClasspathEntry[] newEntries = (IClasspathEntry[]) list.toArray( new IClasspathEntry[ list.size() ] );

        jproj.setRawClasspath( newEntries, null );
    }

    /**
     * Creates a new EAR project at the given J2EE version on the given runtime; an existing
     * project is left untouched. A CoreException is logged and rethrown, while failures adding
     * default facets are only logged.
     */
    private static void installEARFacet( String j2eeVersionText, String earProjectName, IRuntime runtime, IProgressMonitor monitor ) throws CoreException
    {
        final IProject project = ProjectUtilities.getProject( earProjectName );

        if ( project.exists() )
        {
            return;
        }

        try
        {
            IFacetedProject facetProj = ProjectFacetsManager.create( earProjectName, null, monitor );

            facetProj.setRuntime( runtime, monitor );

            IDataModel earFacetInstallDataModel = DataModelFactory.createDataModel( new EarFacetInstallDataModelProvider() );

            earFacetInstallDataModel.setProperty( "IFacetDataModelProperties.FACET_PROJECT_NAME", earProjectName );
            earFacetInstallDataModel.setProperty( "IFacetDataModelProperties.FACET_VERSION_STR", j2eeVersionText );

            Set actions = new HashSet();

            // The action type and version come from the EAR data model's defaults, after
            // FACET_VERSION_STR has been set.
            actions.add( new IFacetedProject.Action( (Action.Type) earFacetInstallDataModel.getProperty( "IFacetDataModelProperties.FACET_TYPE" ), (IProjectFacetVersion) earFacetInstallDataModel.getProperty( "IFacetDataModelProperties.FACET_VERSION" ), earFacetInstallDataModel ) );

            facetProj.modify( actions, null );

            try
            {
                FacetProjectCreationOperation.addDefaultFactets( facetProj, runtime );
            }
            catch( ExecutionException e )
            {
                LogMgr.getUnhandledExceptionLogger().error( e );
            }
        }
        catch( CoreException e )
        {
            LogMgr.getUnhandledExceptionLogger().error( e );

            throw e;
        }
    }

    /**
     * Appends the entry as the last classpath item, with no check for an existing copy.
     */
    private static void addToClasspath( IJavaProject jproj, IClasspathEntry entry ) throws CoreException
    {
        final IClasspathEntry[] current = jproj.getRawClasspath();
        final IClasspathEntry[] updated = new IClasspathEntry[ current.length + 1 ];

        System.arraycopy( current, 0, updated, 0, current.length );

        updated[ current.length ] = entry;

        jproj.setRawClasspath( updated, null );
    }

    /**
     * Creates META-INF/MANIFEST.MF under the given folder when it is absent; CoreException and
     * IOException from the creation are logged, not thrown.
     */
    private static void createManifest( final IProject project, final IContainer aFolder, final IProgressMonitor monitor ) throws CoreException, InvocationTargetException, InterruptedException
    {
        final IFile file = aFolder.getFile( new Path( "META-INF/MANIFEST.MF" ) );

        if ( file.exists() )
        {
            return;
        }

        try
        {
            ManifestFileCreationAction.createManifestFile( file, project );
        }
        catch( final CoreException e )
        {
            LogMgr.getUnhandledExceptionLogger().error( e );
        }
        catch( final IOException e )
        {
            LogMgr.getUnhandledExceptionLogger().error( e );
        }
    }

    /**
     * Sets nothing; it returns the existing component's root folder path, or the project path plus
     * the config folder when no component exists.
     */
    private static IPath setContentPropertyIfNeeded( final IDataModel model, final IPath pjpath, final IProject project )
    {
        final IVirtualComponent c = ComponentCore.createComponent( project );

        if ( c.exists() )
        {
            return( c.getRootFolder().getUnderlyingResource().getFullPath() );
        }

        return( pjpath.append( model.getStringProperty( "IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER" ) ) );
    }

    /**
     * Creates missing parent folders first, recursing until the parent is no longer a folder (the
     * project); existing folders are skipped.
     */
    private static void mkdirs(final IFolder folder) throws CoreException
    {
      if( ! folder.exists() )
      {
        if( folder.getParent() instanceof IFolder )
        {
          mkdirs( (IFolder) folder.getParent() );
        }

        folder.create( true, true, null );
      }
    }

    /**
     * An existing context root is kept; the given value is used only when none is set.
     */
    private static void setContextRootPropertyIfNeeded( final IVirtualComponent c, final String contextRoot ){
        final String existing = c.getMetaProperties().getProperty( "context-root" );

        if( existing == null )
        {
            c.setMetaProperty( "context-root", contextRoot );
        }
      }

    /**
     * Example: output /Foo/build/classes drops the project segment to "build/classes" and is
     * stored as "/build/classes".
     */
    private static void setJavaOutputPropertyIfNeeded( final IVirtualComponent c, final IPath path ){
        final String existing = c.getMetaProperties().getProperty( "java-output-path" );
        String relPath = path.removeFirstSegments( 1 ).toString();

        if( !relPath.startsWith( "/" ) )
        {
            relPath = "/" + relPath;
        }

        if( ( existing == null ) || ( !existing.equals( relPath ) ) )
        {
            c.setMetaProperty( "java-output-path", relPath );
        }
    }

    /**
     * Entry point: preverify runs first, then the conversion runs in the context as a workspace
     * operation. The outcome of the private static convert is returned, and any failure comes back
     * as an ERROR CoreException.
     */
    public static boolean convert( final DynamicWebProjectConfigurator config, final IRunnableContext context, final String taskName ) throws CoreException
    {
        preverify( config );

        // A one-element array lets the anonymous runnable hand its boolean result back to this
        // method.
        final boolean[] results = new boolean[ 1 ];

        final IWorkspaceRunnable wr = new IWorkspaceRunnable()
        {
            public void run( final IProgressMonitor monitor ) throws CoreException
            {
                monitor.setTaskName( taskName );
                results[ 0 ] = convert( config, monitor );
            }
        };

        IRunnableWithProgress op = new IRunnableWithProgress()
        {
            public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
            {
                try
                {
                    IWorkspace ws = ResourcesPlugin.getWorkspace();

                    // The whole workspace root is the scheduling rule, and change notifications
                    // are held back until the conversion ends.
                    ws.run( wr, ws.getRoot(), IWorkspace.AVOID_UPDATE, monitor );
                }
                catch( CoreException e )
                {
                    // IRunnableWithProgress cannot throw CoreException, so it is wrapped here and
                    // unwrapped by the catch below.
                    throw new InvocationTargetException( e );
                }
            }
        };
        try
        {
            // fork=false runs the operation on the calling thread; cancelable=false means it
            // cannot be cancelled.
            context.run( false, false, op );
        }
        catch( Throwable e )
        {
            // The message comes from the exception ExceptionUtil.getRealException returns for the
            // caught one, and an absent message becomes "".
            final String message = ExceptionUtil.getRealException( e ).getMessage();
            final IStatus status = new Status( IStatus.ERROR, "com.m7.nitrox", -1, ( message == null ? "" : message ), e );

            throw new CoreException( status );
        }

        return( results[ 0 ] );
    }

    /**
     * Fails early with an ERROR status when .project or .classpath exists but cannot be written;
     * missing files pass.
     */
    private static void preverify( DynamicWebProjectConfigurator config ) throws CoreException
    {
        File dotproject = new File( config.getProjectLocation(), ".project" );
        File dotclasspath = new File( config.getProjectLocation(), ".classpath" );

        if ( dotproject.exists() && ( !dotproject.canWrite() ) )
        {
            IStatus status = new Status( IStatus.ERROR, "com.m7.nitrox", -1, ".project file is read only", null );

            throw new CoreException( status );
        }

        if ( dotclasspath.exists() && ( !dotclasspath.canWrite() ) )
        {
            IStatus status = new Status( IStatus.ERROR, "com.m7.nitrox", -1, ".classpath file is read only", null );

            throw new CoreException( status );
        }
    }

    /**
     * Gives the monitor 10 units of work, runs the instance conversion, and always calls done. Any
     * Throwable is rethrown as a WARNING CoreException.
     */
    private static boolean convert( DynamicWebProjectConfigurator config, IProgressMonitor monitor ) throws CoreException
    {
        DynamicWebProjectConverter converter = new DynamicWebProjectConverter( config );

        monitor.beginTask( "", 10 );

        boolean result = false;

        try
        {
            result = converter.convert( monitor );
        }
        catch( Throwable e )
        {
            IStatus status = new Status( IStatus.WARNING, "com.m7.nitrox", -1, e.getMessage(), e );

            throw new CoreException( status );
        }
        finally
        {
            monitor.done();
        }

        return( result );
    }
}
