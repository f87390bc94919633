/*
 * Prints trimspool ON or OFF from the Boolean under "script.runner.settrimspool" and builds the
 * matching store command from the same value. Its aliases run from "trims" to "trimspool", so they
 * do not overlap with the trimout aliases.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowTrimspool implements IShowCommand, IStoreCommand
{
    private static final String[] SHOWTRIMSPOOL = {"trims", "trimsp", "trimspo", "trimspoo", "trimspool"};

    @Override
    public String[] getShowAliases()
    {
        return SHOWTRIMSPOOL;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        // A null current connection is let through. The check only rejects a connection that
        // exists and is not an Oracle one.
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }

        return doShowTrimspool(conn, ctx, cmd);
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

    private boolean doShowTrimspool(Connection m_conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        Boolean setting = (Boolean) ctx.getProperty("script.runner.settrimspool");

        // A null property and Boolean.FALSE both fall through to OFF, so a context where the key
        // was never set reports trimspool OFF.
        if (setting != null && setting.equals(Boolean.TRUE))
        {
            ctx.write("trimspool ON\n");
        }
        else
        {
            ctx.write("trimspool OFF\n");
        }
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx)
    {
        Boolean setting = (Boolean) ctx.getProperty("script.runner.settrimspool");

        // The store path repeats the display test. If one changes the other must follow, or the
        // stored and shown values will drift apart.
        if (setting != null && setting.equals(Boolean.TRUE))
        {
            return StoreRegistry.getCommand("trimspool", "ON");
        }
        
        return StoreRegistry.getCommand("trimspool", "OFF");
    }

}
