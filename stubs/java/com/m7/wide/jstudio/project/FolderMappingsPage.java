// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.project;

import com.m7.swing.wizard.WizardPage;
import com.m7.wide.webapp.WebAppFolderMapper;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Arrays;

/** A wizard page asking for a project's folder mappings. */
public class FolderMappingsPage extends WizardPage
{
	private static final String DESCRIPTION = "Map the project's folders to the web paths they serve.";

	private WebAppFolderMapper.MappingInfo[] mInitialMappings;
	private FolderMappingsPanel mPanel;

	public FolderMappingsPage()
	{
		super("FolderMappingsPage");
		setTitle("Folder mappings");
		setDescription(DESCRIPTION);
	}

	/**
	 * Starts from the project's web root mapped to "/": the project folder when it holds WEB-INF,
	 * else its first subfolder that does, else the project folder.
	 */
	public void setInitialMappingsInfo(File projectFolder, String projectName)
	{
		String root = "./";
		if (!new File(projectFolder, "WEB-INF").isDirectory())
		{
			File[] folders = projectFolder.listFiles(f -> new File(f, "WEB-INF").isDirectory());
			Arrays.sort(folders);
			if (folders.length > 0)
				root = folders[0].getName();
		}
		mInitialMappings = new WebAppFolderMapper.MappingInfo[] { new WebAppFolderMapper.MappingInfo(projectName, root, "/") };
	}

	protected void createContents()
	{
		setLayout(new BorderLayout());
		mPanel = new FolderMappingsPanel(mInitialMappings, mInitialMappings[0].getProjectName())
		{
			protected void setError(String error)
			{
				FolderMappingsPage.this.setError(error);
				setPageComplete(error == null);
			}

			protected void setWarning(String warning)
			{
				FolderMappingsPage.this.setError(null);
				setDescription(warning != null ? warning : DESCRIPTION);
				setPageComplete(true);
			}
		};
		add(mPanel, BorderLayout.CENTER);
	}

	public WebAppFolderMapper.MappingInfo[] getMappings()
	{
		return mPanel.getMappings();
	}
}
