// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.swing;

import java.awt.Component;
import java.awt.Image;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** A tree of TreeItems, each with a label, an image and a value; one item can be selected. */
public class SimpleTree extends JTree
{
	public SimpleTree()
	{
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus)
			{
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
				Object item = ((DefaultMutableTreeNode)value).getUserObject();
				if (item instanceof TreeItem && ((TreeItem)item).mImage != null)
					setIcon(new ImageIcon(((TreeItem)item).mImage));
				return this;
			}
		});
	}

	/** Replaces the items (TreeItems, each with its children), all expanded if asked. */
	public void setTreeItems(List items, boolean expandAll)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		addNodes(root, items);
		((DefaultTreeModel)getModel()).setRoot(root);
		for (int i = 0; expandAll && i < getRowCount(); i++)
			expandRow(i);
	}

	private static void addNodes(DefaultMutableTreeNode parent, List items)
	{
		for (Object o : items)
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(o);
			parent.add(node);
			if (((TreeItem)o).mChildren != null)
				addNodes(node, ((TreeItem)o).mChildren);
		}
	}

	/** The value of the selected item; null when nothing, or an item without value, is selected. */
	public Object getSelectedValue()
	{
		TreePath path = getSelectionPath();
		return path == null ? null : ((TreeItem)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject()).mValue;
	}

	/** Selects the first item whose value equals value; clears the selection when none does. */
	public void setSelectedValue(Object value)
	{
		Enumeration e = ((DefaultMutableTreeNode)getModel().getRoot()).preorderEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			if (node.getUserObject() instanceof TreeItem && value.equals(((TreeItem)node.getUserObject()).mValue))
			{
				TreePath path = new TreePath(node.getPath());
				setSelectionPath(path);
				scrollPathToVisible(path);
				return;
			}
		}
		clearSelection();
	}

	/** An item of the tree; items sort by label. */
	public static class TreeItem implements Comparable
	{
		private Object mValue;
		private String mLabel;
		private Image mImage;
		private List mChildren;

		/** An item holding the child items. */
		public TreeItem(List children)
		{
			mChildren = children;
		}

		public TreeItem(Object value, String label)
		{
			mValue = value;
			mLabel = label;
		}

		public void setLabel(String label)
		{
			mLabel = label;
		}

		public void setImage(Image image)
		{
			mImage = image;
		}

		public String toString()
		{
			return mLabel;
		}

		public int compareTo(Object o)
		{
			return mLabel.compareTo(((TreeItem)o).mLabel);
		}
	}
}
