/*
 * Asks the user in a modal confirm dialog whether to go on, reporting the command count read from
 * the context and an optional text stored under the set-pause property, and marks the run exited
 * on refusal.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import oracle.dbtools.raptor.newscriptrunner.IGetHandlePauseProvider;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.javatools.dialogs.MessageDialog;

public class GuiHandleSetPauseProvider implements IGetHandlePauseProvider {
	
	public GuiHandleSetPauseProvider() {
	}

	public boolean handlePause(ScriptRunnerContext ctx, ISQLCommand cmd) {
		// The cast is unchecked, so the property must hold an Integer or be null.
		Integer count = (Integer) ctx.getProperty("current_cmd_count");
		boolean ret;
		String s = (String) ctx.getProperty("script.runner.set_pause_value");
		// A missing or empty pause text picks the short message, and any other text is formatted
		// together with the count into the longer one.
		if (s == null || s.equals("")) {
			ret = MessageDialog.confirm(null, GuiPrompts.format("SET_PAUSE_FEEDBACK", count),
					GuiPrompts.getString("CONTINUE_PROMPT"), "f1_setpuasenextcommand_html");
		} else {
			ret = MessageDialog.confirm(null, GuiPrompts.format("SET_PAUSE_FEEDBACK_EXT", new Object[]{count,s}),
					GuiPrompts.getString("CONTINUE_PROMPT"), "f1_setpuasenextcommand_html");
		}
		if(ret == false){
			ctx.setExited(true);
		}
		// True is returned either way, and a refusal is reported only through setExited.
		return true;
	}

}
