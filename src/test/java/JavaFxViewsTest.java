/*
 * Checks the JavaFX client's FXML views and its remote goal manager, mostly against a live
 * ElteToEngine. fxmlFields gives a controller's @FXML field names. The static check compares those
 * names with the fx:id attributes in each FXML file, and the load check uses them to confirm that
 * every field was injected. Tests that need a display first call startFx, which skips them when
 * DISPLAY is unset, and then run all UI work on the FX application thread through fx. Each engine
 * test gets a port from freePort, starts the engine, connects a RemoteGoalManager to localhost on
 * that port, and stops the engine in a finally block.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.awaitility.Awaitility;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import elteto.engine.ElteToEngine;
import elteto.goalmanagement.Goal;
import elteto.goalmanagement.mape.k.Knowledge;
import elteto.types.Int;

import org.junit.Assume;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.gui.MainApplication;
import javafx.gui.utility.GoalTreeItem;
import javafx.gui.utility.RemoteGoalManager;
import javafx.gui.view.controller.EditVarsController;
import javafx.gui.view.controller.UpdateGoalsController;
import javafx.gui.view.controller.ViewDeviceController;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * The JavaFX views: each FXML names exactly its controller's @FXML fields (checked without a
 * display), and with a display each view loads, Edit Variables sets the engine's environment and
 * Update Goals edits the engine's goals. The remote goal manager and the variable tree run without
 * a display.
 */
public class JavaFxViewsTest {
	/**
	 * Base names of the FXML files under MainApplication's view resource folder; both view tests
	 * iterate over all of them.
	 */
	static final String[] VIEWS = { "Application", "UpdateGoalsDialog", "UpdateModelsDialog", "ViewDeviceDialog",
			"EditVarsDialog" };

	/**
	 * Only fields declared on the class itself are seen, not inherited ones; a TreeSet makes the
	 * result order-independent, so assertEquals can compare it with the set of fx:id values.
	 */
	static Set<String> fxmlFields(Class<?> c) {
		Set<String> names = new TreeSet<>();
		for (Field f : c.getDeclaredFields())
			if (f.isAnnotationPresent(FXML.class))
				names.add(f.getName());
		return names;
	}

	@Test
	public void viewsNameTheirControllersFieldsAndIconsResolve() throws Exception {
		// Namespace awareness is needed so getAttributeNS can read fx:controller and fx:id by the
		// FXML namespace URI.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		for (String view : VIEWS) {
			Element root = factory.newDocumentBuilder()
					.parse(MainApplication.class.getResourceAsStream("view/" + view + ".fxml")).getDocumentElement();
			// The live test below casts loader roots to AnchorPane, so every view must have that
			// root tag.
			assertEquals("AnchorPane", root.getTagName());
			// Loads the controller by the fully qualified name in fx:controller; a wrong name
			// fails here with ClassNotFoundException.
			Class<?> controller = Class.forName(root.getAttributeNS("http://javafx.com/fxml/1", "controller"));
			Set<String> ids = new TreeSet<>();
			NodeList all = root.getElementsByTagName("*");
			// getElementsByTagName returns only descendants, so index -1 stands for the root
			// itself and an fx:id on the root is counted too.
			for (int i = -1; i < all.getLength(); i++) {
				Element e = i < 0 ? root : (Element) all.item(i);
				if (e.hasAttributeNS("http://javafx.com/fxml/1", "id"))
					ids.add(e.getAttributeNS("http://javafx.com/fxml/1", "id"));
				// An onAction value has the form #name; substring(1) drops the hash, and
				// getDeclaredMethod with no parameter types throws NoSuchMethodException unless
				// the controller declares a no-argument method of that name.
				if (e.hasAttribute("onAction"))
					controller.getDeclaredMethod(e.getAttribute("onAction").substring(1));
			}
			// Equality in both directions means no @FXML field lacks an fx:id and no fx:id lacks a
			// field; the view name is the failure message.
			assertEquals(view, fxmlFields(controller), ids);
		}
		String css = new String(MainApplication.class.getResourceAsStream("view/application.css").readAllBytes());
		// Icons are looked up from the classpath root, matching the absolute url("/…") form used
		// in the stylesheet.
		for (String icon : new String[] { "refresh_red32", "Edit", "Delete", "View" })
			assertNotNull(icon, MainApplication.class.getResource("/" + icon + ".png"));
		// Splitting on url("/ gives one piece more than there are matches, so this counts the
		// absolute url references; it must equal the four icons checked above.
		assertEquals(4, css.split("url\\(\"/").length - 1);
	}

	/**
	 * Queues the callable on the FX application thread and blocks until it finishes; get rethrows
	 * a failure, including a failed assertion, wrapped in ExecutionException. Calling it from the
	 * FX thread itself would wait forever.
	 */
	static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get();
	}

	/**
	 * Assume marks the test as skipped, not failed, when DISPLAY is unset.
	 */
	static void startFx() {
		Assume.assumeTrue("needs a display", System.getenv("DISPLAY") != null);
		try {
			// Platform.startup may only run once per JVM, so the IllegalStateException from a
			// later call is swallowed and every display test can call startFx.
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
		}
		// Keeps the toolkit running after the last stage closes, which the Edit Variables dialog
		// does when it hides its stage.
		Platform.setImplicitExit(false);
	}

	static int freePort() throws Exception {
		// Port 0 asks the system for any free port; the socket is closed on return so the engine
		// can bind the same number.
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	@Test
	public void viewsLoadAndEditVariablesSendsValues() throws Exception {
		startFx();
		Map<String, FXMLLoader> loaders = new HashMap<>();
		for (String view : VIEWS) {
			FXMLLoader loader = new FXMLLoader(MainApplication.class.getResource("view/" + view + ".fxml"));
			// Loading builds controls, so it runs on the FX thread.
			fx(loader::load);
			// The loader must have injected every @FXML field of the controller.
			for (String name : fxmlFields(loader.getController().getClass())) {
				Field f = loader.getController().getClass().getDeclaredField(name);
				f.setAccessible(true);
				assertNotNull(view + " " + name, f.get(loader.getController()));
			}
			// The loaded EditVarsDialog is reused below instead of being loaded again.
			loaders.put(view, loader);
		}
		int port = freePort();
		File model = File.createTempFile("env", ".xml");
		model.deleteOnExit();
		// A minimal model: one global int x and a template P with a single initial location a,
		// instantiated once by the system line.
		Files.writeString(model.toPath(), "<nta><declaration>int x;</declaration><template><name>P</name>"
				+ "<location id=\"id0\"><name>a</name></location><init ref=\"id0\"/></template><system>system P;</system></nta>");
		ElteToEngine engine = new ElteToEngine(model.getPath(), port);
		Knowledge knowledge = engine.getGMConfiguration().getKnowledge();
		// The two environment variables are registered before start; the dialog below should
		// change temp and leave door alone.
		knowledge.addVariable("temp", new Int(20));
		knowledge.addVariable("door", new Int(0));
		engine.start();
		try {
			RemoteGoalManager manager = new RemoteGoalManager("d", "localhost:" + port);
			// The goal model the engine sends after connecting is ignored in this test.
			manager.goalModelHandler = goalModel -> {
			};
			assertTrue(manager.connect());
			FXMLLoader loader = loaders.get("EditVarsDialog");
			EditVarsController controller = loader.getController();
			AnchorPane pane = loader.getRoot();
			// Shows the dialog with temp 20 and door 0, sets the second text field to 25, and
			// fires the first button, all in one FX task, so the returned stage has already been
			// handled.
			Stage stage = fx(() -> {
				Stage s = new Stage();
				controller.initialize(manager, s, new HashMap<>(Map.of("temp", 20, "door", 0)));
				s.setScene(new Scene(pane));
				s.show();
				((TextField) pane.lookupAll(".text-field").toArray()[1]).setText("25");
				((Button) pane.lookup(".button")).fire();
				return s;
			});
			// Firing the button must have closed the dialog's stage.
			assertFalse(stage.isShowing());
			// The engine applies the sent values asynchronously, so the test polls until temp
			// reads 25.
			Awaitility.await().until(() -> ((Int) knowledge.getEnvData().get("temp")).getValue().equals(25));
			// door must still be 0, showing that only the edited value changed.
			assertEquals(0, ((Int) knowledge.getEnvData().get("door")).getValue());
		} finally {
			engine.stop();
		}
	}

	@Test
	public void remoteGoalManagerWaitsForNewGoalAndReconnects() throws Exception {
		int port = freePort();
		ElteToEngine engine = new ElteToEngine("models/GoalA.xml", port);
		engine.start();
		RemoteGoalManager manager = new RemoteGoalManager("d", "localhost:" + port);
		// A synchronized list, since the handler adds to it while the awaits below read its size.
		List<Object> goalModels = new Vector<>();
		manager.goalModelHandler = goalModels::add;
		manager.newGoalHandler = goal -> {
		};
		try {
			assertTrue(manager.connect());
			// Connecting yields exactly one goal model.
			Awaitility.await().until(() -> goalModels.size() == 1);
			// The reply is stored before getNewGoal starts waiting.
			Field out = RemoteGoalManager.class.getDeclaredField("out");
			Field newGoal = RemoteGoalManager.class.getDeclaredField("newGoal");
			out.setAccessible(true);
			newGoal.setAccessible(true);
			// Each flush on out first sends the buffered data and then waits until newGoal is set,
			// so a request sent through out has its reply stored before the sending thread goes on
			// to wait.
			out.set(manager, new PrintWriter((PrintWriter) out.get(manager)) {
				public void flush() {
					super.flush();
					Awaitility.await().until(() -> newGoal.get(manager) != null);
				}
			});
			// getNewGoal runs on its own thread so the 10-second get limits how long the test can
			// hang.
			FutureTask<Goal> request = new FutureTask<>(manager::getNewGoal);
			new Thread(request).start();
			assertNotNull(request.get(10, TimeUnit.SECONDS));
			// The engine closes the connection; a later connect to a new engine gets its goal model.
			engine.stop();
			// Stopping the engine closes the connection, and the manager has to notice it.
			Awaitility.await().until(() -> !manager.isConnected());
			RemoteGoalManager refused = new RemoteGoalManager("e", "localhost:" + port);
			// With no engine listening, a fresh manager's connect returns false.
			assertFalse(refused.connect());
			refused.dispose();
			engine = new ElteToEngine("models/GoalA.xml", port);
			engine.start();
			// The same manager reconnects to a new engine on the same port and receives a second
			// goal model.
			assertTrue(manager.connect());
			Awaitility.await().until(() -> goalModels.size() == 2);
		} finally {
			engine.stop();
		}
	}

	@Test
	public void variableTreeShowsOneMemberStructsAndPlainValues() {
		// Gson reads numbers as Double, hence 1.0 and 2.0 below. LinkedTreeMap keeps key order, so
		// s comes before n. s is a struct whose one member a holds value.value 1, and n is a plain
		// value.
		LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) new Gson()
				.fromJson("{'s':{'a':{'value':{'value':1}}},'n':{'value':2}}", Object.class);
		TreeItem<String> root = new ViewDeviceController().createNode("g", data);
		assertEquals(2, root.getChildren().size());
		assertEquals("s", root.getChildren().get(0).getValue());
		// The struct's only member becomes one child row "a=1.0" under the node s.
		assertEquals("a=1.0", root.getChildren().get(0).getChildren().get(0).getValue());
		// A plain value is shown on a single row as name=value.
		assertEquals("n=2.0", root.getChildren().get(1).getValue());
	}

	@Test
	public void updateGoalsKeepsTheModelKeyAndAddsASubgoalOnce() throws Exception {
		startFx();
		int port = freePort();
		ElteToEngine engine = new ElteToEngine("models/GoalA.xml", port);
		// The goal carries the expression m == 1 and the model key GoalA, and is added to the
		// engine's goal model before start.
		Goal goal = new Goal("g", "m == 1", "GoalA");
		engine.getGMConfiguration().getKnowledge().getGoalModel().addGoal(goal);
		engine.start();
		try {
			RemoteGoalManager manager = new RemoteGoalManager("d", "localhost:" + port);
			manager.goalModelHandler = goalModel -> {
			};
			assertTrue(manager.connect());
			FXMLLoader loader = new FXMLLoader(MainApplication.class.getResource("view/UpdateGoalsDialog.fxml"));
			AnchorPane pane = fx(loader::load);
			UpdateGoalsController controller = loader.getController();
			ChoiceBox<?> models = (ChoiceBox<?>) pane.lookup("#modelChoiceBox");
			TreeView<Goal> tree = (TreeView<Goal>) pane.lookup("#goalsTreeView");
			GoalTreeItem device = new GoalTreeItem(manager, new Goal("d", ""), true);
			GoalTreeItem item = new GoalTreeItem(manager, goal);
			device.getChildren().add(item);
			// A round trip: replies sent before it have been handled and their FX updates posted.
			Callable<Goal> sync = () -> {
				// The goal returned is discarded; the call serves only as the round trip described
				// above.
				manager.newGoalHandler = newGoal -> {
				};
				return manager.getNewGoal();
			};
			// Sets up the tree on the FX thread: an empty root, the device node under it, and the
			// goal item selected.
			fx(() -> {
				controller.setRootGoal(new TreeItem<>());
				controller.setGoalsTreeView();
				tree.getRoot().getChildren().add(device);
				tree.getSelectionModel().select(item);
				return null;
			});
			// The model choice box fills asynchronously; it is read on the FX thread until it has
			// one entry.
			Awaitility.await().until(() -> fx(() -> models.getItems().size()) == 1);
			// Selecting the device and then the item again fires a new selection of the item, now
			// that the model list is loaded.
			fx(() -> {
				tree.getSelectionModel().select(device);
				tree.getSelectionModel().select(item);
				return null;
			});
			sync.call();
			// The choice box must show the goal's own model key, GoalA.
			assertEquals("GoalA", fx(models::getValue));
			// One subgoal is added, then Save is fired twice; the second save must not add it
			// again.
			fx(() -> {
				((Button) pane.lookup("#addButton")).fire();
				((Button) pane.lookup("#saveButton")).fire();
				((Button) pane.lookup("#saveButton")).fire();
				return null;
			});
			sync.call();
			// After the round trip the goal has exactly one subgoal.
			assertEquals(1, goal.getSubGoals().size());
		} finally {
			engine.stop();
		}
	}
}
