package oracle.dbtools.extension.opm.command.interfaces;

/*
 * Implemented by each command handler; run() executes the specific command logic.
 */
public interface CommandInterface {

	/**
	 * Handlers report their own errors through the script context, since run() declares no checked
	 * exceptions.
	 */
	void run();

}
