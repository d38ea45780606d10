/*
 * Builds the wizard page where the user picks a class through the browse dialog and then one of
 * its methods from a searchable list. Choosing a type writes its name into a read-only field.
 * MethodModel.update reads that name back, loads the class and keeps the public methods declared
 * by that exact class that pass the optional filter, sorted by their display text. Selection
 * changes run validateMethod, which sets the error text and completion state, and a double click
 * finishes the owning SelectMethodDialog once a method is selected. createContents must run before
 * any setter, since the field, list and model are built there.
 */
package com.m7.wide.jwebapp.ui;

import com.m7.swing.SearchableList;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.ObjectUtil;
import com.m7.util.TypeUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectMethodPage extends WizardPage {
	private WebApp mWebApp;
	private JTextField mTypeField;
	private JButton mBrowseButton;
	private SearchableList mMethodList;
	private MethodModel mMethodModel;
	/**
	 * Optional; when null every public method of the type is listed. It is read only in update, so
	 * setting it after a type is chosen does not refilter the list.
	 */
	private SelectMethodDialog.MethodFilter mMethodFilter;

	public SelectMethodPage(WebApp webApp, String description) {
		super(SelectMethodDialog.METHOD_PAGE);
		mWebApp = webApp;
		this.setTitle(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "choose.method.title"));
		// A null description falls back to the default localized text.
		if (description == null) {
			description = JWebappResourceUtil.getInstance()
			.getMessage(ResourceKeys.baseName(), "choose.method.description");
		}
		this.setDescription(description);
	}

	private void browseTypes() {
		String initialName = mTypeField.getText();
		String typeName = WideEnv.getEnv().getDialogManager().chooseType(mWebApp, initialName, null, 3);
		// Cancelling or an empty choice leaves the current type and method untouched.
		if (typeName == null || typeName.length() == 0) return;
		this.setTypeName(typeName);
		validateMethod();
	}

	/**
	 * Reloads the method list for the new type and drops the selection, since old indexes point
	 * into the previous list.
	 */
	public void setTypeName(String typeName) {
		mTypeField.setText(typeName);
		mMethodModel.update();
		mMethodList.clearSelection();
	}

	public String getTypeName() {
		return mTypeField.getText();
	}

	/**
	 * Selects the first method whose name and parameter type names both match, e.g. methodParams
	 * ["java.lang.String", "int"] for foo(String, int); overloads share a name, so the parameter
	 * list decides. If nothing matches, the list is left with no selection.
	 */
	public void initMethod(String typeName, String methodName, List methodParams) {
		setTypeName(typeName);
		int n = mMethodModel.getSize();
		for (int i = 0; i < n; i++) {
			Method md = mMethodModel.getMethodAt(i);
			if (md.getName().equals(methodName)) {
				List params = getMethodParams(md);
				if (params.equals(methodParams)) {
					mMethodList.setSelectedIndex(i);
					return;
				}
			}
		}
	}

	/**
	 * Uses Class.getName, so arrays come out in JVM form such as [Ljava.lang.String;, which is the
	 * form methodParams must use to match.
	 */
	private List getMethodParams(Method md) {
		Class[] types = md.getParameterTypes();
		List params = new ArrayList();
		int n = types.length;
		for (int i = 0; i < n; i++) {
			params.add(types[i].getName());
		}
		return params;
	}

	public void setMethodFilter(SelectMethodDialog.MethodFilter filter) {
		mMethodFilter = filter;
	}

	public Method getSelectedMethod() {
		int index = mMethodList.getSelectedIndex();
		if (index >= 0) {
			return mMethodModel.getMethodAt(index);
		}
		return null;
	}

	/**
	 * The type check comes first, so an empty class field reports the missing class rather than a
	 * missing method.
	 */
	private void validateMethod() {
		int index = mMethodList.getSelectedIndex();
		if (mTypeField.getText().length() == 0) {
			setError(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "choose.method.noClass"));
			setPageComplete(false);
			return;
		} else if (index < 0) {
			setError(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "choose.method.noMethod"));
			setPageComplete(false);
			return;
		} else {
			setError(null);
			setPageComplete(true);
		}
	}

	/**
	 * Runs when the page is added to its window: scrolls a preselected method into view, then
	 * focuses the list, or the browse button when no methods are loaded yet.
	 */
	public void addNotify() {
		super.addNotify();
		if (mMethodList.getSelectedIndex() >= 0) {
			mMethodList.ensureIndexIsVisible(mMethodList.getSelectedIndex());
		}

		if (mMethodList.getModel().getSize() > 0) {
			mMethodList.requestFocus();
		} else {
			mBrowseButton.requestFocus();
		}
	}

	protected void createContents() {
		this.setLayout(new GridBagLayout());
		JLabel label = new JLabel(JWebappResourceUtil.getInstance()
				.getMessage(ResourceKeys.baseName(), "class"));
		label.setFocusable(false);
		this.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		mTypeField = new JTextField(25);
		// Read-only so the type changes only through browseTypes, which keeps the field and the
		// loaded method list in step.
		mTypeField.setEditable(false);
		mTypeField.setFocusable(false);
		this.add(mTypeField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		mBrowseButton = new JButton(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "browse"));
		this.add(mBrowseButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		mBrowseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseTypes();
			}
		});

		JLabel methodLabel = new JLabel(JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "methods"));
		this.add(methodLabel, new GridBagConstraints(0, 1, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		mMethodModel = new MethodModel();
		mMethodList = new SearchableList(mMethodModel);
		mMethodList.setCellRenderer(new MethodCellRenderer());
		mMethodList.setVisibleRowCount(12);
		mMethodList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mMethodList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Waits for the last event of a drag or key sequence, so validation runs once per
				// change.
				if (!e.getValueIsAdjusting()) {
					validateMethod();
				}
			}
		});
		// A double click on a method finishes the dialog
		mMethodList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// Only finishes when a method is selected; double clicking an empty list does
					// nothing.
					if (isPageComplete()) {
						SelectMethodDialog md = (SelectMethodDialog)getWizard().getWizardDialog();
						md.finishWizard();
					}
				}
			}
		});
		this.add(new JScrollPane(mMethodList), new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
	}

	/**
	 * Derived from the current selection; false until createContents has built the list.
	 */
	public boolean isPageComplete() {
		return(mMethodList != null && mMethodList.getSelectedIndex() >= 0);
	}

	private class MethodObject {
		Method mMethod;

		public MethodObject(Method method) {
			mMethod = method;
		}

		public Method getMethod() {
			return mMethod;
		}

		/**
		 * Builds the text shown in the list: the name, then the parameter types in parentheses
		 * joined by ", ", each passed through TypeUtil.jniToSignatureName and
		 * ObjectUtil.getClassName. MethodComparator sorts by this same text, so the list order
		 * follows it.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append(mMethod.getName());
			buf.append("(");
			Class[] types = mMethod.getParameterTypes();
			int n = types.length;
			for (int i = 0; i < n; i++) {
				if (i != 0) buf.append(", ");
				String signatureName = TypeUtil.jniToSignatureName(types[i].getName());
				buf.append(ObjectUtil.getClassName(signatureName));
			}
			buf.append(")");
			return buf.toString();
		}
	}

	private class MethodModel extends AbstractListModel {
		private List mMethods = new ArrayList();

		public MethodModel() {
		}

		// Lists the public methods declared by the chosen type itself
		public void update() {
			Class clz;
			mMethods.clear();
			String type = mTypeField.getText();
			if (type.length() > 0) {
				// Classes can only be loaded through a JavaWebApp; for other web apps, or a class
				// that fails to load, the list stays empty.
				if (mWebApp instanceof JavaWebApp) {
					clz = ((JavaWebApp)mWebApp).loadClass(type);
					if (clz != null) {
						Method[] mds = clz.getMethods();
						int n = mds.length;
						for (int i = 0; i < n; i++) {
							// getMethods also returns inherited public methods, so the declaring
							// class name is compared to drop them.
							if (mds[i].getDeclaringClass().getName().equals(type)) {
								if (mMethodFilter == null || mMethodFilter.acceptMethod(mds[i])) {
									mMethods.add(new MethodObject(mds[i]));
								}
							}
						}
					}
				}
				Collections.sort(mMethods, new MethodComparator());
			}
			// Fires one change event over the new size even after clearing, so the view refreshes
			// every row.
			this.fireContentsChanged(this, 0, mMethods.size());
		}

		public int getSize() {
			return mMethods.size();
		}

		public Object getElementAt(int index) {
			return mMethods.get(index);
		}

		public Method getMethodAt(int index) {
			return((MethodObject)mMethods.get(index)).getMethod();
		}
	}

	private class MethodComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			// Non-MethodObject values count as equal; the model only ever holds MethodObject, so
			// this branch is not reached from update.
			if (!(o1 instanceof MethodObject) || !(o2 instanceof MethodObject))
				return 0;
			return o1.toString().compareTo(o2.toString());
		}
	}

	private class MethodCellRenderer extends DefaultListCellRenderer {
		private Icon mPublicIcon;
		private Icon mProtectedIcon;
		private Icon mPrivateIcon;

		public MethodCellRenderer() {
			Image image = ImageCache.getImage(null, "public_co.gif", ResourceKeys.baseClass());
			mPublicIcon = new ImageIcon(image);
			image = ImageCache.getImage(null, "protected_co.gif", ResourceKeys.baseClass());
			mProtectedIcon = new ImageIcon(image);
			image = ImageCache.getImage(null, "private_co.gif", ResourceKeys.baseClass());
			mPrivateIcon = new ImageIcon(image);
		}

		/**
		 * The icon follows the method's access modifier, and package-private methods get none.
		 * Since update keeps only the public methods returned by getMethods, the public icon is
		 * the one normally shown.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel comp = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			Method md = ((MethodObject)value).getMethod();
			int modifiers = md.getModifiers();
			if (Modifier.isPublic(modifiers)) {
				this.setIcon(mPublicIcon);
			} else if (Modifier.isProtected(modifiers)) {
				this.setIcon(mProtectedIcon);
			} else if (Modifier.isPrivate(modifiers)) {
				this.setIcon(mPrivateIcon);
			} else {
				this.setIcon(null);
			}
			return comp;
		}
	}
}
