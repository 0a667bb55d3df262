import elteto.adaptation.ActiveModelEffector;
import elteto.adaptation.ActiveModelProbeInterface;
import elteto.engine.DataSynchronizer;
import elteto.engine.ElteToEngine;
import elteto.engine.LocationList;
import elteto.engine.Synchronizer;
import elteto.types.UppaalType;
import elteto.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import static org.awaitility.Awaitility.await;
import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

/**
 * Runs small models of models/Engine*.xml through ElteToEngine as its callers do and checks the
 * events a registered probe receives.
 */
public class EngineTest {
	static final String DIR = System.getProperty("user.dir") + "/models/";

	ElteToEngine engine;
	/** The latest map of each section and the latest location id of each instance. */
	final Map<Integer, HashMap<String, Object>> data = new ConcurrentHashMap<>();
	final Map<Integer, String> locs = new ConcurrentHashMap<>();
	volatile LocationList current;
	final List<String> events = new ArrayList<>();
	volatile boolean ended, changing;
	/** Called on the engine thread at each dataUpdated, before it is recorded. */
	Consumer<Integer> onData = s -> { };

	class Probe implements ActiveModelProbeInterface {
		public void executionStarted(HashMap<Integer, String> instances, LocationList allLocs, HashMap<Integer, HashMap<String, Object>> d) {
			data.putAll(d);
		}
		public void dataUpdated(int section, HashMap<String, Object> d) {
			onData.accept(section);
			data.put(section, d);
			synchronized (events) { events.add("data " + section); }
		}
		public void locationUpdated(int instance, String locationId, LocationList currentLocs) {
			locs.put(instance, locationId);
			current = currentLocs;
		}
		public void modelChanged(String model, HashMap<Integer, String> instances, LocationList initialLocs) {
			synchronized (events) {
				events.add("changed " + model.equals(read("EngineSync.xml")) + " " + instances.get(12) + " " + initialLocs.size() + " " + initialLocs.isInitialState());
			}
		}
		public void executionEnded() {
			ended = true;
		}
	}

	ElteToEngine start(String model, int port, int unit) throws Exception {
		engine = new ElteToEngine(DIR + model, port);
		engine.getElteToProbe().register(new Probe());
		engine.setRealTimeUnit(unit);
		engine.start();
		return engine;
	}

	@After
	public void after() {
		if (engine != null) engine.stop();
	}

	static String read(String model) {
		try {
			return Utility.readFile(DIR + model);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	Object value(int section, String name) {
		Object v = data.get(section).get(name);
		return v == null ? null : ((UppaalType) v).getValue();
	}

	/** Waits until the Clk instance took its clock guard: three time units passed by then. */
	void awaitClockGuard() {
		await().until(() -> Integer.valueOf(3).equals(value(0, "gx")));
	}

	@Test
	public void handshakeAndBroadcast() throws Exception {
		start("EngineSync.xml", 9200, 10);
		awaitClockGuard();
		// one of the two receivers takes the handshake, after the sender's update
		assertEquals(1, value(0, "hsCount"));
		assertEquals(2, value(0, "hsVal"));
		assertEquals("id1", locs.get(1));
		assertTrue(locs.containsKey(2) != locs.containsKey(3));
		// the two enabled receivers join the broadcast, the third (guard false) stays
		assertEquals(10, value(0, "bcSum"));
		assertEquals("id7", locs.get(5));
		assertEquals("id7", locs.get(6));
		assertNull(locs.get(7));
	}

	@Test
	public void committedClockBranchAndFunction() throws Exception {
		start("EngineSync.xml", 9201, 10);
		awaitClockGuard();
		// both committed steps come before any other action
		assertEquals(112, value(0, "order"));
		// weight 0 is never chosen; the branch's update runs
		assertEquals(20, value(0, "good"));
		assertEquals(0, value(0, "bad"));
		assertEquals(20, value(0, "fv"));
		assertEquals(1, value(0, "fc"));
		assertEquals("id19", locs.get(12));
		assertFalse(ended);
	}

	@Test
	public void invariantForcesDeadlock() throws Exception {
		start("EngineEnd.xml", 9202, 10);
		await().until(() -> ended);
		assertEquals(2, value(1, "x"));
		assertNull(locs.get(1));
	}

	@Test
	public void updateModelFromCallback() throws Exception {
		String xml = read("EngineSync.xml");
		onData = s -> {
			if (s == 1 && !changing) {
				changing = true;
				new ActiveModelEffector(engine).changeModel(xml);
			}
		};
		start("EngineEnd.xml", 9203, 10);
		// the new model runs instead of deadlocking at x == 2
		awaitClockGuard();
		assertFalse(ended);
		List<String> seen;
		synchronized (events) { seen = new ArrayList<>(events); }
		int i = seen.indexOf("changed true Clk 12 true");
		assertTrue(seen.toString(), i >= 0);
		seen = seen.subList(i, seen.size());
		for (int section = -1; section <= 12; section++) assertTrue(section + " " + seen, seen.contains("data " + section));
	}

	@Test
	public void addGlobalData() throws Exception {
		start("EngineExt.xml", 9204, 10);
		ActiveModelEffector effector = new ActiveModelEffector(engine);
		assertTrue(effector.addGlobalData(read("EngineSync.xml")));
		await().until(() -> events.contains("data 0"));
		assertEquals(9, value(0, "a"));
		assertEquals(0, value(0, "hsCount"));
		// the added broadcast channel bc must not turn the running channel out into one
		Thread.sleep(100);
		assertNull(locs.get(2));
		assertFalse(effector.addGlobalData("<nta><declaration>int ;</declaration></nta>"));
		// a line comment that ends at the closing tag, as the tool writes new models
		assertTrue(effector.addGlobalData(read("EngineExt.xml").replace("a = 9;", "a = 9, b = 4; // globals")));
		assertEquals(4, value(0, "b"));
	}

	@Test
	public void selectTriesEveryValue() throws Exception {
		start("EngineSelect.xml", 9206, 10);
		// A's urgent location deadlocks unless the one matching handshake is found
		await().until(() -> ended || locs.containsKey(2));
		assertEquals("id3", locs.get(2));
		assertEquals(43, value(0, "got"));
	}

	@Test
	public void externalSendAndReceive() throws Exception {
		start("EngineExt.xml", 9205, 10);
		int ext = (Integer) value(0, "ext"), out = (Integer) value(0, "out");
		List<Integer> accepted = new ArrayList<>();
		Map<String, Object> received = new ConcurrentHashMap<>();
		engine.addDataSynchronizer(new DataSynchronizer(ext, new Synchronizer() {
			public void receive(int channelId, HashMap<String, Object> d) { }
			public void accepted(int channelId) { accepted.add(channelId); }
		}, null));
		engine.addDataSynchronizer(new DataSynchronizer(out, new Synchronizer() {
			public void receive(int channelId, HashMap<String, Object> d) {
				d.forEach((k, v) -> received.put(channelId + " " + k, v));
			}
		}, new String[] {"v + 1", "n"}));
		// S sends on out to the outside; W still waits for ext
		await().until(() -> received.size() == 2);
		assertEquals(8, received.get(out + " v + 1"));
		assertEquals(3, received.get(out + " n"));
		assertEquals("id3", locs.get(2));
		assertNull(locs.get(1));
		// S has no edge left, so only W waits for a signal
		assertEquals(1, current.getSignalWaitingLocations().size());
		engine.receiveChannel(ext);
		await().until(() -> "id1".equals(locs.get(1)));
		assertEquals(1, value(0, "got"));
		assertEquals(List.of(ext), accepted);
	}
}
