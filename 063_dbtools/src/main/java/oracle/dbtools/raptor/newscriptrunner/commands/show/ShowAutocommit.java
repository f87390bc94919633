/*
 * Prints and stores the autocommit setting, held as a Long in the context property
 * script.runner.autocommit.setting. doShowAutocommit and getStoreCommand classify the value the
 * same way. A value of 1 or AUTOCOMMITON means immediate commit, 0 or AUTOCOMMITOFF means off, and
 * any other number is a commit-every-N count. handleShow declines when the current connection is
 * not an Oracle connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowAutocommit implements IShowCommand, IStoreCommand {

	private final static String[] SHOWAUTOCOMMIT = { "auto", "autoc", "autoco", "autocom", "autocomm", "autocommi",
			"autocommit" };

	@Override
	public String[] getShowAliases() {
		return SHOWAUTOCOMMIT;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
			return false;
		}
		return doShowAutocommit(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowAutocommit(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// The property must hold a Long. For example, a value of 10 matches neither 1 nor 0 and
		// falls through to the every-N message.
		Long autocommit = (Long) ctx.getProperty("script.runner.autocommit.setting");
		if (autocommit.longValue() == 1 || autocommit == ScriptRunnerContext.AUTOCOMMITON) {
			ctx.write("autocommit IMMEDIATE\n");
		} else if (autocommit == ScriptRunnerContext.AUTOCOMMITOFF
				|| autocommit.equals(new Long(0L))) {
			ctx.write("autocommit OFF\n");
		} else {
			// The SHOWAUTOCOMMITEVERYN pattern gets "AUTOCOMMIT ON" as {0} and the count as {1}.
			ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("SHOWAUTOCOMMITEVERYN"),
					"AUTOCOMMIT ON", autocommit));
		}

		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		Long autocommit = (Long) ctx.getProperty("script.runner.autocommit.setting");
		if (autocommit.longValue() == 1 || autocommit == ScriptRunnerContext.AUTOCOMMITON) {
			return StoreRegistry.getCommand("autocommit", "ON");
		} else if (autocommit == ScriptRunnerContext.AUTOCOMMITOFF
				|| autocommit.equals(new Long(0L))) {
			return StoreRegistry.getCommand("autocommit", "OFF");
		} else {

			// The count is stored as its decimal text, so 10 becomes "10".
			return StoreRegistry.getCommand("autocommit", String.valueOf(autocommit));
		}
	}
}
