/*
 * JUnit tests that start the engine on the VariableDeclaration.xml model and register a probe that
 * captures the data map passed at execution start. Setup runs once for the class, and the engine
 * is stopped after all tests if it was created. Each test first waits with Awaitility until the
 * probe has set initialData. It then reads the entries under key 0 and checks default integer and
 * double values, range variable initial values, or channel urgent and broadcast flags.
 */
import elteto.adaptation.ActiveModelProbeInterface;
import elteto.engine.ElteToEngine;
import elteto.engine.LocationList;
import elteto.types.Channel;
import elteto.types.UppaalType;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.awaitility.Awaitility.await;
import org.junit.AfterClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.BeforeClass;
import org.junit.Test;

public class PrimitiveVariableInitialization {
	static ElteToEngine engine;
	/**
	 * Written by the probe callback and read by the tests; it stays null until executionStarted
	 * runs, which is the condition dataReady polls.
	 */
	static HashMap<Integer, HashMap<String, Object>> initialData;
	
	@BeforeClass
	public static void beforeClass(){
		System.out.println("##### Test suite: Variable declaration #####");
		// Setup exceptions are only printed, so a failed start leaves initialData null and each
		// test then fails at its await instead of here.
		try {
			engine = new ElteToEngine(System.getProperty("user.dir") + "/models/VariableDeclaration.xml", 9000);
			engine.getElteToProbe().register(new Probe());
			engine.setRealTimeUnit(10000);
			engine.start();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	@AfterClass
	public static void afterClass(){
		// The null check covers a constructor failure in beforeClass.
		if (engine != null) {
			engine.stop();
		}
	}
	
	@Test
	public void testPrimitiveVariableDeclarationWithDefaultValues() {
		// wait until the model has started
		await().until(dataReady());
		
		System.out.println("Checking variable declaration and default values of primitive types (integers, boolean, double, clock)");
		System.out.println(initialData);
		
		// default1 through default9 must read 0, and default10 through default12 must read 0.0.
		for(int i=1;i<=9;i++){
			assertEquals( ((UppaalType)initialData.get(0).get("default"+i)).getValue(), 0);
		}
		for(int i=10;i<=12;i++){
			assertEquals( ((UppaalType)initialData.get(0).get("default"+i)).getValue(), 0.0);
		}
	}
	
	@Test
	public void testRangeVariableDeclarationWithDefaultValues() {
		// wait until the model has started
		await().until(dataReady());
		
		System.out.println("Checking range variable declaration and default values");

		assertEquals( ((UppaalType)initialData.get(0).get("rangeNegative")).getValue(), -3);
		// The concatenation gives the names range01 to range05, all expected to be 0.
		for(int i=1;i<=5;i++){
			assertEquals( ((UppaalType)initialData.get(0).get("range0"+i)).getValue(), 0);
		}
		// range1 and range2 must equal their own index, so range1 is 1 and range2 is 2.
		for(int i=1;i<=2;i++){
			assertEquals( ((UppaalType)initialData.get(0).get("range"+i)).getValue(), i);
		}
	}
	
	@Test
	public void testChannelDeclarations() {
		// wait until the model has started
		await().until(dataReady());
		
		System.out.println("Checking channel declarations with urgent and broadcast attributes");

		// channel1 to channel3 must be neither urgent nor broadcast, channel4 is checked only for
		// urgency, channel5 to channel7 only for broadcast, and channel8 for both.
		for(int i=1;i<=3;i++){
			assertFalse(((Channel)initialData.get(0).get("channel"+i)).isUrgent());
			assertFalse(((Channel)initialData.get(0).get("channel"+i)).isBroadcast());
		}
		assertTrue(((Channel)initialData.get(0).get("channel4")).isUrgent());
		for(int i=5;i<=7;i++){
			assertTrue(((Channel)initialData.get(0).get("channel"+i)).isBroadcast());
		}
		assertTrue(((Channel)initialData.get(0).get("channel8")).isBroadcast());
		assertTrue(((Channel)initialData.get(0).get("channel8")).isUrgent());
	}
	
	//	WAIT UNTIL MODEL STARTS STATE MUTATON
	private Callable<Boolean> dataReady(){
		// Builds a new Callable on each call; it reads the static field again on every poll.
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if(initialData != null ){
					return true;
				}
				else{
					return false;
				}
			}
		};
	};
	
	/**
	 * Only executionStarted stores anything, keeping the data map it receives; the other callbacks
	 * ignore their events.
	 */
	static class Probe implements ActiveModelProbeInterface {
		public void executionStarted(HashMap<Integer, String> instances,
				LocationList allLocs,
				HashMap<Integer, HashMap<String, Object>> data) {
			initialData = data;
		}
		public void dataUpdated(int templateId, HashMap<String, Object> data) {
		}
		public void locationUpdated(int templateId, String locationId,
				LocationList currentLocs) {
		}
		public void modelChanged(String model,
				HashMap<Integer, String> instances, LocationList initialLocs) {
		}
		public void executionEnded() {
		}
	}
}
