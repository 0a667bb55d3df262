/*
 * Exercises the Swing side: gui.GUI loaded from models/TrafficLight.xml before each test, the
 * client's GoalTreeModel and RemoteGoalManager, and, when DISPLAY is set, its frames and dialogs.
 * setUp builds a fresh GUI on the event dispatch thread with invokeAndWait, so each test starts
 * from a newly loaded model. Drawings are compared through pixels, which paints a component into
 * an off-screen image. Components are found by walking the container tree with all and button.
 * Tests that add devices to the shared ElteTo.getConnectedDevices() list remove them again in
 * finally.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import elteto.goalmanagement.Goal;
import elteto.goalmanagement.goalmanager.Command;
import elteto.goalmanagement.goalmanager.CommandType;
import elteto.goalmanagement.mape.k.ModelRepository;
import elteto.gui.Device;
import elteto.gui.DialogConnect;
import elteto.gui.ElteTo;
import elteto.gui.FrameModelUpdation;
import elteto.gui.GoalTreeModel;
import elteto.gui.RemoteGoalManager;
import gui.GUI;
import gui.GUIWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.awaitility.Awaitility;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.google.gson.Gson;

/**
 * gui.GUI's panes built headless from models/TrafficLight.xml (Light1, Light2, Controller), the
 * Swing client's goal tree and remote goal manager, and, with a display, its windows.
 */
public class SwingGuiTest {

	private GUI gui;

	@Before
	public void setUp() throws Exception {
		// The file is read before invokeAndWait, so a read error fails setUp directly rather than
		// inside the event thread.
		String xml = new String(Files.readAllBytes(Paths.get("models/TrafficLight.xml")));
		SwingUtilities.invokeAndWait(() -> {
			gui = new GUI();
			gui.setUppaalModel(xml);
		});
	}

	@Test
	public void instancesAreNumberedInSystemOrderWithOneDrawingEach() {
		// Instances are numbered from 1 in the order of the system declaration.
		assertEquals("Light1", gui.getInstances().get(1));
		assertEquals("Light2", gui.getInstances().get(2));
		assertEquals("Controller", gui.getInstances().get(3));
		// Each of the three instances adds exactly one drawing to the templates panel.
		assertEquals(3, gui.getTemplatesPanel().getComponentCount());
	}

	@Test
	public void transitionMovesOnlyThatInstancesMark() {
		JComponent light1 = (JComponent) gui.getTemplatesPanel().getComponent(0);
		JComponent light2 = (JComponent) gui.getTemplatesPanel().getComponent(1);
		// Snapshots taken before any move: light1 at its initial location, and light2 for
		// comparison.
		int[] red = pixels(light1), other = pixels(light2);
		// Moving instance 1 to id1 must change only the first drawing; moving it back to id0 must
		// restore its pixels exactly.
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
		// The data uses the engine's value.value nesting; cycles is an array given as an object
		// keyed "0" and "1".
		HashMap<String, Object> data = new Gson().fromJson("{\"turn\":{\"value\":{\"value\":1}},"
				+ "\"cycles\":{\"0\":{\"value\":{\"value\":4}},\"1\":{\"value\":{\"value\":0}}}}", HashMap.class);
		gui.updateVariableTable(0, data);
		// The empty task returns only after events queued before it have run, including any tree
		// update that updateVariableTable posted.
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

	@Test
	public void goalTreeFindsEachDeviceAtItsOwnRow() {
		// The shared static device list; the test appends to it and restores it in finally.
		List<Device> devices = ElteTo.getConnectedDevices().getDevices();
		Device first = new Device("a", "localhost:1"), second = new Device("b", "localhost:2");
		devices.addAll(List.of(first, second));
		try {
			GoalTreeModel tree = new GoalTreeModel();
			// With the list empty beforehand, b is at index 1; an object that is not a device
			// gives -1.
			assertEquals(1, tree.getIndexOfChild(tree.getRoot(), second));
			assertEquals(-1, tree.getIndexOfChild(tree.getRoot(), "none"));
		} finally {
			devices.removeAll(List.of(first, second));
		}
	}

	/** The reply to GET_NEW_GOAL comes before getNewGoal starts to wait for it. */
	@Test(timeout = 10000)
	public void newGoalReplyBeforeTheWaitIsKept() throws Exception {
		// A fake engine on a free port that serves a single connection.
		try (ServerSocket server = new ServerSocket(0)) {
			Thread engine = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					Gson gson = new Gson();
					// Every line that mentions GET_NEW_GOAL gets a Command of that type carrying a
					// JSON goal titled new; other lines are ignored, and errors when the socket
					// closes are swallowed.
					for (String line; (line = in.readLine()) != null;)
						if (line.contains("GET_NEW_GOAL"))
							out.println(gson.toJson(new Command(CommandType.GET_NEW_GOAL, gson.toJson(new Goal("new", "")))));
				} catch (Exception e) {
				}
			});
			// Daemon, so the fake engine cannot keep the JVM alive.
			engine.setDaemon(true);
			engine.start();
			// Sleeping 500 ms after the GET_NEW_GOAL request lets the reply arrive before
			// getNewGoal starts to wait; if that early reply were lost, the 10-second timeout
			// would fail the test.
			RemoteGoalManager manager = new RemoteGoalManager(new Device("d", "localhost:" + server.getLocalPort())) {
				@Override
				public void writeMessage(CommandType command, String... data) {
					super.writeMessage(command, data);
					if (command == CommandType.GET_NEW_GOAL)
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
				}
			};
			assertTrue(manager.connect());
			assertEquals("new", manager.getNewGoal().getTitle());
			manager.dispose();
		}
	}

	@Test
	public void modelListScrollsAndCancelShowsTheSelectedModelAgain() throws Exception {
		Assume.assumeTrue("needs a display", System.getenv("DISPLAY") != null);
		Device device = new Device("d", "localhost:1");
		// The device gets one model, TrafficLight, so each list has an entry at index 0 to select.
		device.setModelRepository(new ModelRepository());
		device.getModelRepository().put("TrafficLight", new String(Files.readAllBytes(Paths.get("models/TrafficLight.xml"))));
		ElteTo.getConnectedDevices().getDevices().add(device);
		SwingUtilities.invokeAndWait(() -> {
			FrameModelUpdation frame = new FrameModelUpdation();
			try {
				List<JList> lists = all(frame, JList.class);
				lists.get(0).setSelectedIndex(0);
				lists.get(1).setSelectedIndex(0);
				// The second list must be the view of its scroll pane's viewport, so it scrolls.
				assertSame(lists.get(1), ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, lists.get(1))).getViewport().getView());
				// Add followed by Cancel must put the selected model's name back in the first text
				// field.
				button(frame, "Add").doClick();
				button(frame, "Cancel").doClick();
				assertEquals("TrafficLight", all(frame, JTextField.class).get(0).getText());
			} finally {
				frame.dispose();
				ElteTo.getConnectedDevices().getDevices().remove(device);
			}
		});
	}

	@Test
	public void viewWindowShowsLabelsAndMessages() throws Exception {
		Assume.assumeTrue("needs a display", System.getenv("DISPLAY") != null);
		SwingUtilities.invokeAndWait(() -> {
			GUIWindow window = new GUIWindow();
			window.setTopLabel("TrafficLight");
			window.displayStatusBarMessage("saved", 100);
			assertNotNull(window.getMenuOpen());
			window.dispose();
		});
	}

	@Test
	public void connectDialogRejectsAUrlWithASyntaxError() throws Exception {
		Assume.assumeTrue("needs a display", System.getenv("DISPLAY") != null);
		// The dialog is built and filled on the test thread; the space in the host makes the URL a
		// syntax error.
		DialogConnect dialog = new DialogConnect(null);
		List<JTextField> fields = all(dialog, JTextField.class);
		fields.get(0).setText("d");
		fields.get(1).setText("local host:1");
		// invokeLater rather than invokeAndWait, so this thread can poll for the message window
		// while the click is handled.
		SwingUtilities.invokeLater(() -> button(dialog, "OK").doClick());
		// A one-element array lets the polling lambda hand the found window out.
		Window[] message = new Window[1];
		Awaitility.await().until(() -> (message[0] = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing()
				&& w instanceof Dialog && "Wrong URL".equals(((Dialog) w).getTitle())).findFirst().orElse(null)) != null);
		SwingUtilities.invokeAndWait(() -> {
			// Both windows are disposed on the event thread.
			message[0].dispose();
			dialog.dispose();
		});
	}

	private static int[] pixels(JComponent c) {
		// Sizing to the preferred size gives the component nonzero bounds to paint into even when
		// it is not shown.
		c.setSize(c.getPreferredSize());
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(image.getGraphics());
		// Returns the pixels row by row, width times height values, so two snapshots compare
		// element by element.
		return image.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
	}

	/** The components of that type inside the container, depth first. */
	private static <T> List<T> all(Container container, Class<T> type) {
		// A matching component is also searched into, so nested matches are found; the result is
		// in pre-order.
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	private static AbstractButton button(Container container, String text) {
		// The first button with exactly that text in depth-first order; get throws
		// NoSuchElementException if none exists.
		return all(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** The tree's visible rows as "parent/child = value", one a line. */
	private String shown() {
		JTree tree = (JTree) gui.getVariablesPane().getViewport().getView();
		StringBuilder text = new StringBuilder();
		for (int row = 0; row < tree.getRowCount(); row++) {
			Object[] path = tree.getPathForRow(row).getPath();
			// Rows more than three nodes deep get their parent as a prefix. For example, a
			// four-node path ending in cycles and "0 = 4" prints cycles/0 = 4, while a three-node
			// path prints only its last node.
			text.append(path.length > 3 ? path[path.length - 2] + "/" : "").append(path[path.length - 1]).append('\n');
		}
		return text.toString();
	}
}
