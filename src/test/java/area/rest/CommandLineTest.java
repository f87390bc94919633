/*
 * Runs the command line several times through Program.run and checks each captured status and
 * output: the command list, one command's help, the version line, a rejected option and an unknown
 * command.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 1: the command line lists its commands, describes one, prints its version and reports an
 * unknown command.
 */
class CommandLineTest {
	@Test
	void listsDescribesVersionAndUnknown(@TempDir final Path conf) throws Exception {
		final Program.Result list = Program.run("--help");
		assertEquals(0, list.status, list.toString());
		// Each name must follow fifteen spaces and be followed by a space, so it has to appear in
		// the aligned command column, not just anywhere in the text.
		for (final String command : new String[] { "configdir", "help", "standalone", "version" }) {
			assertTrue(list.out.contains("               " + command + " "), list.toString());
		}

		final Program.Result help = Program.run("help", "standalone");
		assertTrue(help.out.contains("Options:") && help.out.contains("[--port]") && help.out.contains("[--doc-root]"),
				help.toString());

		final Program.Result version = Program.run("version");
		assertEquals(0, version.status, version.toString());
		// (?s) lets .* cross newlines, and the output must end with a three-part number such as
		// 1.2.3 and optional trailing whitespace.
		assertTrue(version.out.matches("(?s).*REST Data Services \\d+\\.\\d+\\.\\d+\\s*"), version.toString());

		final Program.Result badOption = Program.run("version", "--bogus");
		assertTrue(badOption.out.contains(" version\n") && badOption.out.contains("Unknown option: --bogus"), badOption.toString());

		// Only this run gets a configuration folder, the empty temporary directory passed as a
		// system property; no war path is given.
		final Program.Result unknown = Program.run(null, List.of("-Dconfig.dir=" + conf), "bogus");
		assertTrue(unknown.out.contains("The following commands are available")
				&& unknown.out.contains("Unknown command: bogus"), unknown.toString());
	}
}
