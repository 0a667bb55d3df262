import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.GUI;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import com.google.gson.Gson;

/**
 * gui.GUI's panes built headless from models/TrafficLight.xml (Light1, Light2, Controller).
 */
public class SwingGuiTest {

	private GUI gui;

	@Before
	public void setUp() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("models/TrafficLight.xml")));
		SwingUtilities.invokeAndWait(() -> {
			gui = new GUI();
			gui.setUppaalModel(xml);
		});
	}

	@Test
	public void instancesAreNumberedInSystemOrderWithOneDrawingEach() {
		assertEquals("Light1", gui.getInstances().get(1));
		assertEquals("Light2", gui.getInstances().get(2));
		assertEquals("Controller", gui.getInstances().get(3));
		assertEquals(3, gui.getTamplatesPanel().getComponentCount());
	}

	@Test
	public void transitionMovesOnlyThatInstancesMark() {
		JComponent light1 = (JComponent) gui.getTamplatesPanel().getComponent(0);
		JComponent light2 = (JComponent) gui.getTamplatesPanel().getComponent(1);
		int[] red = pixels(light1), other = pixels(light2);
		gui.updateCurrentLocation(1, "id1");
		assertFalse(java.util.Arrays.equals(red, pixels(light1)));
		assertArrayEquals(other, pixels(light2));
		gui.updateCurrentLocation(1, "id0");
		assertArrayEquals(red, pixels(light1));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void dataPushReplacesShownValues() throws Exception {
		assertTrue(shown().contains("turn = 0"));
		HashMap<String, Object> data = new Gson().fromJson("{\"turn\":{\"value\":{\"value\":1}},"
				+ "\"cycles\":{\"0\":{\"value\":{\"value\":4}},\"1\":{\"value\":{\"value\":0}}}}", HashMap.class);
		gui.updateVariableTable(0, data);
		SwingUtilities.invokeAndWait(() -> {});
		String shown = shown();
		assertTrue(shown, shown.contains("turn = 1") && shown.contains("cycles/0 = 4"));
		assertFalse(shown.contains("turn = 0"));
	}

	@Test
	public void checkGoalAcceptsABooleanExpressionOnly() {
		assertTrue(gui.checkGoal("turn == 0 && cycles[1] < 3"));
		assertFalse(gui.checkGoal("turn =="));
	}

	private static int[] pixels(JComponent c) {
		c.setSize(c.getPreferredSize());
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(image.getGraphics());
		return image.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
	}

	/** The tree's visible rows as "parent/child = value", one a line. */
	private String shown() {
		JTree tree = (JTree) gui.getVariablesPane().getViewport().getView();
		StringBuilder text = new StringBuilder();
		for (int row = 0; row < tree.getRowCount(); row++) {
			Object[] path = tree.getPathForRow(row).getPath();
			text.append(path.length > 3 ? path[path.length - 2] + "/" : "").append(path[path.length - 1]).append('\n');
		}
		return text.toString();
	}
}
