/*
 * Property page that shows a web project's folder mappings in an embedded Swing panel and saves
 * them on OK. The panel reports problems through setError and setWarning, which drive the page's
 * message line and validity. performOk stores the edited mappings while the environment shows a
 * busy state. It then triggers an artifact rebuild when the project reports that one is needed.
 */
package com.m7.wide.jwebapp.project;

import com.m7.util.ExceptionUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.eclipse.dialog.SwingPanelComposite;
import com.m7.wide.eclipse.project.property.WebProjectPropertyPage;
import com.m7.wide.jstudio.project.FolderMappingsPanel;
import com.m7.wide.mldoc.internal.MutableBoolean;
import com.m7.wide.webapp.WebAppFolderMapper;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Property page to change the folder mappings of a web project.
 */
public class FolderMappingsPropertyPage extends WebProjectPropertyPage {
	private FolderMappingsPanel mFolderMappingsPanel;


	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();

        WebAppFolderMapper.MappingInfo[] mappings = getWebProject().getFolderMapper()
		.getMappings();

		mFolderMappingsPanel = new FolderMappingsPanel(mappings, getWebProject().getProjectName()) {

			// An error clears any warning and makes the page invalid; passing null clears the
			// error and makes the page valid again.
			protected void setError(String error) {
				FolderMappingsPropertyPage.this.setMessage(null);
				FolderMappingsPropertyPage.this.setErrorMessage(error);
				FolderMappingsPropertyPage.this.setValid(error == null);
			}

			// A warning replaces any error and never blocks OK.
			protected void setWarning(String warning) {
				FolderMappingsPropertyPage.this.setErrorMessage(null);
				FolderMappingsPropertyPage.this.setMessage(warning,
						FolderMappingsPropertyPage.this.WARNING);
				FolderMappingsPropertyPage.this.setValid(true);
			}

		};

		return new SwingPanelComposite(mFolderMappingsPanel, parent);
	}


	public boolean performOk() {
		// Mutable holders let the anonymous Runnable hand its results back to this method, since
		// it cannot assign local variables.
		final MutableBoolean needsRebuild = new MutableBoolean();
		final MutableBoolean success = new MutableBoolean(true);

		WideEnv.getEnv().runBusy(new Runnable() { public void run() {
		try {
			needsRebuild.value = getWebProject().setFolderMappings(mFolderMappingsPanel.getMappings());
		} catch (IOException e) {
			MessageDialog.showError(ExceptionUtil.getExceptionMessage(e));
			success.value = false;
		} } });

		// On an IOException the error was already shown, so returning false keeps the page open
		// without rebuilding or applying.
		if (!success.value) return false;
		if (needsRebuild.value) rebuildProjectArtifacts();
		return super.performOk();
	}
}
