// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.util;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays out the components of a container with a SpringLayout as rows of cells: the components in
 * the order they were added, each row taking the number of cells given to addRow. Columns take
 * the width of their widest cell, rows the height of their tallest; the container fits them all.
 */
public class SpringTableHelper
{
	public SpringTableHelper(Container container)
	{
		mContainer = container;
	}

	public void addRow(int cellCount)
	{
		mRows.add(cellCount);
	}

	public void layout(int initialX, int initialY, int xPad, int yPad)
	{
		SpringLayout layout = (SpringLayout)mContainer.getLayout();
		List<Spring> widths = new ArrayList<Spring>();
		int index = 0;
		for (int cells : mRows)
			for (int col = 0; col < cells; col++, index++)
			{
				Spring w = layout.getConstraints(mContainer.getComponent(index)).getWidth();
				if (col < widths.size())
					widths.set(col, Spring.max(widths.get(col), w));
				else
					widths.add(w);
			}
		Spring y = Spring.constant(initialY);
		Spring right = Spring.constant(initialX);
		for (Spring w : widths)
			right = Spring.sum(right, Spring.sum(w, Spring.constant(xPad)));
		index = 0;
		for (int cells : mRows)
		{
			Spring height = Spring.constant(0);
			for (int col = 0; col < cells; col++)
				height = Spring.max(height, layout.getConstraints(mContainer.getComponent(index + col)).getHeight());
			Spring x = Spring.constant(initialX);
			for (int col = 0; col < cells; col++, index++)
			{
				Component c = mContainer.getComponent(index);
				SpringLayout.Constraints cons = layout.getConstraints(c);
				cons.setX(x);
				cons.setY(y);
				cons.setWidth(widths.get(col));
				cons.setHeight(height);
				x = Spring.sum(x, Spring.sum(widths.get(col), Spring.constant(xPad)));
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}
		SpringLayout.Constraints pc = layout.getConstraints(mContainer);
		pc.setConstraint(SpringLayout.EAST, right);
		pc.setConstraint(SpringLayout.SOUTH, y);
	}

	private final Container mContainer;
	private final List<Integer> mRows = new ArrayList<Integer>();
}
