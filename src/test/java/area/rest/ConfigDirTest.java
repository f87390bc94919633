/*
 * Builds a war in a temporary folder for each test and runs the launcher against it, once through
 * Program.run and once as a raw java process fed on standard input. The configdir command then
 * reads the stored folder back. Because the folder is kept in the war itself, each run in a test
 * sees what earlier runs stored.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

		// A fresh war reports on standard error that no folder is set, before any configdir run
		// stores one.
		final Program.Result unset = Program.run(war, List.of(), "configdir");
		assertTrue(unset.err.contains("The configuration folder is not set"), unset.toString());

		final Program.Result set = Program.run(war, List.of(), "configdir", conf.toString());
		assertEquals(0, set.status, set.toString());

		final Program.Result read = Program.run(war, List.of(), "configdir");
		// The stored path comes back on the error stream, not on standard output.
		assertTrue(read.err.contains("The configuration folder is: " + conf), read.toString());
	}

	/**
	 * A command that needs the configuration folder asks for it when the war stores none, stores
	 * the answer and ends there, quietly.
	 */
	@Test
	void promptedFolderIsStored(@TempDir final Path folder) throws Exception {
		final Path war = Program.war(folder);
		final Path conf = folder.resolve("conf");
		// The launcher runs in its own JVM with the war ahead of the test class path, so the war's
		// classes win over duplicates on that path.
		final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", war + File.pathSeparator + System.getProperty("java.class.path"), "oracle.dbtools.cmdline.Launcher", "standalone"));
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The path and a newline answer the prompt, and closing the stream gives the process end
		// of input instead of leaving it waiting.
		process.getOutputStream().write((conf + "\n").getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().close();
		// Reading to end of stream before waitFor keeps the child from blocking on a full pipe;
		// redirectErrorStream merges its errors into this stream.
		final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), out);
		assertFalse(out.contains("LinkageError"), out);
		assertTrue(Program.run(war, List.of(), "configdir").err.contains("The configuration folder is: " + conf));
	}
}
