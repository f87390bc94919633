package oracle.dbtools.raptor.headless;

import java.io.PrintWriter;

/**
 * What a headless (command line) run of the IDE gives its commands: where their messages and
 * errors are printed, while output is enabled.
 */
public abstract class HeadlessCore {
	public abstract boolean isOutputEnabled();

	protected abstract PrintWriter getOutputWriter();

	protected abstract PrintWriter getErrorWriter();

	/** Prints the lines, when output is enabled. */
	public void printMessage(String[] lines) {
		print(getOutputWriter(), lines);
	}

	/** Prints the lines as errors, when output is enabled. */
	public void printErrorMessage(String[] lines) {
		print(getErrorWriter(), lines);
	}

	private void print(PrintWriter out, String[] lines) {
		if (isOutputEnabled() && out != null && lines != null) {
			for (String line : lines) {
				out.println(line);
			}
			out.flush();
		}
	}
}
