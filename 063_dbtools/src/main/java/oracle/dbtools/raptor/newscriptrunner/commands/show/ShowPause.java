/*
 * Reports the PAUSE setting from two context properties. "script.runner.set_pause" holds the
 * on/off flag, and "script.runner.set_pause_value" holds the text shown when pausing is on. It
 * checks no connection type, needs no database and appears in show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;

public class ShowPause implements IShowCommand {
	private static final String[] SHOWPAUSE = new String[] { "pause", "paus" ,"pau"};
	@Override
	public String[] getShowAliases() {
		return SHOWPAUSE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowPause( conn,  ctx,  cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	public boolean doShowPause(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		
		// If either property is null, nothing is written and false is returned.
		if(ctx.getProperty("script.runner.set_pause")!=null && ctx.getProperty("script.runner.set_pause_value")!=null){
			String message = null;
			// Only a flag equal to Boolean.TRUE counts as on, and its pause text goes into the
			// PAUSE_ON message. Any other value prints PAUSE_OFF.
			if(Boolean.valueOf(ctx.getProperty("script.runner.set_pause").equals(Boolean.TRUE))){
				message = MessageFormat.format(Messages.getString("PAUSE_ON"), (String) ctx.getProperty("script.runner.set_pause_value"));
			}else{
				message = Messages.getString("PAUSE_OFF");
			}
			ctx.write(message+"\n");
		}else{
			return false;
		}
		return true;
	}

}
