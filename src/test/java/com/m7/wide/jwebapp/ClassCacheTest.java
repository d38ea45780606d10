/*
 * Tests JavaWebAppUtil's method lookup and its per-class cache files under classes/ in the web
 * app's scratch folder. The first test asks questions, then checks the stored answers and the
 * dependents lists. It then replaces lib.Base in a jar: the stale cached answer outlasts a full
 * build until a type change event for lib.Base deletes the cache files of it and its dependents.
 * The second test checks which combinations of name, return type and parameter types findMethod
 * matches.
 */
package com.m7.wide.jwebapp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.m7.util.MethodInfo;
import com.m7.wide.project.ProjectResourceChangeEvent;
import com.m7.wide.project.WebProject;

/**
 * Job 3: the method lookup answers JavaWebAppUtil caches per class in the web app's scratch
 * folder, and the dependents dropped with the class they depend on.
 */
public class ClassCacheTest
{
	static final MethodInfo GET_NAME = new MethodInfo("getName", "java.lang.String", new String[0]);
	static final MethodInfo OWN = new MethodInfo("own", "void", new String[] { "int" });

	/**
	 * Reads a class's cache file as UTF-8; null means there is no file, because it was never
	 * written or was dropped.
	 */
	static String cacheOf(JavaWebApp app, String className) throws Exception
	{
		File file = new File(app.getProject().getScratchFolder(app), "classes/" + className);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
	}

	@Test
	public void answersAreCachedPerClassAndDroppedWithTheirParents() throws Exception
	{
		File folder = TestProjects.newFolder("cache");
		WebProject project = TestProjects.open(folder);
		JavaWebApp app = (JavaWebApp)project.getWebApp(0);
		JavaWebAppTest.build(folder);
		project.startListening();

		assertTrue(JavaWebAppUtil.hasMethodCached(app, "app.Grand", GET_NAME));
		assertTrue(JavaWebAppUtil.hasMethodCached(app, "app.Child", OWN));
		// own is declared with an int parameter, so the long variant is answered false.
		assertFalse(JavaWebAppUtil.hasMethodCached(app, "app.Child", new MethodInfo("own", "void", new String[] { "long" })));
		assertTrue(cacheOf(app, "app.Grand").contains("<JavaWebAppUtil.hasMethod " + GET_NAME.getDisplaySignature(true) + ">true</>"));
		// Grand's answer came from its parents, Child's declared one did not; the missing one did
		assertTrue(cacheOf(app, "lib.Base").contains("<__dependents>app.Grand,app.Child</>"));
		assertTrue(cacheOf(app, "app.Child").contains("<__dependents>app.Grand</>"));

		// lib.Base loses getName: the cached answer stays until the type change reaches the cache
		File src = new File(folder.getParentFile(), "src3");
		TestProjects.write(src, "lib/Base.java", "package lib; public class Base {}");
		TestProjects.compile(src, new File(folder.getParentFile(), "out3"));
		TestProjects.jar(new File(folder.getParentFile(), "out3"), new File(folder, "WEB-INF/lib/base.jar"));
		app.preFullBuild();
		// findMethod does not use the cache file, so it already sees the rebuilt lib.Base.
		assertNull(JavaWebAppUtil.findMethod(app, "app.Grand", GET_NAME));
		assertTrue(JavaWebAppUtil.hasMethodCached(app, "app.Grand", GET_NAME));

		project.resourceChanged(new ProjectResourceChangeEvent(new ProjectResourceChangeEvent.Type("lib.Base")));
		// The event for lib.Base drops its own file and those of both listed dependents.
		assertNull(cacheOf(app, "lib.Base"));
		assertNull(cacheOf(app, "app.Child"));
		assertNull(cacheOf(app, "app.Grand"));
		assertFalse(JavaWebAppUtil.hasMethodCached(app, "app.Grand", GET_NAME));
		// Child's answer is recomputed and is still true, since Child declares own itself.
		assertTrue(JavaWebAppUtil.hasMethodCached(app, "app.Child", OWN));
	}

	@Test
	public void findMethodMatchesNameReturnAndParameterTypes() throws Exception
	{
		File folder = TestProjects.newFolder("find");
		JavaWebApp app = (JavaWebApp)TestProjects.open(folder).getWebApp(0);
		JavaWebAppTest.build(folder);

		assertEquals("lib.Base", JavaWebAppUtil.findMethod(app, "app.Grand", GET_NAME).getDeclaringClass().getName());
		// A null return type and null parameter types match own whatever its return and parameter
		// types are.
		assertNotNull(JavaWebAppUtil.findMethod(app, "app.Grand", new MethodInfo("own", null, null)));
		// A wrong return type, or a parameter count that differs, gives no match.
		assertNull(JavaWebAppUtil.findMethod(app, "app.Grand", new MethodInfo("getName", "java.lang.Object", null)));
		assertNull(JavaWebAppUtil.findMethod(app, "app.Grand", new MethodInfo("own", null, new String[] { "int", "int" })));
		assertNull(JavaWebAppUtil.findMethod(app, "app.Broken", new MethodInfo("toString", null, null)));
	}
}
