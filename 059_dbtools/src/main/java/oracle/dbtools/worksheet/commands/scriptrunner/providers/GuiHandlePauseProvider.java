/*
 * Shows a modal confirm dialog when a script reaches PAUSE, and marks the script run as exited in
 * the context if the user declines.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import oracle.dbtools.raptor.newscriptrunner.IGetHandlePauseProvider;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.javatools.dialogs.MessageDialog;

public class GuiHandlePauseProvider implements IGetHandlePauseProvider {

	public GuiHandlePauseProvider() {
	}

	public boolean handlePause(ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Splitting at the first space keeps the rest of the command whole, so "PAUSE Press OK"
		// shows "Press OK" above the message, while a bare "PAUSE" adds nothing.
		String[] segs = cmd.getSql().split(" ", 2);
		// any text after PAUSE is shown above the standard message
		if (!MessageDialog.confirm(null,
				((segs.length > 1) ? (segs[1] + "\n") : "") + GuiPrompts.getString("PAUSED_MESSAGE"),
				GuiPrompts.getString("CONTINUE_PROMPT"), "f1_puasenextcommand_html"))
			ctx.setExited(true);
		// True is returned either way, and a refusal is signalled only through setExited.
		return true;
	}
}
