package oracle.dbtools.raptor.headless;

/** A command of the headless run: parses its arguments into the task that does its work. */
public interface HeadlessCommandProcessor {
	/** The task that runs the command, or null when the command printed all it had to (help). */
	HeadlessTask<?> parseCommandArguments(HeadlessCore core, String... args) throws InvalidCommandArgumentException;

	String getUsageString();
}
