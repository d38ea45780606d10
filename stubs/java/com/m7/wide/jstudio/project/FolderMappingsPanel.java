// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.project;

import com.m7.wide.webapp.WebAppFolderMapper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits a web project's folder mappings in a table of project, folder and web path. After each
 * edit it reports an error (a mapping without a folder or with a web path not starting with "/", or
 * no folder of the project mapped to "/") or a warning (a web path mapped twice), or clears both.
 */
public abstract class FolderMappingsPanel extends JPanel
{
	private final String mProjectName;
	private final DefaultTableModel mModel = new DefaultTableModel(new Object[] { "Project", "Folder", "Web path" }, 0);

	public FolderMappingsPanel(WebAppFolderMapper.MappingInfo[] mappings, String projectName)
	{
		super(new BorderLayout());
		mProjectName = projectName;
		for (WebAppFolderMapper.MappingInfo mi : mappings)
			mModel.addRow(new Object[] { mi.getProjectName(), mi.getProjectUri(), mi.getWebUri() });
		final JTable table = new JTable(mModel);
		JButton add = new JButton("Add");
		JButton remove = new JButton("Remove");
		add.addActionListener(e -> mModel.addRow(new Object[] { mProjectName, "", "/" }));
		remove.addActionListener(e -> {
			if (table.getSelectedRow() >= 0)
				mModel.removeRow(table.getSelectedRow());
		});
		mModel.addTableModelListener(e -> validateMappings());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(add);
		buttons.add(remove);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	public WebAppFolderMapper.MappingInfo[] getMappings()
	{
		WebAppFolderMapper.MappingInfo[] mappings = new WebAppFolderMapper.MappingInfo[mModel.getRowCount()];
		for (int i = 0; i < mappings.length; i++)
			mappings[i] = new WebAppFolderMapper.MappingInfo((String)mModel.getValueAt(i, 0), (String)mModel.getValueAt(i, 1), (String)mModel.getValueAt(i, 2));
		return mappings;
	}

	/** Shows the error, or clears it when null; the mappings cannot be used while there is one. */
	protected abstract void setError(String error);

	/** Shows the warning, or clears it when null. */
	protected abstract void setWarning(String warning);

	private void validateMappings()
	{
		WebAppFolderMapper.MappingInfo[] mappings = getMappings();
		Set<String> webUris = new HashSet<String>();
		String warning = null;
		for (WebAppFolderMapper.MappingInfo mi : mappings)
		{
			if (mi.getProjectUri().length() == 0 || !mi.getWebUri().startsWith("/"))
			{
				setError("Each mapping needs a folder and a web path starting with \"/\".");
				return;
			}
			if (!webUris.add(mi.getWebUri()))
				warning = "The web path " + mi.getWebUri() + " is mapped more than once.";
		}
		if (WebAppFolderMapper.findProjectRootMapping(mappings, mProjectName) == null)
			setError("A folder of " + mProjectName + " must be mapped to \"/\".");
		else if (warning != null)
			setWarning(warning);
		else
		{
			setError(null);
			setWarning(null);
		}
	}
}
