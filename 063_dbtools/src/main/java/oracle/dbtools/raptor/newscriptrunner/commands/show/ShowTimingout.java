/*
 * Reads the Boolean under "script.runner.context.timing" to print timing ON or OFF and to build
 * the matching store command. The display and store paths repeat the same test, so both must
 * change together if the key or the rule changes.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowTimingout implements IShowCommand, IStoreCommand
{
    /**
     * Each alias is a prefix of "timing" that is at least four letters long.
     */
    private static final String[] SHOWTIMINGOUT = {"timi", "timin", "timing"};

    @Override
    public String[] getShowAliases()
    {
        return SHOWTIMINGOUT;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
       if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
       {
            return false;
       }

        return doShowTimingout(conn, ctx, cmd);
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

    private boolean doShowTimingout(Connection m_conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        Boolean isTimingOn = (Boolean) ctx.getProperty("script.runner.context.timing");

        // A missing property counts as OFF, and so does Boolean.FALSE. Only a stored TRUE prints
        // ON.
        if (isTimingOn != null && isTimingOn.equals(Boolean.TRUE))
        {
            ctx.write("timing ON\n");
        }
        else
        {
            ctx.write("timing OFF\n");
        }
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx)
    {
        Boolean isTimingOn = (Boolean) ctx.getProperty("script.runner.context.timing");

        if (isTimingOn != null && isTimingOn.equals(Boolean.TRUE))
        {
            return StoreRegistry.getCommand("timing", "ON");
        }
        
        // This line is reached both when timing is FALSE and when the key was never set.
        return StoreRegistry.getCommand("timing", "OFF");
    }
}
