/*
 * Answers each query by delegating directly to the static oracle.ide.Ide methods, so every result
 * reflects the live IDE state.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import oracle.ide.Ide;

public class IdeHandleProvider implements IGetHandleIdeProvider {

	@Override
	public boolean isRunning() {
		return Ide.isRunning();
	}

	@Override
	public String getUserSettingsDirectory() {
		return Ide.getUserSettingsDirectory();
	}

	@Override
	public String getEnvironOptionsGetLineBreakSequence() {
		return Ide.getEnvironOptions().getLineBreakSequence();
	}

}
