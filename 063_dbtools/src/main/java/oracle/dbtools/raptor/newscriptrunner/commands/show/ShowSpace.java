/*
 * Answers the show command for the "space" alias by printing a localized message filled in with
 * the current column separator, written through the context. The print step always reports the
 * command as handled.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.jdbc.OracleConnection;

public class ShowSpace implements IShowCommand
{
	private static final String[] SHOWSPACE = {"space"};

	@Override
	public String[] getShowAliases()
	{
		return SHOWSPACE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        // A null current connection passes this check. Only a connection that is present and is
        // not an Oracle one makes this return false, and then nothing is printed.
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }

		return doShowSpace(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase()
	{
		return false;
	}

	@Override
	public boolean inShowAll()
	{
		return true;
	}

	private boolean doShowSpace(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
	{
		String colsp = (String) ctx.getProperty("script.runner.setcolsep");
		String str = MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("SPACE"), colsp) + Show.m_lineSeparator;
		ctx.write(str);
		return true;
	}

}
