/*
 * Runs the listed test classes together as one JUnit suite, in the order they are given.
 */
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({PrimitiveVariableInitialization.class, TraceCheckerTest.class, EngineTest.class, ParserTest.class, EvaluatorTest.class, JavaFxViewsTest.class, SwingGuiTest.class, GoalManagementTest.class})
public class TestSuite {}
