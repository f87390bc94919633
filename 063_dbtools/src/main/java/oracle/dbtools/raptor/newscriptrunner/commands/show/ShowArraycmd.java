/*
 * Prints and stores the script runner's array size. The value is the context property
 * script.runner.arraysize, or the DEFAULTARRAYSIZE message text when that property is unset.
 * handleShow displays it, and getStoreCommand builds the matching stored command through
 * StoreRegistry from the same property and fallback.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowArraycmd implements IShowCommand, IStoreCommand {

	/**
	 * Names accepted after SHOW: every prefix of "arraysize" from five letters up.
	 */
	private final static String[] SHOWARRAYCMD = { "array", "arrays", "arraysi", "arraysiz", "arraysize" };

	@Override
	public String[] getShowAliases() {
		return SHOWARRAYCMD;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// When a current connection exists but is not an Oracle connection, the command reports it
		// did not handle the show. A null connection still proceeds, because the value lives in
		// the context.
		if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
			return false;
		}
		return doShowArraycmd(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowArraycmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		try {
			// The property is cast to String, so it must be stored as text.
			if (ctx.getProperty("script.runner.arraysize") != null) { 
				ctx.write("arraysize "+ (String)ctx.getProperty("script.runner.arraysize") +"\n");
			} else {
				ctx.write("arraysize "+ oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("DEFAULTARRAYSIZE") +"\n");
			}
		} catch (Exception e) {
			// Any failure writes only the exception's localized message in place of the value. The
			// show still returns true.
			ctx.write(e.getLocalizedMessage());
		}
		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		String string="";
		if (ctx.getProperty("script.runner.arraysize") != null)  { 
				// Uses the same property and default as doShowArraycmd, so the stored command
				// matches what SHOW prints.
				return StoreRegistry.getCommand("arraysize ", (String)ctx.getProperty("script.runner.arraysize"));
		} else {
				return StoreRegistry.getCommand("arraysize ", oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("DEFAULTARRAYSIZE"));
		}
	}
}
