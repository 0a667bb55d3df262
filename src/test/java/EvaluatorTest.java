/*
 * Tests expression evaluation against models/Parser.xml. Each test gets a fresh DummyEngine and
 * its interpreter. Text is parsed by Utility into a task graph and run in a chosen section.
 * Results are then read from interpret's return value or straight out of the heap, where section 0
 * holds the globals and section 1 an instance with its own x.
 */
import elteto.gui.DummyEngine;
import elteto.taskgraph.TaskGraph;
import elteto.taskgraph.TaskGraphInterpreter;
import elteto.types.UppaalType;
import elteto.utility.Utility;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The evaluator through DummyEngine and its interpreter, on models/Parser.xml. */
public class EvaluatorTest {

	DummyEngine engine;
	TaskGraphInterpreter in;

	@Before
	public void setUp() throws Exception {
		// A new engine for every test, so heap changes made by one test never reach the next.
		engine = new DummyEngine(Utility.readFile("models/Parser.xml"));
		in = engine.getInterpreter();
	}

	Object eval(String expression) throws Exception {
		// Expressions are read in section 0 with the flag true; run passes false to execute a
		// statement for its effect in any section.
		return in.interpret(Utility.getTaskGraph(expression), 0, true);
	}

	void run(String statement, int section) throws Exception {
		in.interpret(Utility.getTaskGraph(statement), section, false);
	}

	/** The value of entry key of a section, array or struct. */
	static Object value(Object map, Object key) {
		// Heap entries are UppaalType variables, while arrays and structs are maps keyed by index
		// or field name, so lookups nest, e.g. value(value of m at 1, 0).
		return ((UppaalType) ((Map<?, ?>) map).get(key)).getValue();
	}

	@Test
	public void checkGoalAcceptsWellFormedBooleanGoalsOnly() {
		assertTrue(engine.checkGoal("x < 3 && y == 0"));
		assertTrue(engine.checkGoal("P1.start && P1.x == 1 && !P1.hurry"));
		assertTrue(engine.checkGoal("p.b"));
		assertFalse(engine.checkGoal("x < 3 &&"));
		assertFalse(engine.checkGoal("z > 1"));
		assertFalse(engine.checkGoal("x + 1"));
		// a goal is evaluated without changing data
		engine.checkGoal("(x = 2) == 2");
		assertEquals(0, value(in.getHeap().get(0), "x"));
	}

	@Test
	public void declarationsInitialise() throws Exception {
		Map<String, Object> globals = in.getHeap().get(0);
		assertEquals(0, value(globals, "x"));
		assertEquals(1, value(globals, "level"));
		assertEquals(1.5, value(globals, "d"));
		assertEquals(6, value(globals.get("arr"), 2));
		assertEquals(3, value(((Map<?, ?>) globals.get("m")).get(1), 0));
		assertEquals(3, ((Map<?, ?>) globals.get("row")).size());
		assertEquals(3, ((Map<?, ?>) globals.get("forks")).size());
		assertEquals(7, value(globals.get("p"), "a"));
		assertEquals(1, value(globals.get("p"), "b"));
		assertEquals(1, value(in.getHeap().get(1), "x"));
	}

	@Test
	public void functionsRunAndReferenceParametersChangeArguments() throws Exception {
		assertEquals(true, eval("sum(2) == 9"));
		// bump changes its arguments through references, so afterwards both the global x and
		// arr[0] read 4.
		run("bump(x, arr[0])", 0);
		assertEquals(4, eval("x"));
		assertEquals(4, eval("arr[0]"));
		// r is P1's reference parameter, bound to the global y
		run("r = 2", 1);
		assertEquals(2, eval("y"));
		// a global function reads the global x, not the calling instance's own x
		assertEquals(4, in.interpret(Utility.getTaskGraph("gx()"), 1, true));
	}

	@Test
	public void leadsToGivesLiveness() throws Exception {
		// With no while, the time task is the constant true; x is 0, so the left holds, and y,
		// still 0, fails y == 2.
		TaskGraph.LIVENESS l = (TaskGraph.LIVENESS) Utility.getPropertyTaskGraph("x < 1 --> y == 2");
		assertEquals(true, in.interpret(l.getLeft(), 0, true));
		assertEquals(false, in.interpret(l.getRight(), 0, true));
		assertEquals(true, in.interpret(l.getTimeTask(), 0, true));
		// The text after while becomes the time task: x > 0 is false because x is 0.
		l = (TaskGraph.LIVENESS) Utility.getPropertyTaskGraph("x < 1 --> y == 0 while x > 0");
		assertEquals(true, in.interpret(l.getRight(), 0, true));
		assertEquals(false, in.interpret(l.getTimeTask(), 0, true));
		assertFalse(Utility.getPropertyTaskGraph("x < 1") instanceof TaskGraph.LIVENESS);
	}

	@Test
	public void errorsThrow() throws Exception {
		assertThrows(IndexOutOfBoundsException.class, () -> eval("arr[3] == 0"));
		assertThrows(ArithmeticException.class, () -> eval("x / 0 == 1"));
		// Assigning 6 to level throws, and the check after it shows the failed assignment left
		// level at 1.
		assertThrows(RuntimeException.class, () -> run("level = 6", 0));
		assertEquals(1, eval("level"));
	}
}
