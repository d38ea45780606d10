/*
 * Wraps a one-page wizard in a dialog so a caller can pick a method of a class in the web app.
 * Every accessor forwards to the page looked up by METHOD_PAGE, so that key must match the name
 * the page registers under.
 */
package com.m7.wide.jwebapp.ui;

import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;

import java.lang.reflect.Method;
import java.util.List;

public class SelectMethodDialog extends WizardDialog {
	final static String METHOD_PAGE = "methodPage";

	public SelectMethodDialog(WebApp webApp, String description) {
		super(new MethodWizard(webApp, description));
	}

	public void initMethod(String typeName, String methodName, List methodParams) {
		getMethodPage().initMethod(typeName, methodName, methodParams);
	}

	public void setMethodFilter(MethodFilter filter) {
		getMethodPage().setMethodFilter(filter);
	}

	public String getTypeName() {
		return getMethodPage().getTypeName();
	}

	public Method getSelectedMethod() {
		return getMethodPage().getSelectedMethod();
	}

	private SelectMethodPage getMethodPage() {
		return(SelectMethodPage)getWizard().getPage(METHOD_PAGE);
	}

	/**
	 * Package-level so the page can close the dialog on a double click without a button press.
	 */
	void finishWizard() {
		finishPressed();
	}

	private static class MethodWizard extends Wizard {
		public MethodWizard(WebApp webApp, String description) {
			this.addPage(new SelectMethodPage(webApp, description));
			this.setWindowTitle(JWebappResourceUtil
					.getInstance().getMessage(ResourceKeys.baseName(), "choose.method"));
		}

		/**
		 * Finishing needs no work here; the choice stays on the page and is read through
		 * getSelectedMethod.
		 */
		public boolean performFinish() {
			return true;
		}
	}

	public interface MethodFilter {
		public boolean acceptMethod(Method method);
	}
}
