package oracle.dbtools.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;

/**
 * The user's console: standard output for text, standard input for answers.
 */
public class Console implements Appendable {
	public static Console instance() {
		return new Console();
	}

	/**
	 * The console when the program has a terminal (as {@link System#console()}), else null.
	 */
	public static Console console() {
		return System.console() == null ? null : instance();
	}

	private Console() {
		this.out = System.out;
		this.in = new BufferedReader(new InputStreamReader(System.in));
	}

	@Override
	public Console append(final char c) {
		out.append(c);
		return this;
	}

	@Override
	public Console append(final CharSequence csq) {
		out.append(csq);
		return this;
	}

	@Override
	public Console append(final CharSequence csq, final int start, final int end) {
		out.append(csq, start, end);
		return this;
	}

	public Console format(final String format, final Object... args) {
		out.format(format, args);
		out.flush();
		return this;
	}

	public Console printf(final String format, final Object... args) {
		return format(format, args);
	}

	/**
	 * Shows the prompt and reads a line.
	 *
	 * @throws IllegalStateException when the input has ended
	 */
	public String readLine(final String prompt) {
		out.print(prompt);
		out.flush();
		try {
			final String line = in.readLine();
			if (line == null) {
				throw new IllegalStateException("End of console input at: " + prompt);
			}
			return line;
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Shows the prompt and reads a password: without echo on a terminal, else as a line.
	 */
	public char[] readPassword(final String prompt) {
		final java.io.Console terminal = System.console();
		if (terminal != null) {
			final char[] password = terminal.readPassword("%s", prompt);
			if (password == null) {
				throw new IllegalStateException("End of console input at: " + prompt);
			}
			return password;
		}
		return readLine(prompt).toCharArray();
	}

	private final BufferedReader in;
	private final PrintStream out;
}
