import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Add new test classes to this list so the suite runs them.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({PrimitiveVariableInitialization.class})
public class TestSuite {}
