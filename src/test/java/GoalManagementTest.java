import elteto.adaptation.ActiveModelProbeInterface;
import elteto.engine.ElteToEngine;
import elteto.engine.LocationList;
import elteto.goalmanagement.Goal;
import elteto.goalmanagement.configuration.GMConfiguration;
import elteto.goalmanagement.goalmanager.CommandType;
import elteto.goalmanagement.mape.k.GoalModel;
import elteto.goalmanagement.mape.k.Knowledge;
import elteto.goalmanagement.mape.k.ModelRepository;
import elteto.goalmanagement.probe.ContextProbe;
import elteto.goalmanagement.properties.Liveness;
import elteto.goalmanagement.properties.Reachability;
import elteto.types.Int;

import javafx.gui.utility.RemoteGoalManager;
import javafx.gui.utility.TemplateData;
import javafx.gui.utility.TransitionData;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.awaitility.Awaitility.await;
import org.junit.AfterClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Goal management of a running engine (models/GoalA.xml: P goes idle -> busy -> idle, one time
 * unit each; x is 1 while P is busy, n counts the cycles) over a real socket, through the JavaFX
 * client's RemoteGoalManager. The tests run in name order on one engine; b switches it to GoalB.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoalManagementTest {
	static final String DIR = System.getProperty("user.dir") + "/models/";
	static ElteToEngine engine;
	static GMConfiguration gm;
	static RemoteGoalManager client = new RemoteGoalManager("test", "localhost:9100");
	static final List<GoalModel> goalModels = new CopyOnWriteArrayList<>();
	static volatile ModelRepository repository;
	static volatile String activeKey;
	static volatile Goal newGoal;
	static final List<String> transitions = new CopyOnWriteArrayList<>();
	static final Map<Integer, Map<String, Object>> data = new ConcurrentHashMap<>();
	/** Location ids the engine reports, and "changed" for each model switch. */
	static final List<String> events = new CopyOnWriteArrayList<>();
	static final List<String> propertyChanges = new CopyOnWriteArrayList<>();
	static final List<String> adapted = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		engine = new ElteToEngine(DIR + "GoalA.xml", 9100);
		engine.setRealTimeUnit(100);
		gm = engine.getGMConfiguration();
		Knowledge knowledge = gm.getKnowledge();
		knowledge.addVariable("speed", new Int(0));
		knowledge.setModelPropertyProbe((expression, status) -> propertyChanges.add(expression + "=" + status));
		knowledge.setActiveModelProbe((key, previous) -> adapted.add(previous + "->" + key));
		knowledge.getProperties().addGoal(new Reachability("one", "x == 1"));
		knowledge.getProperties().addGoal(new Liveness("reply", "P.busy --> P.idle while n % 2 == 0"));
		engine.getElteToProbe().register(new ActiveModelProbeInterface() {
			public void executionStarted(HashMap<Integer, String> i, LocationList l, HashMap<Integer, HashMap<String, Object>> d) {}
			public void dataUpdated(int templateId, HashMap<String, Object> d) {}
			public void locationUpdated(int templateId, String locationId, LocationList currentLocs) {
				events.add(locationId);
			}
			public void modelChanged(String model, HashMap<Integer, String> i, LocationList initialLocs) {
				events.add("changed");
			}
			public void executionEnded() {}
		});
		engine.start();
		client.goalModelHandler = o -> goalModels.add((GoalModel) o);
		client.modelRepositoryHandler = o -> repository = (ModelRepository) o;
		client.activeModelKeyHandler = o -> activeKey = (String) o;
		client.newGoalHandler = o -> newGoal = (Goal) o;
		client.transitionHandler = o -> transitions.add(((TransitionData) o).templateId + ":" + ((TransitionData) o).locationId);
		client.dataHandler = o -> data.put(((TemplateData) o).id, ((TemplateData) o).data);
		assertTrue(client.connect());
	}

	@AfterClass
	public static void stop() {
		engine.stop();
	}

	/** The goal with this id in the goal model pushed last, or null. */
	static Goal pushed(int id) {
		return goalModels.get(goalModels.size() - 1).getGoal(id);
	}

	static Goal newGoal(String title, String expression, String modelKey) {
		newGoal = null;
		client.writeMessage(CommandType.GET_NEW_GOAL);
		await().until(() -> newGoal != null);
		newGoal.setTitle(title);
		newGoal.setExpression(expression);
		newGoal.setModelKey(modelKey);
		return newGoal;
	}

	@Test
	public void a_commandsAndPushes() throws Exception {
		// the answers to what connect asks for, then the pushes of the running model
		await().until(() -> "GoalA".equals(activeKey) && repository != null && !goalModels.isEmpty());
		assertEquals("[GoalA]", repository.keySet().toString());
		await().until(() -> transitions.contains("1:id1") && data.containsKey(0));
		assertEquals("{value={value=1.0}}", data.get(0).get("m").toString());

		Goal root = newGoal("root", "", "");
		Goal child = newGoal("child", "x >= 0", "");
		assertNotEquals(root.getId(), child.getId());
		client.addRootGoal(root);
		client.addGoal(root.getId(), child);
		// checked at once: the pass after the push pushes the child's new status
		await().until(() -> pushed(child.getId()) != null && pushed(child.getId()).isStatus());
		child.setExpression("x < 0");
		client.updateGoal(child);
		await().until(() -> "x < 0".equals(pushed(child.getId()).getExpression()) && !pushed(child.getId()).isStatus());
		client.deleteGoal(root.getId(), child.getId());
		await().until(() -> pushed(root.getId()).getSubGoals().isEmpty());
		client.deleteGoalWithID(root.getId());
		await().until(() -> pushed(root.getId()) == null);

		String xmlB = new String(Files.readAllBytes(Paths.get(DIR + "GoalB.xml")));
		// a model that does not parse is dropped once its plan runs (P back at idle)
		client.updateModel("Bad", "<nta><declaration>int ;</declaration></nta>");
		client.updateModel("Extra", xmlB.replace("m = 2", "m = 3"));
		await().until(() -> repository.containsKey("Extra") && gm.getKnowledge().getPlans().isEmpty());
		client.deleteModel("Extra");
		await().until(() -> !repository.containsKey("Extra"));
		assertFalse(repository.containsKey("Bad"));
		client.updateModel("GoalB", xmlB);
		await().until(() -> repository.containsKey("GoalB"));

		client.unregister();
		activeKey = null;
		client.getActiveModelKey();
		await().until(() -> activeKey != null);
		transitions.clear();
		Thread.sleep(500);
		assertTrue(transitions.isEmpty());
		client.register();
		await().until(() -> !transitions.isEmpty());
	}

	@Test
	public void b_goalSwitchesModelAtStartLocations() throws Exception {
		// P.busy holds while P is busy; the switch waits until P is back at idle (id0)
		Goal busy = newGoal("busy", "P.busy", "GoalB");
		client.addRootGoal(busy);
		await().until(() -> "GoalB".equals(activeKey) && events.contains("changed"));
		// a copy: the engine goes on adding events while the view of the list is read
		List<String> all = List.copyOf(events);
		List<String> before = all.subList(0, all.indexOf("changed"));
		assertEquals("id0", before.get(before.size() - 1));
		assertTrue(before.contains("id1"));
		await().until(() -> adapted.contains("GoalA->GoalB"));
		client.deleteGoalWithID(busy.getId());
		// goals read the new model's data
		Goal two = newGoal("two", "m == 2", "");
		client.addRootGoal(two);
		await().until(() -> pushed(two.getId()) != null && pushed(two.getId()).isStatus());
		// the switch's data reached the client, but not the system declarations (-1)
		assertTrue(data.containsKey(1));
		assertFalse(data.containsKey(-1));
	}

	@Test
	public void c_propertiesReportEachChange() {
		await().until(() -> propertyChanges.containsAll(List.of("x == 1=true", "x == 1=false", "P.busy --> P.idle while n % 2 == 0=false", "P.busy --> P.idle while n % 2 == 0=true")));
		// only changes are reported, so the statuses of one property alternate
		for (String expression : List.of("x == 1", "P.busy --> P.idle while n % 2 == 0")) {
			String last = null;
			for (String change : propertyChanges) {
				if (change.startsWith(expression + "=")) {
					assertNotEquals(last, change);
					last = change;
				}
			}
		}
	}

	@Test
	public void d_environmentUpdateRechecksGoal() throws Exception {
		Goal fast = newGoal("fast", "speed > 5", "");
		client.addRootGoal(fast);
		await().until(() -> pushed(fast.getId()) != null);
		ContextProbe context = new ContextProbe();
		context.initialize(gm);
		context.updateData("speed", 7);
		await().until(() -> pushed(fast.getId()).isStatus() && "{speed={value={value=7.0}}}".equals(String.valueOf(data.get(-2))));
		HashMap<String, Integer> env = new HashMap<>();
		env.put("speed", 1);
		client.updateEnvData(env);
		await().until(() -> !pushed(fast.getId()).isStatus() && "{speed={value={value=1.0}}}".equals(String.valueOf(data.get(-2))));
	}

	@Test
	public void d_failingGoalCheckStillPushesChanges() throws Exception {
		Goal unknown = newGoal("unknown", "nosuch > 0", "");
		client.addRootGoal(unknown);
		await().until(() -> pushed(unknown.getId()) != null);
		Goal other = newGoal("other", "m >= 0", "");
		client.addRootGoal(other);
		await().until(() -> pushed(other.getId()) != null);
		client.deleteGoalWithID(other.getId());
		await().until(() -> pushed(other.getId()) == null && pushed(unknown.getId()) != null);
	}

	@Test
	public void e_stopFreesThePort() throws Exception {
		engine.stop();
		engine = new ElteToEngine(DIR + "GoalB.xml", 9100);
		RemoteGoalManager second = new RemoteGoalManager("second", "localhost:9100");
		second.goalModelHandler = o -> {};
		second.activeModelKeyHandler = o -> activeKey = (String) o;
		activeKey = null;
		assertTrue(second.connect());
		await().until(() -> "GoalB".equals(activeKey));
	}

	@Test
	public void f_goalManagementOfAModelNotStarted() throws Exception {
		ElteToEngine idle = new ElteToEngine(DIR + "GoalA.xml", 9101);
		try {
			GMConfiguration config = idle.getGMConfiguration();
			// a subgoal that does not parse fails the subtree check
			Goal parent = new Goal("parent", "");
			parent.addSubGoal(new Goal("child", "x =="));
			assertFalse(config.getMonitor().checkGoal(parent));
			// with no active model, a holding leaf goal's model is planned and taken
			Goal leaf = new Goal("leaf", "", "GoalA");
			leaf.setStatus(true);
			config.getKnowledge().getGoalModel().addGoal(leaf);
			config.getKnowledge().setActiveModelKey(null);
			config.getAnalysis().performAnalysis();
			assertEquals("GoalA", config.getKnowledge().getActiveModelKey());
		} finally {
			idle.stop();
		}
	}
}
