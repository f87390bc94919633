/*
 * Prints the autoprint flag from the context property script.runner.context.autoprint and produces
 * the SET command that restores it. getStatement holds the only ON/OFF decision. The show writes
 * its text as is, and getStoreCommand prefixes it with "set ", so the two always agree.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.jdbc.OracleConnection;

public class ShowAutoprint implements IShowCommand, IStoreCommand {

	private final static String[] SHOWAUTOPRINT = { "autop", "autopr", "autopri", "autoprin", "autoprint" };

	@Override
	public String[] getShowAliases() {
		return SHOWAUTOPRINT;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
			return false;
		}
		return doShowAutoprint(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private String getStatement(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		Boolean isAutoPrintOn = (Boolean) ctx.getProperty("script.runner.context.autoprint");
		// A missing property, or anything other than Boolean.TRUE, counts as OFF.
		if (isAutoPrintOn != null && isAutoPrintOn.equals(Boolean.TRUE)) {
			return "autoprint ON\n";
		} else {
			return "autoprint OFF\n";
		}
	}
	private boolean doShowAutoprint(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		ctx.write(getStatement(conn, ctx, cmd));

		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		// getStatement ignores the connection and command, so nulls are passed. The result keeps
		// the trailing newline, for example "set autoprint ON\n".
		return "set " + getStatement(null, ctx, null);
	}
}
