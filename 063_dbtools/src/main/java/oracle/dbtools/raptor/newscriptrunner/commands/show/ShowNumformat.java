/*
 * Reports and stores the NUMFORMAT setting kept in the context property
 * "script.runner.setnumformat". handleShow returns false when the current connection is not an
 * OracleConnection. Otherwise it writes the localized NUMFORMAT message with the value wrapped in
 * double quotes. It needs no database and is included in show all. getStoreCommand passes the same
 * property, quoted, to StoreRegistry under the name "numformat".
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

public class ShowNumformat implements IShowCommand  , IStoreCommand {
	/**
	 * Every prefix from "numf" up to the full word is accepted as the setting name.
	 */
	private static final String[] SHOWNUMFORMAT = new String[] {"numf","numfo","numfor","numform","numforma","numformat"};
	@Override
	public String[] getShowAliases() {
		return SHOWNUMFORMAT;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		// A null current connection passes this check, so the setting can be shown while
		// disconnected.
		if (ctx.getCurrentConnection()!=null){
			if (!(ctx.getCurrentConnection() instanceof OracleConnection)){
				return false;
			}
		}
		return doShowNumformat(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowNumformat(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		final String val = (String) ctx.getProperty("script.runner.setnumformat");
		String str;
		// String concatenation turns an unset value into the text null between the quotes.
		str = MessageFormat.format(Messages.getString("NUMFORMAT"), "\""+val+"\"") + Show.m_lineSeparator;
		ctx.write(str);
		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		String name = (String)ctx.getProperty("script.runner.setnumformat");
		return StoreRegistry.getCommand("numformat", MessageFormat.format("\"{0}\"", name));
	}

}
