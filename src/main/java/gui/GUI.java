package gui;

import elteto.goalmanagement.mape.k.Knowledge;
import elteto.gui.DummyEngine;
import elteto.template.ELocType;
import elteto.template.Edge;
import elteto.template.Location;
import elteto.template.Template;
import elteto.types.UppaalType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.QuadCurve2D;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * View of one model: a drawing of every process instance with its current location marked, and a
 * tree of the variables of the globals and of each instance. Sections and instance numbers are
 * those of the engine (0 globals, 1.. the instances in system-line order).
 */
public class GUI {

	private static final int R = 10;
	private static final int MARGIN = 30;
	private static final String[] LABELS = { "select", "guard", "sync", "update" };
	private static final Color[] LABEL_COLORS = { new Color(150, 120, 0), new Color(0, 130, 0),
			new Color(0, 120, 160), new Color(0, 0, 180) };

	private DummyEngine engine;
	private HashMap<Integer, String> instances;
	private JPanel templatesPanel;
	private final HashMap<Integer, InstancePanel> drawings = new HashMap<>();
	private DefaultTreeModel variablesModel;
	private JTree variablesTree;
	private JScrollPane variablesPane;
	private final HashMap<Integer, DefaultMutableTreeNode> sections = new HashMap<>();

	/**
	 * Parses the model and builds both panes; instance variables not yet in the interpreter's heap
	 * are filled by the first DATA push of their section.
	 */
	public void setUppaalModel(String uppaalModel) {
		engine = new DummyEngine(uppaalModel);
		instances = engine.getInstances();
		variablesModel = new DefaultTreeModel(new DefaultMutableTreeNode("Variables"));
		variablesTree = new JTree(variablesModel);
		variablesTree.setRootVisible(false);
		variablesTree.setShowsRootHandles(true);
		variablesPane = new JScrollPane(variablesTree);
		templatesPanel = new JPanel();
		templatesPanel.setLayout(new BoxLayout(templatesPanel, BoxLayout.Y_AXIS));
		templatesPanel.setBackground(Color.WHITE);

		HashMap<Integer, HashMap<String, Object>> heap = engine.getInterpreter().getHeap();
		fill(0, heap.get(0));
		for (int i : new TreeMap<>(instances).keySet()) {
			InstancePanel drawing = new InstancePanel(instances.get(i), engine.getInstanceTemplate(i));
			drawings.put(i, drawing);
			templatesPanel.add(drawing);
			fill(i, heap.get(i));
		}
	}

	public JPanel getTemplatesPanel() {
		return templatesPanel;
	}

	public JScrollPane getVariablesPane() {
		return variablesPane;
	}

	public HashMap<Integer, String> getInstances() {
		return instances;
	}

	public boolean checkGoal(String goal) {
		return engine.checkGoal(goal);
	}

	/**
	 * Moves the instance's mark to the location with that XML id. An instance this model does not
	 * have (a push of the next model before its window replaced this one) is ignored.
	 */
	public void updateCurrentLocation(int instance, String locationId) {
		InstancePanel drawing = drawings.get(instance);
		if (drawing != null) {
			drawing.current = drawing.template.getLocation(locationId);
			drawing.repaint();
		}
	}

	/**
	 * Shows a DATA push as Gson decodes it; pushes arrive on the connection's reader thread, so the
	 * tree is changed on the event thread.
	 */
	public void updateVariableTable(int instance, HashMap<String, Object> data) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				fill(instance, data);
			}
		});
	}

	private void fill(int section, Map<String, Object> data) {
		DefaultMutableTreeNode node = sections.get(section);
		if (node == null) {
			String name = section == 0 ? "Globals" : section == Knowledge.ENV_SECTION ? "Environment" : instances.get(section);
			node = new DefaultMutableTreeNode(name);
			sections.put(section, node);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) variablesModel.getRoot();
			variablesModel.insertNodeInto(node, root, root.getChildCount());
		}
		node.removeAllChildren();
		if (data != null)
			for (Map.Entry<String, Object> e : new TreeMap<>(data).entrySet())
				node.add(valueNode(e.getKey(), e.getValue()));
		variablesModel.nodeStructureChanged(node);
		variablesTree.expandPath(new TreePath(variablesModel.getRoot()));
		for (int row = 0; row < variablesTree.getRowCount(); row++)
			variablesTree.expandRow(row);
	}

	/**
	 * A heap value (UppaalType, or a map for an array or struct) or a Gson one ({"value":{"value":N}}
	 * for a scalar, an object of such entries for an array or struct) as a tree node.
	 */
	private static DefaultMutableTreeNode valueNode(String name, Object value) {
		value = plain(value);
		if (!(value instanceof Map))
			return new DefaultMutableTreeNode(name + " = " + format(value));
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
		for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
			node.add(valueNode(String.valueOf(e.getKey()), e.getValue()));
		return node;
	}

	private static Object plain(Object value) {
		if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			return map.size() == 1 && map.containsKey("value") ? plain(map.get("value")) : map;
		}
		return value instanceof UppaalType ? ((UppaalType) value).getValue() : value;
	}

	/**
	 * Gson reads every number as a Double; whole ones are shown as the engine's ints are.
	 */
	private static String format(Object value) {
		if (value instanceof Double && (Double) value == Math.rint((Double) value))
			return String.valueOf(((Double) value).longValue());
		return String.valueOf(value);
	}

	private static int at(String coordinate, int otherwise) {
		return coordinate == null ? otherwise : Integer.parseInt(coordinate.trim());
	}

	private static Point pos(Location loc) {
		return new Point(at(loc.getAttributeValue("x"), 0), at(loc.getAttributeValue("y"), 0));
	}

	/**
	 * The drawing of one instance, in the model file's coordinates shifted so that everything is
	 * inside the panel.
	 */
	@SuppressWarnings("serial")
	private static class InstancePanel extends JPanel {
		final Template template;
		Location current;
		private int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		private int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

		InstancePanel(String name, Template template) {
			this.template = template;
			this.current = template.getStartingLocation();
			setBackground(Color.WHITE);
			setBorder(BorderFactory.createTitledBorder(name));
			for (Location loc : template.getLocations()) {
				Point p = pos(loc);
				grow(p.x - R, p.y - R, "");
				grow(p.x + R, p.y + R, "");
				if (loc.getName() != null)
					grow(at(loc.getAttributeValue("name_x"), p.x + R), at(loc.getAttributeValue("name_y"), p.y - R), loc.getName());
			}
			for (Edge edge : template.getEdges())
				for (int k = 0; k < LABELS.length; k++)
					if (edge.getAttributeValue(LABELS[k] + "_text") != null) {
						Point p = labelAt(edge, k);
						grow(p.x, p.y, edge.getAttributeValue(LABELS[k] + "_text"));
					}
			Insets in = getInsets();
			setPreferredSize(new Dimension(Math.max(maxX - minX, 100) + 2 * MARGIN + in.left + in.right,
					maxY - minY + 2 * MARGIN + in.top + in.bottom));
		}

		private void grow(int x, int y, String text) {
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			maxX = Math.max(maxX, x + 7 * text.length());
			maxY = Math.max(maxY, y + (text.isEmpty() ? 0 : 14));
		}

		/**
		 * The label's position from the file, else stacked below the edge's midpoint.
		 */
		private static Point labelAt(Edge edge, int k) {
			Point s = pos(edge.getSource()), t = pos(edge.getTarget());
			return new Point(at(edge.getAttributeValue(LABELS[k] + "_x"), (s.x + t.x) / 2),
					at(edge.getAttributeValue(LABELS[k] + "_y"), (s.y + t.y) / 2 + 14 * k));
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			super.paintComponent(graphics);
			Graphics2D g = (Graphics2D) graphics.create();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Insets in = getInsets();
			g.translate(in.left + MARGIN - minX, in.top + MARGIN - minY);
			int ascent = g.getFontMetrics().getAscent();

			for (Edge edge : template.getEdges()) {
				Point s = pos(edge.getSource()), t = pos(edge.getTarget());
				g.setColor(Color.DARK_GRAY);
				g.setStroke(new BasicStroke(1.2f));
				if (s.equals(t)) {
					g.drawOval(s.x - R, s.y - 3 * R, 2 * R, 2 * R);
				} else {
					// An edge whose reverse also exists bends to its left, so the two stay apart.
					boolean reverse = template.getEdges().stream().anyMatch(
							e -> e.getSource() == edge.getTarget() && e.getTarget() == edge.getSource());
					double bend = reverse ? 30 / s.distance(t) : 0;
					double cx = (s.x + t.x) / 2.0 + bend * (t.y - s.y), cy = (s.y + t.y) / 2.0 - bend * (t.x - s.x);
					g.draw(new QuadCurve2D.Double(s.x, s.y, cx, cy, t.x, t.y));
					double angle = Math.atan2(t.y - cy, t.x - cx);
					int r = edge.getTarget().getLocType() == ELocType.BRANCH_POINT ? 4 : R;
					int tipX = t.x - (int) (r * Math.cos(angle)), tipY = t.y - (int) (r * Math.sin(angle));
					for (double side : new double[] { -0.4, 0.4 })
						g.drawLine(tipX, tipY, tipX - (int) (9 * Math.cos(angle + side)),
								tipY - (int) (9 * Math.sin(angle + side)));
				}
				for (int k = 0; k < LABELS.length; k++) {
					String text = edge.getAttributeValue(LABELS[k] + "_text");
					if (text != null) {
						Point p = labelAt(edge, k);
						g.setColor(LABEL_COLORS[k]);
						g.drawString(text, p.x, p.y + ascent);
					}
				}
			}

			for (Location loc : template.getLocations()) {
				Point p = pos(loc);
				if (loc.getLocType() == ELocType.BRANCH_POINT) {
					g.setColor(Color.BLACK);
					g.fillOval(p.x - 4, p.y - 4, 8, 8);
					continue;
				}
				g.setColor(loc == current ? Color.RED : new Color(170, 200, 255));
				g.fillOval(p.x - R, p.y - R, 2 * R, 2 * R);
				g.setColor(Color.BLACK);
				g.drawOval(p.x - R, p.y - R, 2 * R, 2 * R);
				if (loc.isInitialLoc())
					g.drawOval(p.x - R + 3, p.y - R + 3, 2 * R - 6, 2 * R - 6);
				if (loc.getLocType() != ELocType.SIMPLE) {
					String mark = loc.getLocType() == ELocType.COMMITTED ? "C" : "U";
					g.drawString(mark, p.x - g.getFontMetrics().stringWidth(mark) / 2, p.y + ascent / 2 - 1);
				}
				if (loc.getName() != null) {
					g.setColor(new Color(120, 0, 120));
					g.drawString(loc.getName(), at(loc.getAttributeValue("name_x"), p.x + R),
							at(loc.getAttributeValue("name_y"), p.y - R) + ascent);
				}
			}
			g.dispose();
		}
	}
}
