package elteto.gui;

import elteto.goalmanagement.Goal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the goal tree's domain objects: a device row shows the device's name, a goal row the
 * goal's text with a green mark when its status is true and a red one otherwise.
 */
@SuppressWarnings("serial")
public class GoalTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final Icon TRUE_MARK = new StatusIcon(new Color(0, 100, 0));
	private static final Icon FALSE_MARK = new StatusIcon(new Color(139, 0, 0));

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof Device) {
			setText(((Device) value).getName());
		} else if (value instanceof Goal) {
			Goal goal = (Goal) value;
			setText(goal.toString());
			setIcon(Boolean.TRUE.equals(goal.isStatus()) ? TRUE_MARK : FALSE_MARK);
		}
		return this;
	}

	private static class StatusIcon implements Icon {
		private final Color color;

		StatusIcon(Color color) {
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(color);
			g.fillOval(x, y, 14, 14);
		}

		@Override
		public int getIconWidth() {
			return 14;
		}

		@Override
		public int getIconHeight() {
			return 14;
		}
	}
}
