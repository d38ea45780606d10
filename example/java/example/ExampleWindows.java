/*
 * Opens the plug-in's editor and dialogs over an opened JavaWebApp and prints what the user chose
 * once each one closes. run matches a command and its exact argument count, and returns false for
 * anything else. HostExample.run passes that false on, so the usage line gets printed. The editor
 * goes through showFrame, which builds the frame on the event thread and blocks the caller until
 * the frame is disposed. The dialogs' open calls return true when the user confirms, and only then
 * are their selections read.
 */
package example;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.m7.swing.wizard.WizardDialog;
import com.m7.util.MethodInfo;
import com.m7.util.UrlReader;
import com.m7.wide.HostEditor;
import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.javasrc.MethodCreator;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.config.WebAppConfigDoc;
import com.m7.wide.jwebapp.ui.NewMethodWizard;
import com.m7.wide.jwebapp.ui.PackageChooserDialog;
import com.m7.wide.jwebapp.ui.SelectMethodDialog;
import com.m7.wide.mldoc.DocumentFactory;

/** The example's commands that open the plug-in's editor and dialogs in a window, as the host does. */
class ExampleWindows
{
	static boolean run(JavaWebApp webApp, String command, String[] args) throws Exception
	{
		if (command.equals("editor") && args.length == 0)
		{
			// The host edits a writable copy of the read-only web.xml document.
			URL url = webApp.getAppConfig().getDocumentUrl();
			WebAppConfigDoc doc = (WebAppConfigDoc)DocumentFactory.createDocument(JavaWebApp.WEBAPP_CONFIG_DOC_TYPE, webApp);
			// A web app with no web.xml URL gets an empty web-app root, so the editor still has a
			// document to show.
			doc.setText(url == null ? "<web-app></web-app>" : new UrlReader(url).readTextContent());
			doc.setDocumentUrl(url);
			showFrame("web.xml", DocEditorUtil.createEditor(doc, new HostEditor()));
			// showFrame returns only after the window closes, so this prints the copy with the
			// user's edits in it.
			System.out.println("edited copy:");
			HostExample.printConfig(doc);
		}
		else if (command.equals("select-method") && args.length == 1)
		{
			SelectMethodDialog dialog = new SelectMethodDialog(webApp, "A method of " + args[0]);
			dialog.initMethod(args[0], null, null);
			Method method = dialog.open() ? dialog.getSelectedMethod() : null;
			System.out.println(method == null ? "no method chosen" : "chosen: " + method);
		}
		else if (command.equals("new-method") && args.length == 2)
		{
			// findMethod returns null for a null class or for a name with no declared match, and
			// both cases end in the not-found message.
			Method template = findMethod(webApp.loadClass(args[0]), args[1]);
			if (template == null)
			{
				System.out.println(args[0] + "." + args[1] + ": not found");
				// Returns true because the command was recognized, so no usage line follows.
				return true;
			}
			Class[] types = template.getParameterTypes();
			String[] paramTypes = new String[types.length];
			for (int i = 0; i < types.length; i++)
				paramTypes[i] = types[i].getName();
			MethodInfo mi = new MethodInfo(template.getName(), template.getReturnType().getName(), paramTypes);
			NewMethodWizard wizard = new NewMethodWizard(args[0], mi, new MethodCreator(webApp), webApp);
			if (new WizardDialog(wizard).open())
				System.out.println("created " + wizard.getMethodName() + " in " + wizard.getClassName());
			else
				System.out.println("cancelled");
		}
		else if (command.equals("packages") && args.length == 0)
		{
			PackageChooserDialog dialog = new PackageChooserDialog(webApp);
			String chosen = dialog.open() ? dialog.getSelectedPackage() : null;
			System.out.println(chosen == null ? "no package chosen" : "chosen: " + (chosen.length() == 0 ? "(default package)" : chosen));
		}
		else
			return false;
		return true;
	}

	/**
	 * Searches only the methods the class itself declares, not inherited ones; with overloads, the
	 * first one getDeclaredMethods yields wins, and that order is not fixed.
	 */
	static Method findMethod(Class type, String name)
	{
		if (type != null)
		{
			for (Method method : type.getDeclaredMethods())
				if (method.getName().equals(name))
					return method;
		}
		return null;
	}

	/** Shows the component in a window and waits until the window is closed. */
	static void showFrame(final String title, final java.awt.Component component) throws Exception
	{
		// Counted down by windowClosed, which fires after the frame is disposed; DISPOSE_ON_CLOSE
		// does that when the user closes the window.
		final CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame(title);
				frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						closed.countDown();
					}
				});
				frame.getContentPane().add(component);
				frame.setSize(900, 600);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
		// Blocks the caller, which therefore must not be the event thread; invokeAndWait also
		// throws there.
		closed.await();
	}
}
