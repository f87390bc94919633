package oracle.dbtools.cmdline;

/**
 * Starts the command line: hands the location the program's code was loaded from (its war, jar or
 * classes folder) and the arguments to {@link Commands#main(java.net.URL, String...)}.
 */
public final class Launcher {
	private Launcher() {
	}

	public static void main(final String[] args) throws Exception {
		try {
			Commands.main(Launcher.class.getProtectionDomain().getCodeSource().getLocation(), args);
		} catch (final LinkageError e) {
			// Commands throws a plain LinkageError to stop the current execution once the
			// configuration folder it prompted for is stored: the run ends there, quietly.
			if (e.getClass() != LinkageError.class) {
				throw e;
			}
		}
	}
}
