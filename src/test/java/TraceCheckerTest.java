import elteto.tracechecker.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;
import org.junit.Test;

/**
 * Replays the model/trace pairs of tests/ as the trace checker's users do; a trace that does not
 * match ends the process, which fails the run.
 */
public class TraceCheckerTest {

	@Test
	public void tracesOfTheTestsFolderMatch() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[] { "-d", System.getProperty("user.dir") + "/tests/" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("Trace matched!"));
		assertTrue(printed.toString(), printed.toString().endsWith("All tests are successful!\n"));
	}
}
