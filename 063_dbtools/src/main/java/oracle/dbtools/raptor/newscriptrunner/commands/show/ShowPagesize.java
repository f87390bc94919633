/*
 * Reports and stores the PAGESIZE setting, an Integer kept in context property
 * "script.runner.setpagesize". handleShow returns false for a non-Oracle current connection.
 * Otherwise it writes the localized PAGESIZE message with the number. It needs no database and is
 * included in show all. getStoreCommand gives StoreRegistry the String.valueOf text of the
 * property under "pagesize".
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowPagesize implements IShowCommand  , IStoreCommand {
	/**
	 * Accepted names are every prefix from "pages" up to the full word.
	 */
	private static final String[] SHOWPAGESIZE = new String[] {"pages","pagesi","pagesiz","pagesize"};
	@Override
	public String[] getShowAliases() {
		return SHOWPAGESIZE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		if (ctx.getCurrentConnection()!=null){
			if (!(ctx.getCurrentConnection() instanceof OracleConnection)){
				return false;
			}
		}
		return doShowPagesize(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowPagesize(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		final Integer val = (Integer) ctx.getProperty("script.runner.setpagesize");
		String str;
		// Passing the number as text keeps MessageFormat from adding locale digit grouping, so
		// 1000 stays 1000.
		str = MessageFormat.format(Messages.getString("PAGESIZE"), val.toString()) + Show.m_lineSeparator;
		ctx.write(str);
		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		return StoreRegistry.getCommand("pagesize",String.valueOf(ctx.getProperty("script.runner.setpagesize")));
		}

}
