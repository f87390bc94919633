/*
 * Prints autotrace state from the context properties AUTOTRACE_STATE (a Boolean) and
 * AUTOTRACE_TYPE (a String), and builds the SET command that restores it. getWriteString composes
 * the text once. The show appends a newline, and getStoreCommand prefixes "set ".
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.jdbc.OracleConnection;

public class ShowAutotrace implements IShowCommand, IStoreCommand {

	private final static String[] SHOWAUTOTRACE = { "autot", "autotr", "autotra", "autotrac", "autotrace" };

	@Override
	public String[] getShowAliases() {
		return SHOWAUTOTRACE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
			return false;
		}
		return doShowAutotrace(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private String getWriteString(ScriptRunnerContext ctx) {
		String writeOut = "autotrace ";
		Boolean state = (Boolean) ctx.getProperty("AUTOTRACE_STATE");
		// A missing state counts as OFF, and the type is then not consulted.
		if ((state == null) || (state.equals(Boolean.FALSE))) {
			writeOut = writeOut + "OFF";
		} else {
			writeOut = writeOut + "ON";
			String type = (String) ctx.getProperty("AUTOTRACE_TYPE");

			// A type of ALL is written as "EXPLAIN STATISTICS", giving "autotrace ON EXPLAIN
			// STATISTICS". A null or unrecognised type leaves just "autotrace ON".
			if (type != null) {
				if (type.equals("EXPLAIN")) {
					writeOut = writeOut + " EXPLAIN";
				} else if (type.equals("ALL")) {
					writeOut = writeOut + " EXPLAIN STATISTICS";
				} else if (type.equals("STATISTICS")) {
					writeOut = writeOut + " STATISTICS";
				}
			}
		}
		return writeOut;
	}

	private boolean doShowAutotrace(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String writeOut = getWriteString(ctx);
		ctx.write(writeOut + "\n");

		return true;

	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		String writeOut = getWriteString(ctx);
		// Unlike the show output, no newline is appended here.
		return "set " + writeOut;
	}
}
