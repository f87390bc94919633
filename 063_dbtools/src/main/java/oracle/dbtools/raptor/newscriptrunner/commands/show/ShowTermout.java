/*
 * Reports terminal output as ON or OFF from the context's suppression flag, and builds the
 * matching store command from the same flag. The aliases cover every prefix of "termout" from
 * "term" upward.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowTermout implements IShowCommand, IStoreCommand
{
    /**
     * There are four aliases, each a prefix of termout, so "show term" and "show termou" both
     * match this command.
     */
    private static final String[] SHOWTERMOUT = {"term", "termo", "termou", "termout"};

    @Override
    public String[] getShowAliases()
    {
        return SHOWTERMOUT;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        // Like its sibling commands, this one returns false on a non-Oracle connection. The
        // command then does not count as handled, since nothing is printed.
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }

        return doShowTermout(conn, ctx, cmd);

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

    private boolean doShowTermout(Connection m_conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        // The flag is inverted for display: suppressed output means termout OFF, and unsuppressed
        // output means ON.
        boolean ctxSetting = ctx.isOutputSupressed(); 
        if (ctxSetting) {
            ctx.write("termout OFF\n");
        } else {
            ctx.write("termout ON\n");
        }
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx)
    {
        // This uses the same inversion as the display path. Both paths must read isOutputSupressed
        // so that the stored command matches what show prints.
        if (!ctx.isOutputSupressed())
        {
            return StoreRegistry.getCommand("termout", "ON");
        }
        
        return StoreRegistry.getCommand("termout", "OFF");
    }
}
