// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.doceditor.form;

import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.docoutline.OutlineLabelProvider;
import com.m7.wide.docoutline.OutlineMetaData;
import com.m7.wide.docoutline.OutlineNode;
import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.TagElem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A form pane: the outline of the document on the left, labelled by the label provider registered
 * for its type (editor.&lt;doc type&gt;.labels), and the tag editor of the selected element on the
 * right. The pane's name is its title.
 */
public abstract class MasterDetailsPane extends JPanel
{
	private Document mDocument;
	private JTree mOutline;
	private JPanel mDetails = new JPanel(new BorderLayout());

	public MasterDetailsPane(Document doc)
	{
		super(new BorderLayout());
		mDocument = doc;
		setName(getTitle());
		String labels = DocEditorUtil.getRegistration(doc, "labels");
		OutlineLabelProvider provider = labels != null ? (OutlineLabelProvider)DocEditorUtil.newInstance(labels, new Class[0]) : new OutlineLabelProvider();
		mOutline = new JTree(computeOutlineMetaData().createOutline());
		mOutline.setRootVisible(false);
		mOutline.setShowsRootHandles(true);
		mOutline.setCellRenderer(new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus)
			{
				return super.getTreeCellRendererComponent(tree, provider.getText((OutlineNode)value), sel, expanded, leaf, row, focus);
			}
		});
		for (int i = 0; i < mOutline.getRowCount(); i++)
			mOutline.expandRow(i);
		mOutline.addTreeSelectionListener(e -> showDetails());
		JLabel title = new JLabel(getFormTitle());
		title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize() + 4f));
		JPanel master = new JPanel(new BorderLayout());
		master.setBorder(BorderFactory.createTitledBorder(getMasterTitle()));
		master.add(new JLabel(getMasterDescription()), BorderLayout.NORTH);
		master.add(new JScrollPane(mOutline), BorderLayout.CENTER);
		add(title, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, master, new JScrollPane(mDetails)), BorderLayout.CENTER);
	}

	public Document getDocument()
	{
		return mDocument;
	}

	private void showDetails()
	{
		mDetails.removeAll();
		OutlineNode node = (OutlineNode)mOutline.getLastSelectedPathComponent();
		if (node != null && node.getElement() instanceof TagElem)
		{
			mDetails.add(DefaultTagEditor.createTagEditor((TagElem)node.getElement(), true, false), BorderLayout.NORTH);
		}
		mDetails.revalidate();
		mDetails.repaint();
	}

	public abstract String getTitle();

	protected abstract String getFormTitle();

	protected abstract String getMasterTitle();

	protected abstract String getMasterDescription();

	protected abstract OutlineMetaData computeOutlineMetaData();
}
