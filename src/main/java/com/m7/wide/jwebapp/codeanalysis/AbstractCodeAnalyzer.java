package com.m7.wide.jwebapp.codeanalysis;

import com.m7.util.MruCache;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.project.ArtifactCollectionListener;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.ProjectArtifact;
import com.m7.wide.webapp.CodeAnalyzer;
import com.m7.wide.webapp.MethodTypeFinder;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 *
 * A base class for a code analyzer that looks for classes
 * on the web app's classpath and caches per web app what it
 * finds, so that the same work is not done over and over.
 * The caches are flushed whenever a project's artifact
 * collection is done or the project is rebuilt.
 *
 */
public abstract class AbstractCodeAnalyzer implements CodeAnalyzer {

    /**
     * A place to store information about a specific web app.
     */
    protected class WebAppCacheEntry {
        /**
         * Instantiate the entry.
         *
         * @param     classPaths    the classpath entries of the web app
         */
        WebAppCacheEntry(Collection classPaths) {
            // All three caches share the same bound, FINDER_CACHE_SIZE (50 entries each).
            mClassPaths = classPaths;
            mClasses = new MruCache(FINDER_CACHE_SIZE);
            mMethods = new MruCache(FINDER_CACHE_SIZE);
            mFinders = new MruCache(FINDER_CACHE_SIZE);
        }

        /**
         * Cached list of class path entries for this web app.
         */
        public Collection mClassPaths;

        /**
         * Cache of class readers, keyed by class name.
         */
        public MruCache mClasses;

        /**
         * Cache of parsed class trees, keyed by class reader.
         */
        public MruCache mMethods;

        /**
         * Cache of method type finders, keyed by method description.
         */
        public MruCache mFinders;
    }

    /**
     * Watch for workspace changes.
     */
    private static class MyListener implements ArtifactCollectionListener {

        public void collectionStarted(WebProject project) { /* nothing */ }
        /**
         * Any finished collection, in any project, flushes the entries of every cached web app,
         * not just the ones in that project.
         */
        public void collectionDone(WebProject project, boolean globals_changed)
        {
            purgeCache();
        }
        public void artifactAdded(WebProject wp, IArtifact a) { /* nothing */ }
        public void artifactRemoved(WebProject wp, IArtifact a) {/* nothing */}
        public void artifactChanged(WebProject wp, IArtifact artifact) {/* nothing */ }
        public void projectStartRebuilt(WebProject wp) {}          
        /**
         * A rebuild flushes everything in the same way.
         */
        public void projectRebuilt(ProjectArtifact projArtifact)
        {
            purgeCache();
        }
    }

   /**
    * The listener instance for these web apps
    */
    static MyListener sListener = new MyListener();

    /**
     * Flush everything that needs flushing.
     */
    static void purgeCache() {
        // The listener is taken off each cached app's project before the map is cleared. This lets
        // getCacheEntry register it again when the app is next cached.
        Set keys = sClassPathMap.keySet();
        if (keys != null) {
            for (Iterator iter=keys.iterator(); iter.hasNext(); ) {
                WebApp app = (WebApp)iter.next();
                app.getProject().removeArtifactCollectionListener(sListener);
            }
        }
        // After clearing, every web app starts over with a fresh classpath and empty caches.
        sClassPathMap.clear();
    }

    /**
     * Classpath information for web apps.
     */
    static protected HashMap sClassPathMap = new HashMap(1);

    static final protected int FINDER_CACHE_SIZE = 50;

    /**
     * Build the classpath. This is only called the first time.
     */
    public Collection buildClasspath(JavaWebApp webApp) {
        // This is called once per cache entry. The result is kept until the next purge.
        return webApp.getClasspath();
    }

    /**
     * This method returns the path to the class given a classname
     * fully qualified, such as "java.lang.String", relative to the base.
     */
    static public File getPath(String className, File base) {
        // For example, "java.lang.String" under base /lib/classes gives
        // /lib/classes/java/lang/String.class.
        return new File(base, getPath(className).getPath());
    }

    /**
     * This method returns the path to the class given a classname
     * fully qualified, such as "java.lang.String".
     *
     * @param     className        The fully qualified name of the class to use
     * @return    the path to the classfile for the class.
     */
    static public File getPath(String className) {
        // Every '.' becomes a separator, so "java.util.Map$Entry" gives java/util/Map$Entry.class.
        // A nested class must be named with '$' to map to its class file.
        return new File(className.replace('.', '/') + ".class");
    }

    /**
     * Get the cache entry for the web app.
     */
    protected WebAppCacheEntry getCacheEntry(WebApp webApp)
    {
        WebAppCacheEntry cacheEntry =
            (WebAppCacheEntry)sClassPathMap.get(webApp);
        Collection classpath = null;

        // If we don't have a cache entry, we're adding the
        // first one, so add a listener to the project. When
        // the set of build artifacts changes, the whole cache
        // is flushed.

        if (cacheEntry == null) {
            // Registering on the project the first time lets a later collection or rebuild flush
            // this entry.
            webApp.getProject().addArtifactCollectionListener(sListener);
            // The cast requires a JavaWebApp.
            classpath = buildClasspath((JavaWebApp)webApp);

            cacheEntry = new WebAppCacheEntry(classpath);

            sClassPathMap.put(webApp, cacheEntry);
        }
        return cacheEntry;
    }

    /**
     * Create the method type finder.
     */
    protected abstract MethodTypeFinder createFinder(MethodDesc methodDesc,
        WebAppCacheEntry cacheEntry, WebApp webApp);

    /**
     * Create a type finder using the method description passed in.
     */
    public MethodTypeFinder createTypeFinder(MethodDesc methodDesc, WebApp webApp)
    {
        WebAppCacheEntry cacheEntry = null;
        MethodTypeFinder finder = null;

        // With no web app there is no cache entry. The finder is then built with a null entry, and
        // nothing is cached.
        if (webApp != null) {
            cacheEntry = getCacheEntry(webApp);
            finder = lookupFinder(methodDesc, cacheEntry);
        }

        // If we didn't find anything, build the finder.

        if (finder == null) {
            finder = createFinder(methodDesc, cacheEntry, webApp);
        }
        return finder;
    }

    /**
     * Lookup a method finder in the method finder cache.
     * @param methodDesc the method to look up
     * @param cacheEntry the cache entry of the web app
     * @return the cached finder, or <code>null</code> if there is none
     */
    protected MethodTypeFinder lookupFinder(MethodDesc methodDesc, WebAppCacheEntry cacheEntry)
    {
        // cacheEntry must not be null. A miss returns null.
        MethodTypeFinder finder = (MethodTypeFinder)cacheEntry.mFinders.get(methodDesc);
        if (finder != null) {
            return finder;
        }
        return null;
    }
}
