/*
 * Builds type finders that report the types reaching chosen method calls, reading class files with
 * BCEL. For a web app, classes are parsed from the app's classpath. The parsed classes, their
 * method arrays and the built finders are kept in per-app MRU caches, held in a static map keyed
 * by the app. Without an app, classes come from BCEL's repository and nothing is cached. The first
 * lookup for an app registers one shared listener on its project, and a finished artifact
 * collection or a project rebuild clears every app's cache and unregisters it. main runs the
 * analysis from the command line against calls to HttpSession.setAttribute(String, Object).
 */
package com.m7.wide.jwebapp.codeanalysis;

import com.m7.util.FileUtil;
import com.m7.util.MruCache;
import com.m7.wide.LogMgr;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.project.ArtifactCollectionListener;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.ProjectArtifact;
import com.m7.wide.webapp.CodeAnalyzer;
import com.m7.wide.webapp.MethodTypeFinder;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.bcel.Repository;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Utility;
import org.apache.bcel.generic.Type;

public class BytecodeAnalyzer implements CodeAnalyzer
{
  /**
   * Maps each WebApp to its WebAppCacheEntry. It is static, so every analyzer instance shares the
   * same caches.
   */
  private static HashMap sClassPathMap = new HashMap(1);
  /**
   * Capacity of each of the three MRU caches in an entry, not only the finder cache.
   */
  private static final int FINDER_CACHE_SIZE = 50;

  /**
   * Reacts only to the end of an artifact collection and to a project rebuild. Other events are
   * ignored, so cached classes stay until one of those two happens.
   */
  private static class MyListener implements ArtifactCollectionListener {

    public void collectionStarted(WebProject project) {
    }
    public void collectionDone(WebProject project, boolean globalWebVarsChanged) {
      purgeCache();
    }

    public void artifactRemoved(WebProject webProject, IArtifact oldArtifact) {
    }

    public void artifactAdded(WebProject webProject, IArtifact newArtifact) {
    }

    public void artifactChanged(WebProject webProject, IArtifact artifact) {
    }

    public void projectRebuilt(ProjectArtifact projectArtifact) {
      purgeCache();
    }

    public void projectStartRebuilt(WebProject webProject) {
    }
  }

  /**
   * A single instance serves all projects, so purgeCache can remove it from each project with the
   * same reference.
   */
  static MyListener sListener = new MyListener();

  /**
   * Unregisters the listener from each cached app's project before clearing the map. The next
   * createTypeFinder for an app then registers it again and builds a fresh entry.
   */
  static void purgeCache() {
    Set keys;
    Iterator iter;
    keys = sClassPathMap.keySet();
    if (keys != null) {
      iter = keys.iterator();
      while(iter.hasNext() == true) {
        WebApp app;

        app = (WebApp)iter.next();
        app.getProject().removeArtifactCollectionListener(sListener);
      }
    }
    sClassPathMap.clear();
  }

  /**
   * With two arguments (class name, method name), the class is resolved through BCEL's repository,
   * since no WebApp is passed. It prints each value passed to HttpSession.setAttribute(String,
   * Object) with its possible types. Otherwise the first argument is a directory, and every method
   * with code in each .class file below it is scanned for the same call.
   */
  public static void main(String[] args) {
    BytecodeAnalyzer analyzer;

    analyzer = new BytecodeAnalyzer();
    if (args.length == 2) {
      Collection calls;
      MethodTypeFinder finder;
      Iterator iter;

      finder = analyzer.createTypeFinder(new MethodDesc(args[0], args[1],
                                                       MethodDesc.VOID), null);
      // No class, no such method or a method without code: there is nothing to analyze.
      if (finder == null) {
        System.err.println("No code found for " + args[0] + "." + args[1]);
        return;
      }
      calls = finder.getMethodCalls(
          new MethodDesc[]{new MethodDesc("javax.servlet.http.HttpSession",
                                          "setAttribute",
                                          new String[]
                                          {"java.lang.String", "java.lang.Object"
      })});
      iter = calls.iterator();
      while(iter.hasNext() == true) {
        MethodTypeFinder.MethodParam param;

        param = (MethodTypeFinder.MethodParam)iter.next();
        System.out.println(param.mValue + " -> " + param.mTypes);
      }
    }
    else {
      List files;
      Iterator iter;

      // A class file that fails to parse has its stack trace printed and is skipped; the loop goes
      // on with the next file.
      files = FileUtil.getDeepFiles(new File(args[0]), ".class");
      iter = files.iterator();
      while (iter.hasNext() == true) {
        File element;

        element = (File)iter.next();
        try {
          ClassParser parser;
          JavaClass clazz;
          Method[] methods;

          parser = new ClassParser(element.getPath());
          clazz = parser.parse();
          methods = clazz.getMethods();
          for (int i = 0, n = methods.length; i < n; i++) {
            Method methodObject;

            methodObject = methods[i];
            // Native and abstract methods have no code to build a flow graph from.
            if (methodObject.isNative() == false &&
                methodObject.isAbstract() == false) {
              TypeFlowGraph graph;
              BcelMethodTypeFinder finder;

              graph = BcelBlockBuilder.build(clazz, methodObject);
              finder = new BcelMethodTypeFinder(graph, clazz, methodObject);
              Collection result;
              result = finder.getMethodCalls(new MethodDesc[]{new MethodDesc(
                  "javax.servlet.http.HttpSession", "setAttribute",
                  new String[] {"java.lang.String", "java.lang.Object"})});
              // A header is printed only for methods with at least one matching call.
              if (result.size() > 0) {
                System.out.println("== " + element.getPath() + " -> " +
                                   methodObject.getName() + " ==");
              }
              Iterator iter1;

              iter1 = result.iterator();
              while (iter1.hasNext() == true) {
                MethodTypeFinder.MethodParam param;

                param = (MethodTypeFinder.MethodParam)iter1.next();
                System.out.println(param.mValue + " -> " + param.mTypes);
              }
            }
          }
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Per-app state: the classpath that classes are read from, plus MRU caches of parsed classes
   * keyed by class name, method arrays keyed by JavaClass, and finders keyed by MethodDesc.
   */
  private class WebAppCacheEntry
  {
    private Collection mClassPaths;
    private MruCache mClasses;
    private MruCache mMethods;
    private MruCache mFinders;

    WebAppCacheEntry()
    {
    }
  }

  /**
   * If WebApp is specified the classes are looked up in the classpath of
   * that webapp, otherwise in the BCEL repository.
   *
   * @param methodDesc MethodDesc
   * @param webApp WebApp
   * @return MethodTypeFinder
   */
  public MethodTypeFinder createTypeFinder(MethodDesc methodDesc,
                                           WebApp webApp)
  {
    JavaClass clazz;
    WebAppCacheEntry cacheEntry;

    cacheEntry = null;
    // With an app: reuse or create its cache entry, return an already built finder if there is
    // one, or else find the class by name on the app's classpath.
    if (webApp != null) {
      cacheEntry = (WebAppCacheEntry)sClassPathMap.get(webApp);
      Collection classpath;

      classpath = null;
      // First use for this app: the listener is registered so that a rebuild drops this entry, and
      // the classpath is fetched once for the entry.
      if (cacheEntry == null) {
        webApp.getProject().addArtifactCollectionListener(sListener);
        cacheEntry = new WebAppCacheEntry();

        classpath = buildClasspath((JavaWebApp)webApp);
        cacheEntry.mClassPaths = classpath;
        cacheEntry.mClasses = new MruCache(FINDER_CACHE_SIZE);
        cacheEntry.mMethods = new MruCache(FINDER_CACHE_SIZE);
        cacheEntry.mFinders = new MruCache(FINDER_CACHE_SIZE);

        sClassPathMap.put(webApp, cacheEntry);
      }

      MethodTypeFinder finder;

      // A finder built earlier for an equal MethodDesc is returned as is, without parsing or
      // building again.
      finder = (MethodTypeFinder)cacheEntry.mFinders.get(methodDesc);
      if (finder != null) {
        return finder;
      }

      clazz = (JavaClass)cacheEntry.mClasses.get(methodDesc.mType);
      // A class that is not found is not cached, so each later request for it searches the
      // classpath again.
      if (clazz == null) {
        clazz = forClassName(methodDesc.mType, cacheEntry.mClassPaths);
        // A failure to cache is only logged; the parsed class is still used below.
        try {
          if (clazz != null) {
            cacheEntry.mClasses.put(methodDesc.mType, clazz);
          }
        }
        catch (Exception e) {
          LogMgr.getUnhandledExceptionLogger().error(e);
        }
      }
    }
    else {
      // BCEL's global repository resolves the class, and nothing is cached on this path.
      clazz = Repository.lookupClass(methodDesc.mType);
    }

    if (clazz != null) {
      Method[] methods;

      methods = null;
      if (cacheEntry != null) {
        // Method arrays are keyed by the JavaClass instance taken from mClasses.
        methods = (Method[])cacheEntry.mMethods.get(clazz);
        if (methods == null) {
          methods = clazz.getMethods();
          try {
            cacheEntry.mMethods.put(clazz, methods);
          }
          catch(Exception e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
          }
        }
      }
      else {
        methods = clazz.getMethods();
      }

      Method methodObject = findBcelMethod(methodDesc, methods);
      // A method without a Code attribute gives no graph to build, so the call falls through to
      // null.
      if (methodObject != null && methodObject.getCode() != null) {
          TypeFlowGraph graph;
          BcelMethodTypeFinder typeFinder;

          graph = BcelBlockBuilder.build(clazz, methodObject);
          typeFinder = new BcelMethodTypeFinder(graph, clazz, methodObject);
          // The finder is cached only when an app was given; without one, each call builds a new
          // graph and finder.
          if (cacheEntry != null) {
            try {
              cacheEntry.mFinders.put(methodDesc, typeFinder);
            }
            catch(Exception e) {
              LogMgr.getUnhandledExceptionLogger().error(e);
            }
          }
          return typeFinder;
      }
    }

    // Reached when the class is not found, no method has the name, or the method has no code.
    return null;
  }

  private Collection buildClasspath(JavaWebApp webApp) {
    return webApp.getClasspath();
  }

  /**
   * Searches classpath entries in order and returns the first class that parses, so an earlier
   * entry shadows a later one. Entries named .jar or .zip are opened as archives; any other entry
   * is treated as a directory where the class file must exist. An IOException or
   * NullPointerException from one entry moves the search on to the next. The result is null when
   * no entry yields the class.
   */
  private static JavaClass forClassName(String name, Collection classpath) {
    Iterator iter;

    iter = classpath.iterator();
    while (iter.hasNext() == true) {
      File base = (File)iter.next();
      try {
        ClassParser parser;

        parser = null;
        if (base.getName().endsWith(".jar") == true ||
            base.getName().endsWith(".zip") == true) {
          File path;

          path = getPath(name);
          // Archive entry names use '/', so the platform separator that File put in is turned back
          // into '/'.
          parser = new ClassParser(base.getPath(), path.getPath().replace(File.separatorChar, '/'));
        }
        else {
          File path = getPath(name, base);
          // A directory without the class file is skipped without creating a parser.
          if (path.exists() == true && path.isFile() == true) {
            parser = new ClassParser(path.getPath());
          }
        }

        if (parser != null) {
          return parser.parse();
        }
      }
      catch (NullPointerException npe) {}
      catch (IOException e) {}
    }

    return null;
  }

  private static File getPath(String className, File base)
  {
    return new File(base, getPath(className).getPath());
  }

  /**
   * For example, "a.b.Foo" gives "a/b/Foo.class". This path, with '/' as its separator, also
   * serves as the entry name inside an archive.
   */
  private static File getPath(String className)
  {
    return new File(className.replace('.', '/') + ".class");
  }

  /**
   * Returns the first method with the requested name whose argument types, written as full Java
   * names by signatureToString (chopping off), equal methodDesc.mParamTypes in order. For example,
   * setAttribute(String, Object) must match "java.lang.String" then "java.lang.Object". A
   * same-named method with the same count but a differing type is dropped outright. Only the first
   * one with a different count is kept as fallback. With no method of that name, the result is
   * null.
   */
  private Method findBcelMethod(MethodDesc methodDesc, Method[] methods) {
    Method methodObject;
    Method fallback = null;

    methodObject = null;
    for (int i = 0, n = methods.length; i < n; i++) {
      if (methods[i].getName().equals(methodDesc.mMethodName) == true) {
        methodObject = methods[i];
        Type[] args;

        args = Type.getArgumentTypes(methods[i].getSignature());
        if (args.length == methodDesc.mParamTypes.length) {
          for (int j = 0, m = args.length; j < m; j++) {
            if (Utility.signatureToString(args[j].getSignature(),
                                          false).equals(
                methodDesc.mParamTypes[j]) == false) {
              methodObject = null;
              break;
            }
          }
        } else {
          // A method with another parameter count answers only when no overload matches exactly.
          if (fallback == null) fallback = methodObject;
          methodObject = null;
        }
        if (methodObject != null) {
          return methodObject;
        }
      }
    }

    return fallback;
  }

}
