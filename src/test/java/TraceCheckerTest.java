import elteto.tracechecker.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;
import org.junit.Test;

/**
 * Replays the model/trace pairs of tests/ as the trace checker's users do; a trace that does not
 * match ends the process, which fails the run.
 */
public class TraceCheckerTest {

	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void tracesOfTheTestsFolderMatch() {
		String printed = run("-d", System.getProperty("user.dir") + "/tests/");
		assertTrue(printed, printed.contains("Trace matched!"));
		assertTrue(printed, printed.endsWith("All tests are successful!\n"));
	}

	@Test
	public void stateOfLocationsOnlyMatches() throws Exception {
		File trace = File.createTempFile("locations", ".txt");
		trace.deleteOnExit();
		Files.writeString(trace.toPath(), "State: P.off\n");
		String printed = run("-f", System.getProperty("user.dir") + "/tests/Blink.xml", trace.getPath());
		assertTrue(printed, printed.contains("Trace matched!"));
	}
}
