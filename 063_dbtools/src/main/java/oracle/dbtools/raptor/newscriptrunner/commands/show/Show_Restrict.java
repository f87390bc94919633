/*
 * Reports the restrict level for show _restrict or show restrict, read from the
 * script.runner.restrict_level property. handleShow writes the level when there is no connection,
 * an Oracle connection or an HTTP connection. The listener event methods do nothing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.jdbc.OracleConnection;

public class Show_Restrict extends CommandListener implements IShowCommand
{

    public Show_Restrict()
    {
    }

    public String[] getShowAliases()
    {
        return (new String[] {
            "_restrict", "restrict"
        });
    }

    public boolean handleShow(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd)
    {
        try
        {
            if(conn == null || conn instanceof OracleConnection || ScriptUtils.isHttpCon(conn, ctx))
            {
                // An unset level prints as 0; the property is cast to String, so it must hold
                // text.
                ctx.write("_restrict " + (ctx.getProperty("script.runner.restrict_level") == null ? "0" : (String)ctx.getProperty("script.runner.restrict_level")));
                ctx.write(System.getProperty("line.separator"));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Returns false even after writing; an exception is only printed to the error stream.
        return false;
    }

    public void beginEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd)
    {
    }

    public void endEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd)
    {
    }

    /**
     * handleEvent never claims the command, so as a listener this class takes no action.
     */
    public boolean handleEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd)
    {
        return false;
    }

    public boolean inShowAll()
    {
        return false;
    }

    public boolean needsDatabase()
    {
        return false;
    }
}
