/*
 * Writes "scan ON" or "scan OFF" from the context's scan flag, under the single name "scan".
 * handleShow returns false when the current connection is not an OracleConnection. It needs no
 * database and its line appears in show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowScan implements IShowCommand {
	private static final String SHOWSCAN = "scan";

	@Override
	public String[] getShowAliases() {
		// A new one-element array is built on each call, so callers cannot alter a shared list.
		return new String[]{SHOWSCAN};
	}
	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection() != null) {
			if (!(ctx.getCurrentConnection() instanceof OracleConnection)) {
				return false;
			}
		}
		return doShowScan(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}
	private boolean doShowScan(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String message = "scan {0}\n";
		if (ctx.getScanOn()){
			ctx.write(MessageFormat.format(message, "ON"));
		} else{
			ctx.write(MessageFormat.format(message, "OFF"));
		}
		return true;
	}

}
