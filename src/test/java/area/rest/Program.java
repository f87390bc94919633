package area.rest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Runs the REST data services command line through its start, oracle.dbtools.cmdline.Launcher, in
 * a JVM of its own (the program exits with its status and reads its own location).
 */
final class Program {
	private Program() {
	}

	/**
	 * Makes a war holding the web.xml and the launcher, so that the program's location is that war.
	 */
	static Path war(final Path folder) throws IOException {
		final Path classes = Path.of(Program.class.getProtectionDomain().getCodeSource().getLocation().getPath())
				.resolveSibling("classes");
		final Path war = folder.resolve("ords.war");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(war))) {
			for (final String name : new String[] { "WEB-INF/web.xml", "oracle/dbtools/cmdline/Launcher.class" }) {
				out.putNextEntry(new JarEntry(name));
				Files.copy(classes.resolve(name), out);
				out.closeEntry();
			}
		}
		return war;
	}

	/**
	 * @param first     put before the test class path (the war), or null
	 * @param options   JVM options
	 * @param args      program arguments
	 * @return the exit status and the output
	 */
	static Result run(final Path first, final List<String> options, final String... args) throws Exception {
		final Process process = start(first, options, args);
		final ByteArrayOutputStream err = new ByteArrayOutputStream();
		final Thread errors = new Thread(() -> {
			try {
				process.getErrorStream().transferTo(err);
			} catch (final IOException e) {
				// the process ended
			}
		});
		errors.start();
		final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		errors.join();
		return new Result(process.exitValue(), out, err.toString(StandardCharsets.UTF_8));
	}

	/**
	 * Starts the program with no input; the caller reads its output.
	 */
	static Process start(final Path first, final List<String> options, final String... args) throws IOException {
		final List<String> command = new ArrayList<>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-cp");
		final String classPath = System.getProperty("java.class.path");
		command.add(first == null ? classPath : first + File.pathSeparator + classPath);
		command.addAll(options);
		command.add("oracle.dbtools.cmdline.Launcher");
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
	}

	static Result run(final String... args) throws Exception {
		return run(null, List.of(), args);
	}

	static final class Result {
		Result(final int status, final String out, final String err) {
			this.status = status;
			this.out = out;
			this.err = err;
		}

		@Override
		public String toString() {
			return "status " + status + "\n" + out + "\n" + err;
		}

		final String err;
		final String out;
		final int status;
	}
}
