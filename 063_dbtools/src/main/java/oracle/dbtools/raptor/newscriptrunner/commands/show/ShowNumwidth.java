/*
 * Reports and stores the NUMWIDTH setting, an Integer kept in the context property
 * "script.runner.setnumwidth". handleShow returns false for a non-Oracle current connection.
 * Otherwise it writes the localized NUMWIDTH message with the number. It needs no database and is
 * part of show all. getStoreCommand hands the String.valueOf text of the property to StoreRegistry
 * under "numwidth".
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

public class ShowNumwidth implements IShowCommand   , IStoreCommand {
	/**
	 * Besides the full name, the prefixes "num" through "numwidt" are accepted, except "nu"-style
	 * shorter ones; "num" is shorter than any NUMFORMAT alias.
	 */
	private static final String[] SHOWNUMWIDTH = new String[] {"numwidth","numw","numwi","numwid","numwidt","num"};
	@Override
	public String[] getShowAliases() {
		return SHOWNUMWIDTH;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		// Only a connection that exists and is not an OracleConnection is rejected; a null
		// connection is shown normally.
		if (ctx.getCurrentConnection()!=null){
			if (!(ctx.getCurrentConnection() instanceof OracleConnection)){
				return false;
			}
		}
		return doShowNumwidth(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowNumwidth(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		final Integer val = (Integer) ctx.getProperty("script.runner.setnumwidth");
		String str;
		// The number is passed as its toString text, so MessageFormat applies no locale grouping:
		// 1000 prints as 1000, not 1,000.
		str = MessageFormat.format(Messages.getString("NUMWIDTH"), val.toString()) + Show.m_lineSeparator;
		ctx.write(str);
		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		return StoreRegistry.getCommand("numwidth",String.valueOf(ctx.getProperty("script.runner.setnumwidth")));
	}

}
