/*
 * Caches per-class string values in files under a "classes/" scratch folder and computes a value
 * through a CachedValueComputer only on a miss. Each file starts with a version tag, followed by
 * entries of the form <key>value</> separated by CRLF. A file whose leading tag differs is treated
 * as absent. When a computed value depends on parent classes, the class is added to each parent's
 * "__dependents" entry, and invalidate deletes a class's file and then, recursively, those of its
 * dependents. The set and invalidate methods are synchronized, but the public get reads files
 * without a lock.
 */
package com.m7.wide.jwebapp;

import com.m7.util.FileUtil;
import com.m7.util.StringUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.mldoc.internal.MutableBoolean;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Caches computed class values in the <code>classes/</code> folder of the
 * web application's scratch folder, instead of computing them each time.
 * One file per class is used, with name <code>{class-name}</code>
 * and a content like <code>&lt;prop-name&gt;prop-value&lt;/&gt;</code>. <p>
 * The entry named <code>__dependents</code> contains a list of
 * classes depending on the class, so that they can be invalidated with it.
 */
public class ClassCache
{
  /**
   * computeValue sets the flag when its result depends on parent classes. convertFromString
   * receives null for a value that was cached as null.
   */
  public interface CachedValueComputer
  {
    public Object computeValue(MutableBoolean parentDependency);

    public String convertToString(Object o);

    public Object convertFromString(String str);
  }

  public ClassCache(JavaWebApp webApp)
  {
    mWebApp = webApp;

    // When the folder cannot be created, mCacheDir is set to null.
    mCacheDir = new File(webApp.getProject().getScratchFolder(webApp), "classes/");
    if (!mCacheDir.exists())
    {
      if (!mCacheDir.mkdirs())
      {
        assert false;
        mCacheDir = null;
      }
    }
  }

  public Object get(String className, String cacheKey, CachedValueComputer cvc)
  {
    // On a hit, the null marker is turned back into null before conversion. For example, if
    // computeValue returns null, "__null__" is stored, and the next call returns
    // convertFromString(null) without recomputing.
    String cachedValueStr = get(className, cacheKey);
    if (cachedValueStr != null)
    {
      if (cachedValueStr.equals(NULL_CACHED_VALUE))
        cachedValueStr = null;

      Object cachedValue = cvc.convertFromString(cachedValueStr);
      return cachedValue;
    }

    MutableBoolean dependsOnParents = new MutableBoolean(false);

    Object cachedValue = cvc.computeValue(dependsOnParents);
    if (cachedValue != null)
      cachedValueStr = cvc.convertToString(cachedValue);

    // A null string from convertToString is also stored as the marker.
    if (cachedValueStr == null)
      cachedValueStr = NULL_CACHED_VALUE;

    set(className, cacheKey, cachedValueStr, dependsOnParents.value);
    return cachedValue;
  }

  private String get(String className, String cacheKey)
  {
    String classCache = getClassCache(className);
    if (classCache == null)
      return null;

    String prefix = getCachedValuePrefix(cacheKey);
    // The value runs from the end of the first "<key>" to the next "</>". For example, in
    // "004\r\n<super>a.B</>" the prefix is found at 5, the value starts at 12 and the suffix is at
    // 15, giving "a.B".
    int prefixIndex = classCache.indexOf(prefix);
    if (prefixIndex >= 0)
    {
      int suffixIndex = classCache.indexOf(getCachedValueSuffix(cacheKey), prefixIndex);
      return classCache.substring(prefixIndex + prefix.length(), suffixIndex);
    }
    return null;
  }

  private synchronized void set(String className,
                   String cacheKey, String cachedValue, boolean dependsOnParents)
  {
    // Null is written as an empty value. The public get passes the null marker instead, so this
    // case only arises from other callers.
    if (cachedValue == null)
      cachedValue = "";

    File cacheFile = new File(mCacheDir, className);
    String classCache = getClassCache(cacheFile);

    // A missing file, or one with a different version, is rewritten from scratch with the current
    // version header.
    if (classCache == null)
    {
      classCache = VERSION + LINE_SEP +
                           getCachedValuePrefix(cacheKey) +
                           cachedValue +
                           getCachedValueSuffix(cacheKey);
    }
    else
    {
      String prefix = getCachedValuePrefix(cacheKey);
      int prefixIndex = classCache.indexOf(prefix);
      if (prefixIndex >= 0)
      {
        int suffixIndex = classCache.indexOf(getCachedValueSuffix(cacheKey), 
                                                      prefixIndex);
        // Replaces only the characters between "<key>" and "</>", leaving the other entries
        // unchanged.
        classCache = StringUtil.strReplace(classCache, 
          prefixIndex + prefix.length(), 
          suffixIndex - (prefixIndex + prefix.length()), 
          cachedValue); 
      }
      else
      {
        classCache += LINE_SEP +
                      getCachedValuePrefix(cacheKey) +
                      cachedValue +
                      getCachedValueSuffix(cacheKey);
      }
    }

    try
    {
      // Write failures are logged and not rethrown. The value is then simply recomputed on a later
      // lookup.
      FileUtil.writeTextFile(cacheFile, classCache);
    }
    catch (IOException ex)
    {
      LogMgr.getUnhandledExceptionLogger().error("ClassCache.set", ex);
    }

    if (dependsOnParents)
    {
      Collection parents = mWebApp.getAppDataTypeParents(className);
      Iterator iter = parents.iterator();
      while (iter.hasNext())
      {
        String parentClassName = (String)iter.next();
        // A null result here is handled as a parent with no dependents yet, and its list is
        // started with this class alone.
        List dependents = StringUtil.strToList(get(parentClassName, DEPENDENTS_CACHE_KEY), ',');

        String dependentsStr;
        if (dependents == null)
        {
          dependentsStr = className;
        }
        else
        {
          // A class that is already listed is skipped, so duplicates never build up.
          if (dependents.contains(className))
            continue;
          dependents.add(className);

          dependentsStr = StringUtil.listToStr(dependents, ',');
        }

        set(parentClassName, DEPENDENTS_CACHE_KEY, dependentsStr, false);
      }
    }
  }

  public synchronized void invalidate(String className)
  {
    // The dependents are read before the file is deleted, because the list is stored in that same
    // file.
    List dependents = StringUtil.strToList(get(className, DEPENDENTS_CACHE_KEY), ',');
    File cacheFile = new File(mCacheDir, className);
    if (cacheFile.exists())
      cacheFile.delete();

    if (dependents == null)
      return;

    for (int i = 0, n = dependents.size(); i < n; i++)
    {
      String dependentClassName = (String)dependents.get(i);
      invalidate(dependentClassName);
    }
  }

  private String getCachedValuePrefix(String cacheKey)
  {
    return "<" + cacheKey + ">";
  }

  private String getCachedValueSuffix(String cacheKey)
  {
    // Every entry closes with the same "</>", whatever its key.
    return "</>";
  }

  private String getClassCache(String className)
  {
    if (className == null || className.length() == 0)
      return null;

    return getClassCache(new File(mCacheDir, className));
  }

  private String getClassCache(File cacheFile)
  {
    if (!cacheFile.exists())
      return null;

    try
    {
      String content = FileUtil.readTextFile(cacheFile, LINE_SEP);

      // Files shorter than the version tag, or starting with a different one, read as no cache.
      // Changing VERSION therefore discards every existing file.
      if (content.length() < VERSION.length())
        return null;

      String contentVer = content.substring(0, VERSION.length());
      if (contentVer.equals(VERSION))
        return content;
    }
    catch (IOException ex)
    {
      LogMgr.getUnhandledExceptionLogger().error("ClassCache.getClassCache", ex);
    }

    return null;
  }

  private static final String VERSION = "004";
  /**
   * Used both to join the lines read from a file and to separate entries when writing.
   */
  private static final String LINE_SEP = "\r\n";
  //
  // Key of the entry listing the classes that depend on a class.
  //
  private static final String DEPENDENTS_CACHE_KEY = "__dependents";

  //
  // Stored in place of a null cached value, since a missing
  // entry means that the cache is not populated.
  //
  private static final String NULL_CACHED_VALUE = "__null__";

  private JavaWebApp mWebApp;
  private File mCacheDir;
}
