package example;

import com.m7.wide.jwebapp.JavaWebApp;

/** The example's commands that open the plug-in's editor and dialogs in a window. */
class ExampleWindows
{
	static boolean run(JavaWebApp webApp, String command, String[] args) throws Exception
	{
		return false;
	}
}
