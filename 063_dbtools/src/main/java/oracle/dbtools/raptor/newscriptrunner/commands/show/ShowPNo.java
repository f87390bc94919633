/*
 * Writes the localized PNO message for the Integer in context property "script.runner.pno", under
 * the single name "pno". Unlike the neighbouring settings, it reports needing a database, is left
 * out of show all and has no store command. It does not check the connection type.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;

public class ShowPNo implements IShowCommand  , IShowAllNeither{
	private static final String[] SHOWPNO = new String[] {"pno"};
	@Override
	public String[] getShowAliases() {
		return SHOWPNO;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		Integer val = (Integer)ctx.getProperty("script.runner.pno");
		
		// The value is read as an Integer and inserted as its toString text.
		String result =  MessageFormat.format(Messages.getString("PNO"), val.toString()) + Show.m_lineSeparator;
		ctx.write(result);
		return true;
	}

	@Override
	public boolean needsDatabase() {
		return true;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

}
