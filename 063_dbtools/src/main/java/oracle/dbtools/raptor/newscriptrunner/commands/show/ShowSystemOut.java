/*
 * Reports the Boolean stored under "script.runner.using.systemout" as a quoted systemout line. It
 * is excluded from the full show listing and, apart from the Oracle-connection gate, always
 * reports the command as handled.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowSystemOut implements IShowCommand
{
    private static final String[] SHOWSYSTEMOUT = { "systemout" };

    @Override
    public String[] getShowAliases()
    {
        return SHOWSYSTEMOUT;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }

        return doShowSystemOut(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase()
    {
        return false;
    }

    @Override
    public boolean inShowAll()
    {
        return false;
    }

    private boolean doShowSystemOut(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        try
        {

            if (ctx.getProperty("script.runner.using.systemout") != null)
            {
                // Boolean.toString gives lowercase true or false, so the output reads systemout
                // "true". A value that is not a Boolean fails the cast and goes to the catch.
                ctx.write("systemout \"" + ((Boolean) ctx.getProperty("script.runner.using.systemout")).toString() + "\"\n");
            }
            else
            {
                // An unset property prints an empty quoted value.
                ctx.write("systemout \"\" \n");
            }
        }
        catch (Exception e)
        {
            // The error text is written to the output in place of the setting, and the method
            // still returns true.
            ctx.write(e.getLocalizedMessage());
        }
        return true;

    }

}
