/*
 * Lets the plug-in run without its host: main opens a folder as a web project, runs one command
 * against its JavaWebApp and prints the result. run handles the analysis commands itself and hands
 * any other command, or a wrong argument count, to ExampleWindows.run. A false from there makes
 * main print USAGE and exit with status 2. printConfig and printMarker are shared with
 * ExampleWindows, which prints an edited config copy the same way.
 */
package example;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.m7.util.FileUtil;
import com.m7.util.MethodInfo;
import com.m7.wide.FileMessage;
import com.m7.wide.Marker;
import com.m7.wide.jwebapp.JavaLocalizer;
import com.m7.wide.jwebapp.JavaResourceLocator;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.JavaWebAppUtil;
import com.m7.wide.jwebapp.config.ConfigTagLibElem;
import com.m7.wide.jwebapp.config.ErrorPageElem;
import com.m7.wide.jwebapp.config.FilterElem;
import com.m7.wide.jwebapp.config.FilterMappingElem;
import com.m7.wide.jwebapp.config.JspPropertyGroupElem;
import com.m7.wide.jwebapp.config.MimeMappingElem;
import com.m7.wide.jwebapp.config.ParamElem;
import com.m7.wide.jwebapp.config.ServletElem;
import com.m7.wide.jwebapp.config.ServletMappingElem;
import com.m7.wide.jwebapp.config.WebAppConfigDoc;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.CodeAnalyzer;
import com.m7.wide.webapp.DataType;
import com.m7.wide.webapp.MethodTypeFinder;
import com.m7.wide.webapp.WebAppFolderMapper;
import com.m7.wide.webapp.WebAppPlugin;

/**
 * Does the host's part for the plug-in: opens a web project folder as the host does and runs one job
 * per command, printing what the host would show.
 */
public class HostExample
{
	/**
	 * The listed commands match the branches of run and ExampleWindows.run, and the arguments
	 * after a command name must fit the counts shown here.
	 */
	static final String USAGE = "usage: <project-folder> config | mapped <uri>... | validate | class <name> [<super>]"
		+ " | has-method <class> <method> [<param-type>...] | type <name> | calls <class> <method>"
		+ " | invoked <class> <method> | locales <base> | key <base> <key> <locale>"
		+ " | editor | select-method <class> | new-method <class> <template-method> | packages";

	/** The setAttribute calls searched by the calls command. */
	static final String[] ATTRIBUTE_HOLDERS = { "javax.servlet.http.HttpSession", "javax.servlet.http.HttpServletRequest",
		"javax.servlet.ServletRequest", "javax.servlet.ServletContext" };

	/** A plug-in's localizer, as another plug-in would declare it. */
	static class ExampleLocalizer extends JavaLocalizer
	{
		ExampleLocalizer(WebAppPlugin plugin)
		{
			super(plugin);
		}

		/**
		 * Names the bundle used when a null base name is passed; the locales and key commands
		 * always pass one from the command line.
		 */
		public String getDefaultBaseName()
		{
			return "shop.Messages";
		}
	}

	/**
	 * The folder check comes before open, so a missing folder never reaches project creation; an
	 * exception from open or run propagates out of main instead of ending in the usage line.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2 || !new File(args[0]).isDirectory() || !run(open(new File(args[0])), args[1], Arrays.copyOfRange(args, 2, args.length)))
		{
			System.out.println(USAGE);
			System.exit(2);
		}
		System.exit(0);
	}

	/** Opens the folder as the host does: its web root (the folder or its WebContent) mapped to "/". */
	static JavaWebApp open(File folder) throws Exception
	{
		// Made canonical so that getName yields the real folder name; for the argument . it would
		// otherwise be a dot, and the project and mapping would be named after it.
		folder = folder.getCanonicalFile();
		// If WebContent/WEB-INF exists, WebContent is the web root; otherwise the project folder
		// itself is served at /.
		String webRoot = new File(folder, "WebContent/WEB-INF").isDirectory() ? "WebContent" : "./";
		WebAppFolderMapper.MappingInfo[] mappings = { new WebAppFolderMapper.MappingInfo(folder.getName(), webRoot, "/") };
		WebProject project = ProjectManager.getProjectManager().createProject(folder, folder.getName(), mappings, JavaWebApp.APP_TYPE, true, true, false);
		// The project was created for JavaWebApp.APP_TYPE with a single mapping, so its first web
		// app is cast to JavaWebApp.
		return (JavaWebApp)project.getWebApp(0);
	}

	/** Runs one command; false for a wrong or missing argument. */
	static boolean run(JavaWebApp webApp, String command, String[] args) throws Exception
	{
		// Every branch requires its exact argument count; a command with the wrong count falls
		// through to the last else and so to ExampleWindows.run.
		if (command.equals("config") && args.length == 0)
			printConfig(webApp.getAppConfig());
		else if (command.equals("mapped") && args.length > 0)
		{
			for (int i = 0; i < args.length; i++)
			{
				File file = webApp.getFolderMapper().getFile(args[i]);
				// A URI with no file skips the group lookup; the JSP property group is found from
				// the file's URL, not from the URI.
				JspPropertyGroupElem group = file == null ? null : webApp.getAppConfig().getJspPropertyGroup(FileUtil.getFileUrl(file));
				System.out.println(args[i] + " -> mapped: " + webApp.isMappedUri(args[i]) + (group == null ? "" : ", JSP property group " + group.getUrlPattern()));
			}
		}
		else if (command.equals("validate") && args.length == 0)
		{
			List<FileMessage> messages = webApp.getAppConfig().doValidate();
			for (FileMessage message : messages)
				System.out.println(message);
			System.out.println(messages.size() + " message(s)");
		}
		else if (command.equals("class") && (args.length == 1 || args.length == 2))
		{
			System.out.println("hasClass: " + webApp.hasClass(args[0]));
			System.out.println("app parents: " + webApp.getAppDataTypeParents(args[0]));
			if (args.length == 2)
				System.out.println("isSubClass of " + args[1] + ": " + webApp.isSubClass(args[0], args[1]));
		}
		else if (command.equals("has-method") && args.length >= 2)
		{
			// The return type stays null, and the parameter types are the arguments after the
			// method name, e.g. has-method shop.Cart getItem int asks for getItem with the single
			// parameter int.
			MethodInfo mi = new MethodInfo(args[1], null, Arrays.copyOfRange(args, 2, args.length));
			System.out.println(mi.getDisplaySignature(true) + " in " + args[0] + ": " + JavaWebAppUtil.hasMethodCached(webApp, args[0], mi));
			// The same question asked again is answered from the per-class cache file that the
			// first call wrote into the scratch folder.
			System.out.println("asked again (from the class cache): " + JavaWebAppUtil.hasMethodCached(webApp, args[0], mi));
		}
		else if (command.equals("type") && args.length == 1)
		{
			// No import list is passed, so the name is resolved as given; an unknown name gives
			// either null or an unknown type, and both are reported alike.
			DataType type = webApp.getDataType(args[0], null);
			if (type == null || type.isUnknown())
				System.out.println(args[0] + ": unknown type");
			else
			{
				for (DataType.Field field : type.getFields())
				{
					DataType fieldType = field.getType();
					// Only enumerable types have an element type, so a List<Item> property also
					// prints its Item element type.
					DataType elementType = fieldType.isEnumerable() ? fieldType.getElementType() : null;
					System.out.println(field.getName() + " : " + fieldType.getDisplayName(true) + (elementType == null ? "" : " of " + elementType.getDisplayName(true))
						+ (field.isInherited() ? " (inherited)" : ""));
				}
				printMarker(type.getMarker(), "java.class", "java.method");
			}
		}
		else if ((command.equals("calls") || command.equals("invoked")) && args.length == 2)
		{
			// The descriptor uses CodeAnalyzer.MethodDesc.VOID; a null finder is reported as not
			// found.
			MethodTypeFinder finder = webApp.getCodeAnalyzer().createTypeFinder(new CodeAnalyzer.MethodDesc(args[0], args[1], CodeAnalyzer.MethodDesc.VOID), webApp);
			if (finder == null)
				System.out.println(args[0] + "." + args[1] + ": not found");
			else if (command.equals("invoked"))
			{
				for (Object invoked : finder.getInvokedMethods())
				{
					CodeAnalyzer.MethodDesc desc = (CodeAnalyzer.MethodDesc)invoked;
					System.out.println(desc.mType + "." + desc.mMethodName + Arrays.toString(desc.mParamTypes));
				}
			}
			else
			{
				// Builds one setAttribute(String, Object) descriptor per holder type, so calls on
				// the session, on either request type and on the servlet context are all searched.
				CodeAnalyzer.MethodDesc[] searched = new CodeAnalyzer.MethodDesc[ATTRIBUTE_HOLDERS.length];
				for (int i = 0; i < searched.length; i++)
					searched[i] = new CodeAnalyzer.MethodDesc(ATTRIBUTE_HOLDERS[i], "setAttribute", new String[] { "java.lang.String", "java.lang.Object" });
				for (Object call : finder.getMethodCalls(searched))
				{
					MethodTypeFinder.MethodParam param = (MethodTypeFinder.MethodParam)call;
					System.out.println(param.mValue + " -> " + param.mTypes);
				}
			}
		}
		else if (command.equals("locales") && args.length == 1)
			System.out.println(args[0] + ": " + new ExampleLocalizer(webApp.getPlugin(JavaWebApp.APP_TYPE)).getAvailableLocales(args[0]));
		else if (command.equals("key") && args.length == 3)
		{
			// new Locale(args[2]) takes the whole argument as the language, so only a language
			// code such as fr can be given here.
			Marker marker = new ExampleLocalizer(webApp.getPlugin(JavaWebApp.APP_TYPE)).getResourceMarker(args[0], args[1], new Locale(args[2]));
			// Null means there is no bundle file for that locale; a file that exists but lacks the
			// key still gives a marker, without an offset attribute.
			if (marker == null)
				System.out.println(args[1] + ": not found");
			else
				printMarker(marker, JavaResourceLocator.RESOURCE_NAME, JavaResourceLocator.OFFSET_ATTR, JavaResourceLocator.LENGTH_ATTR);
		}
		else
			return ExampleWindows.run(webApp, command, args);
		return true;
	}

	/**
	 * Prints the locator name, then each requested attribute as name=value; an absent attribute
	 * shows as null.
	 */
	static void printMarker(Marker marker, String... attributes)
	{
		System.out.print("marker " + marker.getLocatorName());
		for (int i = 0; i < attributes.length; i++)
			System.out.print(" " + attributes[i] + "=" + marker.getAttributeValue(attributes[i]));
		System.out.println();
	}

	static void printConfig(WebAppConfigDoc doc)
	{
		int version = doc.getVersion();
		// Any version other than the 2.2 and 2.3 constants prints as 2.4.
		System.out.println("web.xml version " + (version == WebAppConfigDoc.VERSION_2_2 ? "2.2" : version == WebAppConfigDoc.VERSION_2_3 ? "2.3" : "2.4"));
		System.out.println("context params: " + doc.getContextParamsMap());
		for (ServletElem servlet : doc.getServlets())
		{
			System.out.println("servlet " + servlet.getServletName() + ": " + servlet.getServletClass() + " " + servlet.getInitParamsMap(true));
			// Mappings are looked up by servlet name, so each servlet's url-patterns print under
			// it.
			for (ServletMappingElem mapping : doc.getServletMappings(servlet.getServletName()))
				System.out.println("  url-pattern " + mapping.getUrlPattern());
		}
		for (FilterElem filter : doc.getFilters())
		{
			System.out.println("filter " + filter.getFilterName() + ": " + filter.getFilterClass());
			for (FilterMappingElem mapping : doc.getFilterMappings(filter.getFilterName()))
				System.out.println("  " + (mapping.getUrlPattern() != null ? "url-pattern " + mapping.getUrlPattern() : "servlet " + mapping.getServletName()));
		}
		for (TagElem file : doc.getWelcomeFiles())
			System.out.println("welcome file " + ElementUtil.getTagText(file));
		for (TagElem listener : doc.getListeners())
			System.out.println("listener " + ElementUtil.getTagText("listener-class", listener));
		for (ConfigTagLibElem tagLib : doc.getTagLibs())
			System.out.println("taglib " + tagLib.getTagLibUri() + " -> " + tagLib.getTagLibLocation());
		for (JspPropertyGroupElem group : doc.getJspPropertyGroups())
			System.out.println("JSP property group " + group.getUrlPattern() + " encoding " + group.getPageEncoding());
		TagElem root = doc.getContentRootTag();
		// Error pages and MIME mappings are gathered by walking the root tag for those tag names,
		// and each item is cast to the element class passed in.
		for (Iterator it = ElementIteratorUtil.getTags("error-page", root, ErrorPageElem.class).iterator(); it.hasNext();)
		{
			ErrorPageElem page = (ErrorPageElem)it.next();
			// An error page prints its error code, or its exception type when no code is set.
			System.out.println("error page " + (page.getErrorCode() != null ? page.getErrorCode() : page.getExceptionType()) + " -> " + page.getLocation());
		}
		for (Iterator it = ElementIteratorUtil.getTags("mime-mapping", root, MimeMappingElem.class).iterator(); it.hasNext();)
		{
			MimeMappingElem mapping = (MimeMappingElem)it.next();
			System.out.println("MIME mapping " + mapping.getExtension() + " -> " + mapping.getMimeType());
		}
	}
}
