/*
 * A one-page Swing wizard that names a new method and creates it from a template MethodInfo
 * through MethodCreator. The page asks for a class only when the constructor received none. Every
 * text edit revalidates the page: a missing class, a missing method name, or a method that
 * findMethod already locates in the web app blocks completion. The page description shows the
 * resulting signature. The wizard's getters delegate to the page, and performFinish copies the
 * template, renames it and creates it in the chosen class.
 */
package com.m7.wide.jwebapp.ui;

import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.MethodInfo;
import com.m7.util.SpringTableHelper;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.javasrc.MethodCreator;
import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.JavaWebAppUtil;
import com.m7.wide.jwebapp.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewMethodWizard extends Wizard
{
  /**
   * mi is used only as a template: every use below copies it first, so the caller's object keeps
   * its original name.
   */
  public NewMethodWizard (String className, MethodInfo mi, MethodCreator mc, JavaWebApp webApp)
  {
    mClassName = className;
    mMethodInfo = mi;
    mMethodCreator = mc;
    mWebApp = webApp;

    setWindowTitle(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newMethod.windowTitle"));

    mNewMethodPage = new NewMethodPage();

    addPage(mNewMethodPage);
  }

  public String getClassName()
  {
    // Falls back to the constructor's class name when the page built no class field.
    return mNewMethodPage.getClassName();
  }

  public String getMethodName()
  {
    return mNewMethodPage.getMethodName();
  }

  /**
   * Runs creation under the busy indicator. A failure is shown in an error dialog and logged, but
   * true is still returned, so the wizard closes whether or not the method was created.
   */
  public boolean performFinish()
  {
    WideEnv.getEnv().runBusy(new Runnable()
      {
        public void run() {
          // Copying leaves mMethodInfo unchanged, so later validation and description rendering
          // still start from the template.
          MethodInfo mi = new MethodInfo (mMethodInfo);
          mi.setMethodName(getMethodName());

          try
          {
            mMethodCreator.createMethod(getClassName(), mi);
          }
          catch (Exception ex)
          {
            MessageDialog.showError(ex.getMessage());
            LogMgr.getUnhandledExceptionLogger().error("NewMethodWizard.performFinish", ex);
          }
        }
      });

    return true;
  }

  public Dimension getPreferredPageDimension()
  {
    return new Dimension(400, 150);
  }

  //
  // Member variables
  //

  private NewMethodPage mNewMethodPage;
  /**
   * When null, the page adds a class field and Browse button; otherwise the class is fixed.
   */
  private String mClassName;
  private MethodInfo mMethodInfo;
  private MethodCreator mMethodCreator;
  private JavaWebApp mWebApp;

  //
  // Wizard Pages
  //

  private class NewMethodPage extends WizardPage
  {
    /**
     * The page starts incomplete and becomes complete only after an edit passes validation in
     * edited.
     */
    public NewMethodPage()
    {
      super("NewMethodPage");

      setTitle(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newMethod.pageTitle"));
      setPageComplete(false);
    }

    /**
     * Returns null for an empty field. It returns the constructor value when the page built no
     * class field, which also covers calls made before createContents.
     */
    public String getClassName()
    {
      if (mClassNameField == null)
      {
        return mClassName;
      }

      String s = mClassNameField.getText();
      if (s != null && s.length() == 0)
      {
        s = null;
      }

      return s;
    }

    public String getMethodName()
    {
      // Reads mMethodNameField directly, so it may only be called after createContents has built
      // the field; an empty field gives null.
      String s = mMethodNameField.getText();
      if (s != null && s.length() == 0)
      {
        s = null;
      }

      return s;
    }

    private void syncDesc() {
      // With no class yet, the placeholder "<className>" is shown, e.g. a description naming
      // method foo in class <className>.
      String className = getClassName();
      if (className == null)
      {
        className = "<className>";
      }

      MethodInfo mi = new MethodInfo (mMethodInfo);
      mi.setMethodName(getMethodName());
      String sig = mi.getDisplaySignature(false);

      setDescription(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newMethod.desc", sig, className));
    }

    /**
     * The checks run in order and only the first failure is reported. Class and method must be
     * non-empty, then a renamed copy of the template must not already be found by findMethod.
     */
    private void edited()
    {
      String error = null;
      String className = getClassName();
      String methodName = getMethodName();

      if (className == null || className.length() == 0)
      {
        error = JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "choose.method.noClass");
      }
      else if (methodName == null || methodName.length() == 0)
      {
        error = JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newMethod.noMethod");
      }
      else
      {
        MethodInfo mi = new MethodInfo (mMethodInfo);
        mi.setMethodName(methodName);
        if (JavaWebAppUtil.findMethod (mWebApp, className, mi) != null)
        {
          error = JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newMethod.alreadyExists", methodName, className);
        }
      }

      setError(error);
      // Completion tracks the error exactly, and the description is refreshed after every edit so
      // it shows the current names.
      setPageComplete(error == null);
      syncDesc();
    }

    private void browseType()
    {
      String initialName = getClassName();

      String typeName =
        WideEnv.getEnv().getDialogManager().chooseType(mWebApp, initialName,
                                                       null,
                                                       3);

      // A null or empty result, as from a cancelled chooser, leaves the field untouched.
      if (typeName == null || typeName.length() == 0)
      {
        return;
      }

      // Setting the text fires the document listener, so the page is revalidated without an
      // explicit call.
      mClassNameField.setText(typeName);
    }

    private void addTextFieldListener(JTextField field)
    {
      field.getDocument().addDocumentListener(new DocumentListener()
        {
          // Inserts and removals both revalidate; changedUpdate reports only attribute changes,
          // which a plain text field does not need.
          public void insertUpdate(DocumentEvent e) { edited(); }
          public void removeUpdate(DocumentEvent e) { edited(); }
          public void changedUpdate(DocumentEvent e) {}
        });
    }

    private void initControls()
    {
      // The class field and Browse button are created together, so one null check covers both.
      if (mClassNameField != null)
      {
        addTextFieldListener (mClassNameField);

        mBrowseClassButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e) {
              browseType();
            }
          });
      }

      addTextFieldListener (mMethodNameField);
    }

    protected void createContents ()
    {
      setLayout(new BorderLayout());
      setBorder(EMPTY_BORDER);

      SpringLayout layout = new SpringLayout();
      JPanel panel = new JPanel(layout);
      SpringTableHelper tableHelper = new SpringTableHelper(panel);

      // Create controls

      if (mClassName == null)
      {
        // The count passed to addRow matches the components added for that row: label, field and
        // button here, and label and field for the method row.
        mClassNameField = new JTextField(25);

        panel.add(new JLabel(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "class")));
        panel.add(mClassNameField);

        mBrowseClassButton = new JButton(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "browse"));
        panel.add(mBrowseClassButton);

        tableHelper.addRow(3);
      }

      mMethodNameField = new JTextField(25);
      panel.add(new JLabel(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "method")));
      panel.add(mMethodNameField);

      tableHelper.addRow(2);
      tableHelper.layout(0, 0, 10,
                         10);

      // Listeners are attached only after the fields exist; calling this earlier would dereference
      // null fields.
      initControls();

      add(panel, BorderLayout.NORTH);

      // Sets the initial description before any edit; no validation has run yet, so the page stays
      // incomplete.
      syncDesc();
    }

    private JTextField mClassNameField;
    private JButton mBrowseClassButton;
    private JTextField mMethodNameField;
  }
}
