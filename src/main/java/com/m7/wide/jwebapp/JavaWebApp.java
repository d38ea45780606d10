package com.m7.wide.jwebapp;

import com.bea.workshop.common.util.classloader.JarClassLoader;
import com.m7.util.FileUtil;
import com.m7.util.StringUtil;
import com.m7.util.TypeUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.FileChangeNotifier;
import com.m7.wide.Marker;
import com.m7.wide.ResourceUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.jwebapp.codeanalysis.CodeAnalyzerFactory;
import com.m7.wide.jwebapp.config.WebAppConfigDoc;
import com.m7.wide.jwebapp.config.WebAppConfigUtil;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.project.ProjectResourceChangeEvent;
import com.m7.wide.project.ProjectResourceChangeListener;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.CodeAnalyzer;
import com.m7.wide.webapp.DataTypeIntrospector;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppMetaData;

import java.beans.Introspector;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Web app backed by a Java classpath. It lazily builds and caches the application class loader and
 * the web.xml config document, and drops them when types, classpath files, web.xml or plugin
 * configuration change.
 */
public class JavaWebApp extends WebApp implements ProjectResourceChangeListener, FileChangeNotifier.ChangeListener {
	// Class cache used by non-application classes
	private ClassCache mClassCache = new ClassCache(this);
	
	// Application class loader stuff
	private JarClassLoader mAppClassLoader;
	/**
	 * Incremented on every invalidation, even when no loader existed, so callers can compare
	 * counts to detect a classpath change.
	 */
	private int mClassLoaderChangeCount;
	
	// Application config document
	private WebAppConfigDoc mAppConfig;
	
	// Constants
	public static final String APP_TYPE = "com.m7.webapp.java";
	public static final String WEBAPP_CONFIG_DOC_TYPE = "text/xml/webapp-config";
	public static final String WEB_INF = "WEB-INF/";
	public static final String META_INF = "META-INF/";
	public static final String WEB_INF_LIB_URI = WEB_INF + "lib/";
	public static final String WEB_APP_CONFIG_FILE_NAME = "web.xml";
	public static final String WEB_APP_CONFIG_URI = WEB_INF + WEB_APP_CONFIG_FILE_NAME;
	public static final String J2EE_PROJ_PROPERTY = "project.j2eeJar";
	public static final String J2EE_JAR_1_3 = "j2ee-1.3";
	public static final String J2EE_JAR_1_4 = "j2ee-1.4";

	/**
	 * @param appInfo
	 * @param proj
	 */
	public JavaWebApp(WebAppMetaData appInfo, WebProject proj) {
		super(appInfo, proj);
	
		// Register for changes to resources in the project

		proj.addProjectResourceChangeListener(this);
	}
	
	public ResourceUtil getResourceUtil() {
		return JWebappResourceUtil.getInstance();
	}
	
	/**
	 * Get the application configuration document for this project
	 * @return {@link WebAppConfigDoc}
	 */
	public synchronized WebAppConfigDoc getAppConfig() {
		// Loaded lazily; fileChanged and pluginConfigurationChanged null the field so the next
		// call reloads it.
		if (mAppConfig == null) loadAppConfig();
		return mAppConfig;
	}
	
	/**
	 * Get the class cache used for resolving information about non-application classes
	 * @return {@link ClassCache}
	 */
	public ClassCache getClassCache() {
		return mClassCache;
	}
	
	/**
	 * Load the application configuration document
	 */
	private void loadAppConfig() {
		// A null URL (no WEB-INF/web.xml) or a parse failure both fall back to an empty in-memory
		// "<web-app></web-app>" document, so mAppConfig is never null afterwards.
		URL appConfigUrl = resolveUri(WEB_APP_CONFIG_URI);		
		boolean createSpoofedAppConfig = false;
		try {
			if (appConfigUrl == null)
				createSpoofedAppConfig = true;
			else
				mAppConfig = (WebAppConfigDoc)DocumentFactory.createDocument(appConfigUrl, this);
		} catch (DocumentException ex) {
			createSpoofedAppConfig = true;
		}
		
		if (createSpoofedAppConfig) {
			// If the application config file isn't available create one in memory
			// and set the location of the doc
			mAppConfig = (WebAppConfigDoc)DocumentFactory.createDocument(WEBAPP_CONFIG_DOC_TYPE, this);
			mAppConfig.setText("<web-app></web-app>");
			mAppConfig.setDocumentUrl(appConfigUrl);
		}
		
		// In any case make the doc read only
		mAppConfig.setReadOnly(true);
		
		// Track the app-config file to handle modifications
		FileChangeNotifier.track(appConfigUrl, this);
	}
	
	/**
	 * Gets a class loader for the application, built from the files of the
	 * project's classpath URLs. The loader is cached until invalidated.
	 * @return ClassLoader
	 */
	public synchronized JarClassLoader getAppClassLoader() {
		// Kept until invalidateAppClassLoader clears it.
		if (mAppClassLoader != null) return mAppClassLoader;
		
		// Get all the jars or directories in the project
		List urls = WideEnv.getEnv().getHostProjectMgr().getProjectClassPathUrls(getProject().getProjectFolder(), false);

		// Null URLs and URLs that UrlUtil cannot map to a local file are skipped, so the loader
		// covers only file-backed classpath entries.
		int urlCount = urls.size();
		List<File> fileList = new ArrayList<File>(urlCount);
			
		for (int i=0; i < urlCount; i++) {
			URL url = (URL)urls.get(i);
			if (url != null) {
				File file = UrlUtil.getUrlFile(url);
				if (file != null) fileList.add(file);
			}
		}	
		// Create the application jar class loader
		mAppClassLoader = new JarClassLoader(fileList, null);
		return mAppClassLoader;
	}
	
	/**
	 * Close the application class loader reader.
	 *
	 */
	public synchronized void closeAppClassLoader() {
		// The reference is kept; only invalidateAppClassLoader clears it so that a new loader gets
		// built.
		if (mAppClassLoader != null) {
			mAppClassLoader.close();
		}
	}
	
	/**
	 * Load a Java class from the applications classpath
	 * @param className Name of class
	 * @return The {@link Class} object or null if the class
	 * does not exist
	 */
	public Class loadClass(String className) {
		// Any Throwable, linkage errors included, becomes null, so callers treat an unloadable
		// class as missing.
		try {
			return getAppClassLoader().loadClass(className);
		} catch (Throwable ex) {
			return null;
		}		
	}
	
	/**
	 * Check if the web application contains the class <code>className</code>
	 * @param className The Java class name
	 * @return boolean true if the class exists with the application or project
	 */
	public boolean hasClass(String className) {
		// Looks up the class file as a resource instead of loading the class, e.g. "com.x.Foo"
		// becomes "com/x/Foo.class".
		String classFile = className.replace('.', '/') + ".class";
		URL url = getAppClassLoader().getResource(classFile);
		return (url != null);
	}


	/**
	 * Check if the web application class <code>className</code> has the
	 * class <code>superClassName</code> as a parent.
	 * @param className The Java class name
	 * @param superClassName The Java class name for the super class
	 * @return boolean true if <code>superClassName</code> is a parent of <code>className</code>
	 */
	public boolean isSubClass(String className, String superClassName) {
		// Null names give false; the assertions exclude primitives and java.* super class names.
		if (className == null || superClassName == null) return false;
		assert !superClassName.startsWith("java.");
		assert !TypeUtil.isPrimitive(className) && !TypeUtil.isPrimitive(superClassName);
		
		// A class is always subtype of itself
		if (className.equals(superClassName)) return true;
		
		JarClassLoader loader = null;
		try {
			Class type = null;
			try {
				loader = getAppClassLoader();
				type = loader.loadClass(className);
			} catch (Throwable ex) {
				return false;
			}
			
			// Start from superclass
			while (true) {
				// The walk stops at the first java.* ancestor, which is why superClassName must
				// not start with "java.".
				type = type.getSuperclass();
				if (type == null) return false;
				String superName = type.getName();
			
				if (superName.equals(superClassName))
					return true;
				else if (superName.startsWith("java."))
					return false;
			}
		} finally {
			if (loader != null) loader.close();
		}
	}
	
	/**
	 * Set application class loader to null. If previously loaded then it is
	 * closed. A new class loader is created and used upon the next request
	 * for the class loader
	 *
	 */
	public synchronized void invalidateAppClassLoader() {
		// Introspector caches are flushed only when a loader existed, because they may hold
		// classes from the old loader.
		if (mAppClassLoader != null) {
			mAppClassLoader.close();
			mAppClassLoader = null;
			// Flush the caches since class loader has changed
			Introspector.flushCaches();
		}
		++mClassLoaderChangeCount;
	}
	
	public Collection<File> getClasspath() {
		return getAppClassLoader().getFiles();
	}
	
	public int getClassLoaderChangeCount() {
		return mClassLoaderChangeCount;
	}

	/**
	 * Closing the loader and bumping the change count happen before the superclass closes.
	 */
	public void close() {
		invalidateAppClassLoader();
		super.close();
	}

	public String getDocTypeFromUrl(URL url) {
		// Only the resolved WEB-INF/web.xml URL gets the config document type; every other URL
		// goes to the superclass.
		URL appConfigUrl = resolveUri(WEB_APP_CONFIG_URI);
		if (appConfigUrl != null && appConfigUrl.equals(url))
		    return WEBAPP_CONFIG_DOC_TYPE;
		return super.getDocTypeFromUrl(url);
	}
	
	public boolean isMappedUri(String uri) {
		// "j_security_check" is the servlet form-login action, which the container handles, so it
		// counts as mapped without a web.xml entry.
		if (uri == null) return false;
		else if (uri.equals("j_security_check")) return true;
		
		return WebAppConfigUtil.isMappedUri(getAppConfig(), uri);
	}

	protected DataTypeIntrospector createTypeIntrospector() {
		DataTypeIntrospector introspector = super.createTypeIntrospector();
		// The Java introspector is used only when the superclass supplies none.
		if (introspector == null)
			introspector = new JavaTypeIntrospector(this);
		return introspector;
	}
	
	/**
	 * The type is a Java class name
	 */
	public Marker getTypeMarker(String type) {
		// The marker is bound to the project's web app at index 0; java.method is set to null so
		// only the class is referenced.
		Marker m = new Marker("java", getProject().getWebApp(0));
		m.setAttributeValue("java.class", type);
		m.setAttributeValue("java.method", null);
		return m;
	}
	
	protected CodeAnalyzer createCodeAnalyzer() {
		return CodeAnalyzerFactory.createCodeAnalyzer();
	}
	
	public Collection getAppDataTypeParents(String type) {
		// Primitive, java.* and javax.* types have no application parents.
		if (TypeUtil.isPrimitive(type) || type.startsWith("java.") || type.startsWith("javax.")) return Collections.EMPTY_LIST;
			
		Collection result = new ArrayList();
			
		// Each non-application prefix stops the search at that package
		List nonAppDataPrefixes = getNonAppDataTypePrefixes();
		
		JarClassLoader loader = null;
		try {
			Class clazz = null;
			loader = getAppClassLoader();
				
			// Find superclasses
			clazz = loader.loadClass(type);
			while (clazz != null) {
				// Super class names are collected nearest first, stopping before the first java.,
				// javax. or non-app-prefix class. For Foo extends Bar extends Object the result is
				// [Bar].
				clazz = clazz.getSuperclass();
				if (clazz == null) break;
				
				String clazzName = clazz.getName();
				if (clazzName.startsWith("java.") ||
				    clazzName.startsWith("javax.") ||
				    StringUtil.startsWithAny(clazzName, nonAppDataPrefixes))
					break;

				result.add(clazzName);
			}		
		} catch (Throwable e) {
		}
		// If loading fails, whatever was collected so far is returned, which is empty when the
		// type itself cannot load.
		return result;
	}

	public void pluginConfigurationChanged() {
		// Drops the cached web.xml document so the next getAppConfig call reloads it.
		mAppConfig = null;
		super.pluginConfigurationChanged();
	}
	
	public void resourceChanged(ProjectResourceChangeEvent evt) {
		if (evt.isTypeChange()) {
			String typeName = evt.getType().getTypeName();
			// A type change without a name is ignored; a named one invalidates the loader and that
			// type's class cache entries.
			if (typeName == null || typeName.length() == 0) return;
			
			// Invalidate caches so change get reflecte
			invalidateAppClassLoader();
			mClassCache.invalidate(typeName);
		} else {
			File file = evt.getFile();
			if (file == null) return;

			String fileName = file.getName();
			String ext = FileUtil.getFileExtension(fileName);

			// A changed classpath file invalidates the application class loader
			if ("classpath".equals(ext)) {
				invalidateAppClassLoader();
			}
		}
	}
	
	public void preFullBuild() {
		// A full build can replace class files, so the loader is dropped beforehand.
		invalidateAppClassLoader();
		
	}

	public void startBatchModifications() {
	}

	public void endBacthModifications() {
	}
	
	public void fileChanged(URL file, int changeType) {
		// The app config file has been changed. Null the cahced value so the next
		// request for the app-config doc get new get the updated content
		mAppConfig = null;
	}
	
	public String toString() {
		return (getProject().getProjectName() + " [ " + getProject().getWebAppRootUri() + "]");
	}

	public void releaseResources() {
		// Closes the loader but keeps the reference.
		closeAppClassLoader();
	}

}
