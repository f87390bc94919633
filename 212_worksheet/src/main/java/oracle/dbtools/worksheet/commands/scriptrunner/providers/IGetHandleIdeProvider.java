/*
 * Abstracts the IDE queries the script runner needs: running state, user settings directory and
 * line break sequence.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

public interface IGetHandleIdeProvider {

	boolean isRunning();

	String getUserSettingsDirectory();

	String getEnvironOptionsGetLineBreakSequence();

}
