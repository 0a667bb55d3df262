/*
 * Swing helpers: one sets the enabled state of a container and all nested components, the others
 * expand or collapse a JTree depth-first, resetting the goal tree's model on the event thread
 * first.
 */
package elteto.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class Utility
{
	// -----------------------------------------------------------------------------------
	public static void enableComponents(Container container, boolean enable)
	{
		Component[] components = container.getComponents();
		for (Component component : components)
		{
			component.setEnabled(enable);
			// Swing components extend Container, so the recursion reaches nested panels and their
			// children.
			if (component instanceof Container)
			{
				enableComponents((Container) component, enable);
			}
		}
	}

	// -----------------------------------------------------------------------------------
	public static void setTreeState(final JTree tree, final TreePath path,
			final boolean expanded)
	{

		// Expand all children
		Object lastNode = path.getLastPathComponent();
		for (int i = 0; i < tree.getModel().getChildCount(lastNode); i++)
		{
			// Get children
			Object child = tree.getModel().getChild(lastNode, i);
			TreePath pathToChild = path.pathByAddingChild(child);

			// Call recursive on this node
			setTreeState(tree, pathToChild, expanded);
		}

		// Expand or collapse this node
		if (expanded)
		{
			tree.expandPath(path);
		}
		else if (!expanded)
		{
			tree.collapsePath(path);
		}
	}

	// -----------------------------------------------------------------------------------
	public static void expandGoalTreeState(final JTree tree,
			final boolean expanded)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The tree's model must be a GoalTreeModel, or this cast throws.
				GoalTreeModel model = (GoalTreeModel) tree.getModel();
				model.reset();
				// getRowCount is reread on each pass, so rows that appear through expansion are
				// visited too.
				for (int i = 0; i < tree.getRowCount(); i++)
				{
					setTreeState(tree, tree.getPathForRow(i), expanded);
				}
			}
		});
	}
}
