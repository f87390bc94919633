package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: configdir stores the configuration folder in the program's own war, and a later run
 * reads it from there.
 */
class ConfigDirTest {
	@Test
	void setThenRead(@TempDir final Path folder) throws Exception {
		final Path war = Program.war(folder);
		final Path conf = folder.resolve("conf");

		final Program.Result unset = Program.run(war, List.of(), "configdir");
		assertTrue(unset.err.contains("The configuration folder is not set"), unset.toString());

		final Program.Result set = Program.run(war, List.of(), "configdir", conf.toString());
		assertEquals(0, set.status, set.toString());

		final Program.Result read = Program.run(war, List.of(), "configdir");
		assertTrue(read.err.contains("The configuration folder is: " + conf), read.toString());
	}
}
