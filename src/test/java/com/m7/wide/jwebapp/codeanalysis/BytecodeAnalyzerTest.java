/*
 * Compiles small classes into temporary web apps and asks both CodeAnalyzer back ends for a
 * MethodTypeFinder on one method. For each string constant that the method passes to
 * HttpSession.setAttribute, the finder reports the set of value types, and it also reports the
 * methods invoked. The results are turned into a map by calls() and compared with maps that
 * types() parses from "name -> [types]" lines, the format the command line prints. Further tests
 * cover caching and purging, overloads in a jar, values swapped in a loop, JSR/RET subroutines in
 * a class file written with ASM, and BytecodeAnalyzer's main run in a separate JVM.
 */
package com.m7.wide.jwebapp.codeanalysis;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.*;

import org.eclipse.jdt.core.compiler.batch.BatchCompiler;
import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Constants;
import org.objectweb.asm.Label;

import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.TestProjects;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.CodeAnalyzer;
import com.m7.wide.webapp.CodeAnalyzer.MethodDesc;
import com.m7.wide.webapp.MethodTypeFinder;

/**
 * Jobs 9 and 10: the types a servlet passes under each attribute name to HttpSession.setAttribute, found by
 * the BCEL and the ASM back end on classes of a web app's class path, and by the command line.
 */
public class BytecodeAnalyzerTest
{
	/**
	 * SET is the only method given to getMethodCalls, so only calls to setAttribute are collected.
	 */
	static final MethodDesc SET = new MethodDesc("javax.servlet.http.HttpSession", "setAttribute",
		new String[] {"java.lang.String", "java.lang.Object"});
	static final MethodDesc DO_GET = new MethodDesc("shop.CartServlet", "doGet",
		new String[] {"javax.servlet.http.HttpServletRequest", "javax.servlet.http.HttpServletResponse"});

	/**
	 * Each setAttribute here covers one case: an assigned value reused, a parameter, a field, a
	 * call result, the null literal, an array, a conditional, if/else branches, try/catch, two
	 * switch cases under one name, and a loop-carried value that is null on the first pass. The
	 * last two calls supply the invoked methods.
	 */
	static final String CART = """
		package shop;
		import java.util.*;
		import javax.servlet.http.*;
		public class CartServlet extends HttpServlet {
			private Date mLast = new Date();
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException, javax.servlet.ServletException {
				HttpSession s = req.getSession();
				Object kept;
				s.setAttribute("cart", kept = new ArrayList());
				s.setAttribute("again", kept);
				s.setAttribute("request", req);
				s.setAttribute("last", mLast);
				s.setAttribute("user", req.getRemoteUser());
				s.setAttribute("gone", null);
				s.setAttribute("names", new String[2]);
				s.setAttribute("map", req.getParameter("sorted") != null ? new TreeMap() : new HashMap());
				Object v;
				if (req.getParameter("x") != null) v = new StringBuffer(); else v = new LinkedList();
				s.setAttribute("choice", v);
				try {
					s.setAttribute("total", Integer.valueOf(req.getParameter("q")));
				} catch (NumberFormatException e) {
					s.setAttribute("error", e.getMessage());
				}
				switch (req.getIntHeader("k")) {
				case 1: s.setAttribute("mode", new StringBuilder()); break;
				case 2: s.setAttribute("mode", Locale.US); break;
				default:
				}
				Object prev = null;
				for (Enumeration e = req.getParameterNames(); e.hasMoreElements(); ) {
					s.setAttribute("prev", prev);
					prev = e.nextElement();
				}
				log(label());
				super.doGet(req, resp);
			}
			private String label() { return "cart"; }
		}
		""";

	/** What both back ends find in CartServlet.doGet, by attribute name. */
	static final Map<String, Set<String>> CART_TYPES = types(
		"cart -> [java.util.ArrayList]", "again -> [java.util.ArrayList]",
		"request -> [javax.servlet.http.HttpServletRequest]", "last -> [java.util.Date]", "user -> [java.lang.String]",
		"gone -> [<null>]", "names -> [[Ljava.lang.String;]", "map -> [java.util.TreeMap, java.util.HashMap]",
		"choice -> [java.lang.StringBuffer, java.util.LinkedList]", "total -> [java.lang.Integer]",
		"error -> [java.lang.String]", "mode -> [java.lang.StringBuilder, java.util.Locale]",
		"prev -> [java.lang.Object, <null>]");

	/** Parses lines "name -> [type, ...]" as the command line prints them; other lines are skipped. */
	static Map<String, Set<String>> types(String... lines)
	{
		// For a line containing " -> [" after at least one character and ending in "]", the name
		// is the text before the arrow, and the types are the text between the brackets split on
		// ", ". For example, "map -> [java.util.TreeMap, java.util.HashMap]" gives "map" with both
		// types, since arrow+5 skips the five characters of " -> [". Header lines have no " -> ["
		// and are skipped, and a repeated name merges its types.
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		for (String line : lines)
		{
			int arrow = line.indexOf(" -> [");
			if (arrow > 0 && line.endsWith("]"))
				map.computeIfAbsent(line.substring(0, arrow), k -> new HashSet<String>())
					.addAll(Arrays.asList(line.substring(arrow + 5, line.length() - 1).split(", ")));
		}
		return map;
	}

	/** The finder's MethodParams by name, the types of several calls under one name joined. */
	static Map<String, Set<String>> calls(MethodTypeFinder finder)
	{
		// Keys are the attribute names (mValue). Types under the same name are merged, so the
		// result does not depend on how many MethodParams a back end reports per name.
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		for (Object o : finder.getMethodCalls(new MethodDesc[] {SET}))
		{
			MethodTypeFinder.MethodParam param = (MethodTypeFinder.MethodParam)o;
			map.computeIfAbsent(param.mValue, k -> new HashSet<String>()).addAll(param.mTypes);
		}
		return map;
	}

	static File webFolder(String name, String source) throws Exception
	{
		File folder = TestProjects.newFolder(name);
		// The shared "src" folder sits beside the project, and rename() writes there again later.
		File src = new File(folder.getParentFile(), "src");
		TestProjects.write(src, "shop/CartServlet.java", source);
		TestProjects.compile(src, new File(folder, "WEB-INF/classes"));
		return folder;
	}

	static JavaWebApp webApp(WebProject project)
	{
		return (JavaWebApp)project.getWebApp(0);
	}

	@Test
	public void bothBackEndsThroughTheWebApp() throws Exception
	{
		JavaWebApp app = webApp(TestProjects.open(webFolder("shop", CART)));
		CodeAnalyzer bcel = app.getCodeAnalyzer();
		assertTrue(bcel instanceof BytecodeAnalyzer);
		// The expected invoked methods are only these three calls made on the servlet itself.
		// Calls on req, s and other objects are not in the set, and the set is compared for
		// equality.
		Set<MethodDesc> invoked = new HashSet<MethodDesc>(Arrays.asList(
			new MethodDesc("shop.CartServlet", "label", MethodDesc.VOID),
			new MethodDesc("shop.CartServlet", "log", new String[] {"java.lang.String"}),
			new MethodDesc("javax.servlet.http.HttpServlet", "doGet", DO_GET.mParamTypes)));

		for (CodeAnalyzer analyzer : new CodeAnalyzer[] {bcel, new AsmCodeAnalyzer()})
		{
			MethodTypeFinder finder = analyzer.createTypeFinder(DO_GET, app);
			assertEquals(analyzer.getClass().getSimpleName(), CART_TYPES, calls(finder));
			assertEquals(invoked, new HashSet<Object>(finder.getInvokedMethods()));
			// An unknown method name or an unknown class gives null and not an empty finder.
			assertNull(analyzer.createTypeFinder(new MethodDesc("shop.CartServlet", "doPost", DO_GET.mParamTypes), app));
			assertNull(analyzer.createTypeFinder(new MethodDesc("shop.Missing", "doGet", DO_GET.mParamTypes), app));
		}
		// BCEL gives one MethodParam per name, with every type of its calls
		assertEquals(CART_TYPES.size(), bcel.createTypeFinder(DO_GET, app).getMethodCalls(new MethodDesc[] {SET}).size());
	}

	/** Names the finders of both back ends give for doGet, after CartServlet was compiled anew with "cart" renamed. */
	static List<Set<String>> rename(File folder, JavaWebApp app, String name, CodeAnalyzer... analyzers) throws Exception
	{
		// The source is rewritten and compiled over the old class file. Each analyzer is then
		// asked again for doGet, and the result for each is whichever of the three possible names
		// it now reports.
		File src = new File(folder.getParentFile(), "src");
		TestProjects.write(src, "shop/CartServlet.java", CART.replace("\"cart\"", "\"" + name + "\""));
		TestProjects.compile(src, new File(folder, "WEB-INF/classes"));
		List<Set<String>> names = new ArrayList<Set<String>>();
		for (CodeAnalyzer analyzer : analyzers)
		{
			Set<String> found = new TreeSet<String>(calls(analyzer.createTypeFinder(DO_GET, app)).keySet());
			// retainAll keeps only the name that was changed and drops the other twelve names.
			found.retainAll(Arrays.asList("cart", "basket", "trolley"));
			names.add(found);
		}
		return names;
	}

	@Test
	public void cachesDropOnPurgeAndWhenTheProjectReports() throws Exception
	{
		File folder = webFolder("cache", CART);
		WebProject project = TestProjects.open(folder);
		JavaWebApp app = webApp(project);
		CodeAnalyzer bcel = CodeAnalyzerFactory.createCodeAnalyzer(), asm = new AsmCodeAnalyzer();
		MethodTypeFinder finder = bcel.createTypeFinder(DO_GET, app);
		// Asking twice for the same method returns the same finder object, which shows that BCEL
		// caches finders.
		assertSame(finder, bcel.createTypeFinder(DO_GET, app));
		// This ASM call reads the class before it is changed, so that its cache holds the old
		// version.
		asm.createTypeFinder(DO_GET, app);
		// the classes read before the change still answer
		assertEquals(Arrays.asList(Set.of("cart"), Set.of("cart")), rename(folder, app, "basket", bcel, asm));
		CodeAnalyzerFactory.purgeCache();
		// purgeCache on the factory clears the BCEL side, so it alone is checked here.
		assertEquals(Arrays.asList(Set.of("basket")), rename(folder, app, "basket", bcel));
		// a finished artifact collection of the project drops the caches of both back ends
		project.artifactCollectionDone(false);
		assertEquals(Arrays.asList(Set.of("trolley"), Set.of("trolley")), rename(folder, app, "trolley", bcel, asm));
	}

	/** Overloads are told apart by BCEL, ASM takes the first; a class in a jar of WEB-INF/lib, which is not kept open; static methods. */
	@Test
	public void overloadsInAJar() throws Exception
	{
		File folder = TestProjects.newFolder("lib");
		File src = new File(folder.getParentFile(), "src");
		TestProjects.write(src, "shop/Keeper.java", """
			package shop;
			public class Keeper {
				public static void keep(javax.servlet.http.HttpSession s) { s.setAttribute("v", Boolean.TRUE); }
				public static void keep(javax.servlet.http.HttpSession s, String v) { s.setAttribute("v", v); }
				public static void keep(javax.servlet.http.HttpSession s, int n) { s.setAttribute("v", n); }
			}
			""");
		File classes = new File(folder.getParentFile(), "classes");
		TestProjects.compile(src, classes);
		TestProjects.jar(classes, new File(folder, "WEB-INF/lib/keeper.jar"));
		JavaWebApp app = webApp(TestProjects.open(folder));
		String session = "javax.servlet.http.HttpSession";
		CodeAnalyzer bcel = CodeAnalyzerFactory.createCodeAnalyzer();
		assertEquals(types("v -> [java.lang.String]"),
			calls(bcel.createTypeFinder(new MethodDesc("shop.Keeper", "keep", new String[] {session, "java.lang.String"}), app)));
		// The int argument is boxed through Integer.valueOf, so the reported type is
		// java.lang.Integer.
		assertEquals(types("v -> [java.lang.Integer]"),
			calls(bcel.createTypeFinder(new MethodDesc("shop.Keeper", "keep", new String[] {session, "int"}), app)));
		// no exact overload: the first one with another parameter count
		assertEquals(types("v -> [java.lang.Boolean]"),
			calls(bcel.createTypeFinder(new MethodDesc("shop.Keeper", "keep", new String[] {session, "long"}), app)));
		// A method name with no match at all gives null.
		assertNull(bcel.createTypeFinder(new MethodDesc("shop.Keeper", "store", new String[] {session}), app));
		// ASM takes the first method of the name
		assertEquals(types("v -> [java.lang.Boolean]"),
			calls(new AsmCodeAnalyzer().createTypeFinder(new MethodDesc("shop.Keeper", "keep", new String[] {session, "int"}), app)));
		// the archive is closed again after each search
		String jar = new File(folder, "WEB-INF/lib/keeper.jar").getCanonicalPath();
		int open = 0;
		// Each entry in /proc/self/fd is a link to a file this JVM has open, and its canonical
		// path is the file it points to. This check relies on a Linux-style /proc.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().equals(jar))
				open++;
		assertEquals(0, open);
	}

	/** Values swapped between locals in a loop; a compound assignment to an array element; no web app. */
	@Test
	public void loopsArrayElementsAndTheJvmClassPath() throws Exception
	{
		File folder = TestProjects.newFolder("swap");
		File src = new File(folder.getParentFile(), "src");
		// The loop swaps a and b, so after it either one can hold either object, and names[0] +=
		// "x" writes back into an array element.
		TestProjects.write(src, "shop/Swap.java", """
			package shop;
			public class Swap {
				public static void keep(javax.servlet.http.HttpSession s, int n, String[] names) {
					Object a = new java.util.ArrayList(), b = new java.util.HashMap();
					for (int i = 0; i < n; i++) { Object t = a; a = b; b = t; }
					names[0] += "x";
					s.setAttribute("a", a);
					s.setAttribute("first", names[0]);
				}
			}
			""");
		// the IDE's own compiler, which copies an array element's place with DUP2 for "+="
		assertTrue(BatchCompiler.compile(new String[] {"-1.8", "-nowarn", "-cp", System.getProperty("java.class.path"),
			"-d", new File(folder, "WEB-INF/classes").getPath(), src.getPath()}, new PrintWriter(System.out), new PrintWriter(System.err), null));
		JavaWebApp app = webApp(TestProjects.open(folder));
		MethodDesc keep = new MethodDesc("shop.Swap", "keep", new String[] {"javax.servlet.http.HttpSession", "int", "java.lang.String[]"});
		// BCEL reports both types for "a" after the loop. For "first" it reports String, the
		// result of the concatenation that was stored into the element.
		assertEquals(types("a -> [java.util.ArrayList, java.util.HashMap]", "first -> [java.lang.String]"),
			calls(CodeAnalyzerFactory.createCodeAnalyzer().createTypeFinder(keep, app)));
		// For the ASM back end only "a" is checked.
		assertEquals(Set.of("java.util.ArrayList", "java.util.HashMap"),
			calls(new AsmCodeAnalyzer().createTypeFinder(keep, app)).get("a"));
		// without a web app the ASM back end reads the class from the JVM class path
		MethodTypeFinder doHead = new AsmCodeAnalyzer().createTypeFinder(new MethodDesc("javax.servlet.http.HttpServlet", "doHead", DO_GET.mParamTypes), null);
		assertTrue(doHead.getInvokedMethods().contains(new MethodDesc("javax.servlet.http.HttpServlet", "doGet", DO_GET.mParamTypes)));
	}

	/**
	 * A class file of the old format whose two subroutines keep their return address in the same local: each RET
	 * returns after its own JSR only. Written with ASM, as javac no longer emits JSR.
	 */
	@Test
	public void subroutinesReturnToTheirOwnCaller() throws Exception
	{
		// This ClassWriter does not compute sizes, so visitMaxs below sets them by hand: a stack
		// of 3 (session, key, value) and locals 0 to 2.
		ClassWriter cw = new ClassWriter(false);
		cw.visit(Constants.V1_2, Constants.ACC_PUBLIC, "shop/Old", "java/lang/Object", null, null);
		CodeVisitor cv = cw.visitMethod(Constants.ACC_PUBLIC | Constants.ACC_STATIC, "keep", "(Ljavax/servlet/http/HttpSession;)V", null, null);
		Label first = new Label(), second = new Label();
		// Local 1 starts as "s". The first subroutine only saves its return address, and "k" is
		// set to local 1. The second subroutine then stores an ArrayList in local 1. If its RET
		// were taken to return after the first JSR, the ArrayList would reach setAttribute, so
		// only String must be reported.
		cv.visitLdcInsn("s");
		cv.visitVarInsn(Constants.ASTORE, 1);
		cv.visitJumpInsn(Constants.JSR, first);
		cv.visitVarInsn(Constants.ALOAD, 0);
		cv.visitLdcInsn("k");
		cv.visitVarInsn(Constants.ALOAD, 1);
		cv.visitMethodInsn(Constants.INVOKEINTERFACE, "javax/servlet/http/HttpSession", "setAttribute", "(Ljava/lang/String;Ljava/lang/Object;)V");
		cv.visitJumpInsn(Constants.JSR, second);
		cv.visitInsn(Constants.RETURN);
		cv.visitLabel(first);
		cv.visitVarInsn(Constants.ASTORE, 2);
		cv.visitVarInsn(Constants.RET, 2);
		cv.visitLabel(second);
		cv.visitVarInsn(Constants.ASTORE, 2);
		cv.visitTypeInsn(Constants.NEW, "java/util/ArrayList");
		cv.visitInsn(Constants.DUP);
		cv.visitMethodInsn(Constants.INVOKESPECIAL, "java/util/ArrayList", "<init>", "()V");
		cv.visitVarInsn(Constants.ASTORE, 1);
		cv.visitVarInsn(Constants.RET, 2);
		cv.visitMaxs(3, 3);
		File folder = TestProjects.newFolder("old");
		new File(folder, "WEB-INF/classes/shop").mkdirs();
		// The bytes are written straight into WEB-INF/classes with no compiler, so the JSR and RET
		// stay in the class file.
		Files.write(new File(folder, "WEB-INF/classes/shop/Old.class").toPath(), cw.toByteArray());
		JavaWebApp app = webApp(TestProjects.open(folder));
		assertEquals(types("k -> [java.lang.String]"), calls(CodeAnalyzerFactory.createCodeAnalyzer().createTypeFinder(
			new MethodDesc("shop.Old", "keep", new String[] {"javax.servlet.http.HttpSession"}), app)));
	}

	@Test
	public void commandLine() throws Exception
	{
		File classes = new File(webFolder("cli", CART), "WEB-INF/classes");
		List<String> folderRun = run(classes, classes.getPath());
		// The first output line is a header naming the class file and the method, followed by one
		// line per attribute name, hence 13 + 1 lines.
		assertEquals("== " + new File(classes, "shop/CartServlet.class").getPath() + " -> doGet ==", folderRun.get(0));
		assertEquals(CART_TYPES, types(folderRun.toArray(new String[0])));
		assertEquals(CART_TYPES.size() + 1, folderRun.size());
		// the two-argument form finds the class on the JVM class path
		List<String> methodRun = run(classes, "shop.CartServlet", "doGet");
		// The two-argument form prints no header line, only the 13 name lines.
		assertEquals(CART_TYPES.size(), methodRun.size());
		assertEquals(CART_TYPES, types(methodRun.toArray(new String[0])));
	}

	/** Runs the command line in a new JVM with the folder added to the test class path; returns its output lines. */
	static List<String> run(File classes, String... args) throws Exception
	{
		// The java launcher under java.home runs the same JVM as the test. The classes folder is
		// added to the test class path so that shop.CartServlet and the servlet API both resolve,
		// with BytecodeAnalyzer as the main class.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path") + File.pathSeparator + classes, BytecodeAnalyzer.class.getName()));
		command.addAll(Arrays.asList(args));
		// Error output is merged into the captured lines, so a failing run shows its messages in
		// the exit-code assertion.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream())))
		{
			for (String line; (line = in.readLine()) != null; )
				lines.add(line);
		}
		// The exit code is waited for only after all output has been read, so the child cannot
		// block on a full pipe.
		assertEquals(lines.toString(), 0, process.waitFor());
		return lines;
	}
}
