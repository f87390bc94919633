/*
 * Treats any command routed here as obsolete: it prints a notice and reports the command handled.
 * beginEvent and endEvent do nothing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class TimingCommand extends CommandListener {


	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
			ctx.write("Timing command is obsolete.\n");
			return true;
	}
}
