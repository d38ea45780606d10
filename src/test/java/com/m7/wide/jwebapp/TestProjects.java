/*
 * Creates web projects on disk for the tests and opens them through ProjectManager. Callers
 * usually call newFolder, then write sources, then compile (and jar if needed), then open. Many
 * callers place sibling folders such as "src" in the parent temporary directory that newFolder
 * creates. The class also provides a recursive search of AWT component trees.
 */
package com.m7.wide.jwebapp;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebAppFolderMapper;

/**
 * Test helper: writes web project folders on disk and opens them the way the host does.
 */
public class TestProjects
{
	/** A new empty project folder with a WEB-INF folder at its root. */
	public static File newFolder(String name) throws IOException
	{
		// Each call creates a new temporary parent, so tests may reuse the same name, and callers
		// can keep sources and outputs next to the project without putting them inside it.
		File folder = Files.createTempDirectory("jwebapp-").resolve(name).toFile();
		// WEB-INF/classes is created at once, so the folder exists and already has a WEB-INF tree
		// when it is opened.
		new File(folder, "WEB-INF/classes").mkdirs();
		return folder;
	}

	public static File write(File root, String path, String text) throws IOException
	{
		File file = new File(root, path);
		// Missing parent folders are created, and Files.write replaces the contents of a file that
		// already exists, which lets a test rewrite a source before it recompiles.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** Compiles every .java file below srcRoot into classesDir with --release 8, against the test class path. */
	public static void compile(File srcRoot, File classesDir) throws IOException
	{
		List<String> args = new ArrayList<String>();
		args.add("-nowarn");
		args.add("--release");
		args.add("8");
		args.add("-cp");
		// The output folder is also on the class path, so sources can use classes compiled into it
		// earlier, and the test class path supplies the servlet API.
		args.add(System.getProperty("java.class.path") + File.pathSeparator + classesDir);
		args.add("-d");
		args.add(classesDir.getPath());
		classesDir.mkdirs();
		// Every .java file under srcRoot is compiled again, including files from earlier writes,
		// not only the newest one.
		Files.walk(srcRoot.toPath()).filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// Passing null streams sends javac's messages to the standard streams, and a non-zero
		// result means the sources had errors.
		if (javac.run(null, null, null, args.toArray(new String[0])) != 0)
			throw new IllegalStateException("fixture did not compile");
	}

	/** Packs the files below classesDir into jarFile. */
	public static void jar(File classesDir, File jarFile) throws IOException
	{
		jarFile.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile)))
		{
			for (File f : Files.walk(classesDir.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new))
			{
				// Each entry is named by its path relative to classesDir with '/' as the
				// separator, as jar entry names need. No directory entries or manifest are
				// written.
				out.putNextEntry(new JarEntry(classesDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(f.toPath()));
				out.closeEntry();
			}
		}
	}

	/** Opens the folder as the host does, its root mapped to the web root "/". */
	public static WebProject open(File folder) throws Exception
	{
		WebAppFolderMapper.MappingInfo[] mappings = {
			new WebAppFolderMapper.MappingInfo(folder.getName(), "./", "/")
		};
		// The folder name serves as both the project name and the mapping name, and "./" maps the
		// folder itself to the web root.
		return ProjectManager.getProjectManager().createProject(folder, folder.getName(), mappings, "com.m7.webapp.java", true, true, false);
	}

	/** The components of the class inside the container, at any depth, in order. */
	public static <T> List<T> components(Container container, Class<T> cls)
	{
		List<T> found = new ArrayList<T>();
		// The search is depth-first: a matching container is added before any matches inside it.
		for (Component c : container.getComponents())
		{
			if (cls.isInstance(c))
				found.add(cls.cast(c));
			if (c instanceof Container)
				found.addAll(components((Container)c, cls));
		}
		return found;
	}
}
