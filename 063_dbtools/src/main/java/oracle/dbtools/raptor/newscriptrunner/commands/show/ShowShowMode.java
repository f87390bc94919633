/*
 * Reports the SHOWMODE setting from context property "script.runner.setshowmode". It answers to
 * "showmode" and "show" in upper or lower case. handleShow returns false for a non-Oracle current
 * connection. It needs no database and appears in show all. Only two messages can result:
 * SHOWMODE_OFF or SHOWMODE_BOTH.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.jdbc.OracleConnection;

/*
 * show showmode command
 */
public class ShowShowMode implements IShowCommand {
	private static final String[] SHOWMODE = new String[] { "SHOWMODE", "showmode" , "SHOW", "show"};
	@Override
	public String[] getShowAliases() {
		return SHOWMODE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection() != null) {
			if (!(ctx.getCurrentConnection() instanceof OracleConnection)) {
				return false;
			}
		}
		return doShowMode(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	public boolean doShowMode(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String onoroff = (String) ctx.getProperty("script.runner.setshowmode");
		String str = "";

		// A null value, or anything other than on, off or both in any letter case, falls back to
		// the off message.
		if ((onoroff == null) || (!onoroff.matches("(?i:on|off|both)"))) {
			str = Messages.getString("SHOWMODE_OFF") + Show.m_lineSeparator;
			ctx.write(str);
		} else {

			// ON and BOTH both print SHOWMODE_BOTH, so the output cannot tell the two apart.
			if (onoroff.equalsIgnoreCase("ON") || onoroff.equalsIgnoreCase("BOTH")) {
				str = Messages.getString("SHOWMODE_BOTH") + Show.m_lineSeparator;
			} else if (onoroff.equalsIgnoreCase("OFF")) {
				str = Messages.getString("SHOWMODE_OFF") + Show.m_lineSeparator;
			}
			ctx.write(str);
		}
		return true;
	}

}
