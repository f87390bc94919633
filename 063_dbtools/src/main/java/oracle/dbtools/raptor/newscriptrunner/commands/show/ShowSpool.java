/*
 * Reports whether spooling is active by checking for a spool buffer stored in the context, and
 * prints "spool ON" or "spool OFF". Only a non-Oracle current connection stops it from printing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.jdbc.OracleConnection;

public class ShowSpool implements IShowCommand
{
	private static final String[] SHOWSPOOL = {"spoo", "spool"};

	@Override
	public String[] getShowAliases()
	{
		return SHOWSPOOL;

	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }

		return doShowSpool(conn, ctx, cmd);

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

	public boolean doShowSpool(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
	{
		// Whether a value is stored under "Spool.out.buffer" is the only test. Any non-null value
		// means ON, and the buffer's contents are never examined.
		WrapListenBufferOutputStream spoolon = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
		if (spoolon != null)
			ctx.write("spool ON\n");
		else
			ctx.write("spool OFF\n");
		return true;
	}

}
