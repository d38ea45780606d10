/*
 * Builds one project folder in which class lookup needs more than one location. lib.Base exists
 * only in a jar in WEB-INF/lib. The app classes are in WEB-INF/classes, where Gone.class has been
 * deleted so that Broken cannot load. A copy of the servlet API jar sits in WEB-INF/lib. The
 * static project is set up once and only read by the tests that share it. The last test builds its
 * own folder, so it can change files and watch the loader being replaced without affecting the
 * other tests.
 */
package com.m7.wide.jwebapp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bea.workshop.common.util.classloader.JarClassLoader;
import com.m7.wide.project.ProjectResourceChangeEvent;
import com.m7.wide.project.WebProject;

/**
 * Job 2: the application class path of a project folder on disk, classes compiled into
 * WEB-INF/classes and WEB-INF/lib/base.jar, plus the servlet API jar in WEB-INF/lib.
 */
public class JavaWebAppTest
{
	/**
	 * These are set once in openProject and shared by every test method, which only query them.
	 */
	static File sFolder;
	static WebProject sProject;
	static JavaWebApp sApp;

	@BeforeClass
	public static void openProject() throws Exception
	{
		sFolder = TestProjects.newFolder("classpath");
		sProject = TestProjects.open(sFolder);
		sApp = (JavaWebApp)sProject.getWebApp(0);
		// Build runs after the project is opened, so the later checks see files that did not exist
		// when the project was opened.
		build(sFolder);
	}

	/** lib.Base goes into WEB-INF/lib/base.jar, the app classes into WEB-INF/classes. */
	static void build(File folder) throws Exception
	{
		// Sources go in a sibling of the project folder inside the same temporary directory, so
		// they never appear under the web root.
		File src = new File(folder.getParentFile(), "src");
		TestProjects.write(src, "lib/Base.java", "package lib; public class Base { public String getName() { return null; } }");
		TestProjects.write(src, "app/Child.java", "package app; public class Child extends lib.Base {"
			+ " public void own(int x) {} public static class Inner extends lib.Base {} }");
		TestProjects.write(src, "app/Grand.java", "package app; public class Grand extends Child {}");
		TestProjects.write(src, "app/Gone.java", "package app; public class Gone {}");
		TestProjects.write(src, "app/Broken.java", "package app; public class Broken extends Gone {}");
		TestProjects.write(src, "app/BaseServlet.java", "package app; public class BaseServlet extends javax.servlet.http.HttpServlet {}");
		TestProjects.write(src, "app/MyServlet.java", "package app; public class MyServlet extends BaseServlet {}");
		File classes = new File(folder, "WEB-INF/classes");
		// Everything is compiled together, lib included, so the app classes compile against
		// lib.Base before it is moved out.
		TestProjects.compile(src, classes);
		File libOut = new File(folder.getParentFile(), "libout");
		libOut.mkdirs();
		// Moving the lib package out of WEB-INF/classes leaves lib.Base reachable only through
		// base.jar.
		Files.move(new File(classes, "lib").toPath(), new File(libOut, "lib").toPath());
		TestProjects.jar(libOut, new File(folder, "WEB-INF/lib/base.jar"));
		// Gone.class is deleted after compiling, so Broken's class file exists but its superclass
		// does not.
		Files.delete(new File(classes, "app/Gone.class").toPath());
		// Finds the archive that HttpServlet was loaded from on the test class path and copies it
		// into WEB-INF/lib, so the servlet classes also come from the app's own jars.
		File servletApi = new File(javax.servlet.http.HttpServlet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(servletApi.toPath(), new File(folder, "WEB-INF/lib/servlet-api.jar").toPath());
	}

	@Test
	public void classPathOfTheProjectFolder() throws Exception
	{
		// The expected order is the classes folder first, then base.jar, then servlet-api.jar.
		assertEquals(Arrays.asList(new File(sFolder, "WEB-INF/classes"), new File(sFolder, "WEB-INF/lib/base.jar"),
			new File(sFolder, "WEB-INF/lib/servlet-api.jar")), sApp.getClasspath());

		Class<?> child = sApp.loadClass("app.Child");
		assertEquals("lib.Base", child.getSuperclass().getName());
		// The superclass from the jar has the same loader as the class from the folder, so one app
		// loader covers both locations.
		assertSame(sApp.getAppClassLoader(), child.getSuperclass().getClassLoader());
		assertTrue(sApp.hasClass("app.Grand"));
		assertTrue(sApp.hasClass("lib.Base"));
		assertTrue(sApp.isSubClass("app.Grand", "lib.Base"));
		// The parents are listed nearest first: Grand gives Child, then Base, and java.lang.Object
		// is not listed.
		assertEquals(Arrays.asList("app.Child", "lib.Base"), sApp.getAppDataTypeParents("app.Grand"));
	}

	@Test
	public void missingBrokenAndInnerClasses()
	{
		assertNull(sApp.loadClass("app.Missing"));
		assertFalse(sApp.hasClass("app.Missing"));
		// its class file is there, its superclass is not
		assertTrue(sApp.hasClass("app.Broken"));
		// A missing superclass makes loadClass return null instead of throwing, and the class then
		// has no subclass links and no parents.
		assertNull(sApp.loadClass("app.Broken"));
		assertFalse(sApp.isSubClass("app.Broken", "app.Gone"));
		assertEquals(Collections.emptyList(), sApp.getAppDataTypeParents("app.Broken"));

		assertTrue(sApp.hasClass("app.Child$Inner"));
		assertTrue(sApp.isSubClass("app.Child$Inner", "lib.Base"));
		assertFalse(sApp.isSubClass("app.Child", "app.Grand"));
		// A class counts as a subclass of itself.
		assertTrue(sApp.isSubClass("app.Child", "app.Child"));
	}

	@Test
	public void parentsStopAtLibraryPackages()
	{
		assertTrue(sApp.isSubClass("app.MyServlet", "javax.servlet.http.HttpServlet"));
		assertFalse(sApp.isSubClass("app.MyServlet", "javax.servlet.Servlet"));
		// The parents end at the first class outside the app: BaseServlet is listed, but
		// HttpServlet is not.
		assertEquals(Arrays.asList("app.BaseServlet"), sApp.getAppDataTypeParents("app.MyServlet"));
		assertEquals(Collections.emptyList(), sApp.getAppDataTypeParents("javax.servlet.http.HttpServlet"));
		assertEquals(Collections.emptyList(), sApp.getAppDataTypeParents("int"));
	}

	@Test
	public void changesRebuildTheLoaderWhileTheClosedOneStillServes() throws Exception
	{
		File folder = TestProjects.newFolder("changes");
		WebProject project = TestProjects.open(folder);
		JavaWebApp app = (JavaWebApp)project.getWebApp(0);
		build(folder);
		project.startListening();

		JarClassLoader old = app.getAppClassLoader();
		assertTrue(app.isSubClass("app.Grand", "lib.Base"));
		assertSame(old, app.getAppClassLoader());
		// This is the baseline for the count. Each replacement of the loader adds one: a named
		// type change, then .classpath, then preFullBuild, then close, give count+1 to count+4.
		int count = app.getClassLoaderChangeCount();

		// no type name, another file: nothing changes
		project.resourceChanged(new ProjectResourceChangeEvent(new ProjectResourceChangeEvent.Type("")));
		project.resourceChanged(new ProjectResourceChangeEvent(new File(folder, "src/app/Child.java")));
		assertSame(old, app.getAppClassLoader());
		assertEquals(count, app.getClassLoaderChangeCount());

		// a new jar appears and a named type changes
		File src = new File(folder.getParentFile(), "src2");
		TestProjects.write(src, "extra/Extra.java", "package extra; public class Extra {}");
		TestProjects.compile(src, new File(folder.getParentFile(), "out2"));
		// extra.jar is written before the event, so the loader built in response lists it and can
		// load extra.Extra.
		TestProjects.jar(new File(folder.getParentFile(), "out2"), new File(folder, "WEB-INF/lib/extra.jar"));
		project.resourceChanged(new ProjectResourceChangeEvent(new ProjectResourceChangeEvent.Type("app.Child")));
		assertEquals(count + 1, app.getClassLoaderChangeCount());
		JarClassLoader current = app.getAppClassLoader();
		assertNotSame(old, current);
		assertTrue(current.getFiles().contains(new File(folder, "WEB-INF/lib/extra.jar")));
		assertNotNull(app.loadClass("extra.Extra"));

		// the closed loader reopens its jars and still serves what it had
		assertEquals(3, old.getFiles().size());
		assertNotNull(old.loadClass("javax.servlet.http.HttpServlet"));
		assertNotNull(old.getResource("lib/Base.class"));
		assertNull(old.getResource("extra/Extra.class"));

		project.resourceChanged(new ProjectResourceChangeEvent(new File(folder, ".classpath")));
		assertEquals(count + 2, app.getClassLoaderChangeCount());
		app.preFullBuild();
		assertEquals(count + 3, app.getClassLoaderChangeCount());
		app.close();
		assertEquals(count + 4, app.getClassLoaderChangeCount());
		// Closing the app also installs a new loader, so the one from the type change is no longer
		// current.
		assertNotSame(current, app.getAppClassLoader());
	}
}
