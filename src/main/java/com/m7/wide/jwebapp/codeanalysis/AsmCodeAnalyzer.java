package com.m7.wide.jwebapp.codeanalysis;

import com.m7.wide.LogMgr;
import com.m7.wide.webapp.CodeAnalyzer;
import com.m7.wide.webapp.MethodTypeFinder;
import com.m7.wide.webapp.WebApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TreeClassAdapter;
import org.objectweb.asm.tree.analysis.AnalyzerException;

/**
 * A code analyzer that reads class files with ASM from the web app's classpath, which can hold
 * class directories and jar or zip archives.
 */
public class AsmCodeAnalyzer extends AbstractCodeAnalyzer {

    /**
     * Log to write to, if we use one.
     */
    static private Log mLog = LogMgr.getLog("core.codeanalysis");

    /**
     * The size of the buffer holding the classfile.
     */
    static private final int BUFSIZE=8192;

    /**
     * Build a type finder for the first method with code whose
     * name matches the method description.
     *
     * @param     methodDesc           the type and name of the method
     * @param     cacheEntry           the cache entry of the web app, or <code>null</code>
     * @param     webApp               the web app
     * @return    the finder, or <code>null</code> if none could be built
     */
    @Override
    protected MethodTypeFinder createFinder(MethodDesc methodDesc, WebAppCacheEntry cacheEntry, WebApp webApp) {

        // The reader comes from the class cache, so the same reader object also keys the parsed
        // tree in mMethods.
        ClassReader reader = createClassReader(methodDesc, cacheEntry);
        if (reader != null) {

            // If we have a cache entry, first attempt to look
            // up the TreeClassAdapter. If we don't find it,
            // create it pass it in to the reader, then cache it
            // away.

            TreeClassAdapter ca = null;
            // Parsing into a tree is done once per cached reader. A new reader after eviction is
            // parsed again.
            if (cacheEntry != null) {
                ca = (TreeClassAdapter)cacheEntry.mMethods.get(reader);
                if (ca == null) {
                    ca = new TreeClassAdapter(null);
                    reader.accept(ca, true);
                    // A failure to cache is logged, and the freshly parsed tree is still used.
                    try {
                        cacheEntry.mMethods.put(reader, ca);
                    } catch (Exception e) {
                        LogMgr.getUnhandledExceptionLogger().error(e);
                    }
                }
            } else {
                ca = new TreeClassAdapter(null);
                reader.accept(ca, true);
            }

            List methods = ca.classNode.methods;
            for (int i=0; i<methods.size(); i++)
            {
                MethodNode method = (MethodNode)methods.get(i);

                // Methods without instructions, such as abstract or native ones, are skipped.
                // Overloads are not told apart, so the first method of that name with code wins.
                if (method.instructions.size() > 0 && method.name.equals(methodDesc.mMethodName))
                {
                    try
                    {
                        // If analysis of one method fails, the loop moves on to the next method
                        // with the same name.
                        return new AsmMethodTypeFinder(ca, ca.classNode, method);
                    }
                    catch (AnalyzerException e)
                    { mLog.debug(e); }
                }
            }
        }
        return null;
    }

    /**
     * Build the class reader.
     */
    protected ClassReader createClassReader(MethodDesc methodDesc, WebAppCacheEntry cacheEntry)
    {
        // Without a web app, the class is read from the JVM class path and nothing is cached.
        if (cacheEntry == null) {
            try {
                return new ClassReader(methodDesc.mType);
            } catch (IOException e) {
                return null;
            }
        }
        // Readers are keyed by class name, so a class is read from the classpath once while its
        // reader stays cached.
        ClassReader reader =
            (ClassReader)cacheEntry.mClasses.get(methodDesc.mType);
        if (reader == null) {
            reader = forClassName(methodDesc.mType, cacheEntry.mClassPaths);

            try
            {
                // A class that is not found is not cached, so each later lookup searches the
                // classpath again.
                if (reader != null) {
                    cacheEntry.mClasses.put(methodDesc.mType, reader);
                }
            } catch (Exception e)
            {
                LogMgr.getUnhandledExceptionLogger().error(e);
            }
        }
        return reader;
    }

    /**
     * Given the name of a class, return a <code>ClassReader</code>
     * for that class, or null if no such class exists on the classpath.
     */
    protected ClassReader forClassName(String name, Collection classpath) {
        // Classpath entries are searched in order, and the first one that holds the class wins.
        Iterator iter = classpath.iterator();
        ClassReader reader = null;
        while (iter.hasNext()) {
            File base = (File)iter.next();
            InputStream input = null;
            ZipFile zip = null;

            try {
                // Only the .jar or .zip suffix marks an entry as an archive. Anything else is
                // treated as a class directory.
                if (base.getName().endsWith(".jar") || base.getName().endsWith(".zip")) {
                    File path = getPath(name);
                    zip = new ZipFile(base);
                    // Archive entry names always use '/', whatever the platform's separator.
                    ZipEntry entry = zip.getEntry(path.getPath().replace(File.separatorChar, '/'));
                    if (entry != null) {
                        InputStream zipInput = zip.getInputStream(entry);
                        if (zipInput != null) {
                            input = new BufferedInputStream(zipInput, BUFSIZE);
                        }
                    }
                } else {
                    File path = getPath(name, base);
                    if (path.exists() && path.isFile()) {
                        input = new BufferedInputStream(new FileInputStream(path), BUFSIZE);
                    }
                }

                if (input != null) {
                    // ClassReader reads the whole stream in its constructor, so the stream can be
                    // closed in the finally block below.
                    reader = new ClassReader(input);
                    break;
                }
            } catch (IOException e) {
                // Continue on...
            } finally {
                // An entry that cannot be read is skipped and the search goes on to the next one.
                // The stream and the archive are closed either way.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return reader;
    }

}
