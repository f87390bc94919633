/*
 * Prints trimout ON or OFF from the Boolean under "script.runner.settrimout" and builds the store
 * command from the same value. The aliases are every prefix of "trimout" from "trim" upward.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowTrimout implements IShowCommand, IStoreCommand
{
    /**
     * These aliases leave out "trims", which the trimspool command lists as its own.
     */
    private static final String[] SHOWTRIMOUT = {"trim", "trimo", "trimou", "trimout"};

    @Override
    public String[] getShowAliases()
    {
        return SHOWTRIMOUT;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        // Only a connection that is present and is not an Oracle one returns false here. A null
        // connection still shows the setting.
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }
        
        return doShowTrimout(conn, ctx, cmd);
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

    private boolean doShowTrimout(Connection m_conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        Boolean setting = (Boolean) ctx.getProperty("script.runner.settrimout");

        // An unset value or FALSE prints OFF. Only an explicit TRUE prints ON.
        if (setting != null && setting.equals(Boolean.TRUE))
        {
            ctx.write("trimout ON\n");
        }
        else
        {
            ctx.write("trimout OFF\n");
        }
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx)
    {
        // This reads the same key as the display path, so the stored setting and the shown one
        // agree.
        Boolean setting = (Boolean) ctx.getProperty("script.runner.settrimout");

        if (setting != null && setting.equals(Boolean.TRUE))
        {
            return StoreRegistry.getCommand("trimout", "ON");
        }
        
        return StoreRegistry.getCommand("trimout", "OFF");
    }
}
