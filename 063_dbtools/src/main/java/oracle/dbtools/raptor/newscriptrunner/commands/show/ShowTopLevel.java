/*
 * Shows whether the script runner is at top level, and when it is not, also prints the script
 * depth from the context. There is no connection-type gate, and the command is excluded from the
 * full show listing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ShowTopLevel implements IShowCommand
{
    private static final String[] SHOWTOPLEVEL = {"toplevel"};

    @Override
    public String[] getShowAliases()
    {
        return SHOWTOPLEVEL;
    }
    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
            return doShowTopLevel(conn, ctx, cmd);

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

     private static boolean doShowTopLevel(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        

        try
        {
            boolean topLevel = ctx.getTopLevel();
            ctx.write("Toplevel ");
            if (topLevel)
            {
                ctx.write("TRUE \n");
            }
            else
            {
                // At depth 2 this writes "Toplevel FALSE     SCRIPT_DEPTH 2" with no trailing
                // newline, while the TRUE branch ends in one.
                ctx.write("FALSE     SCRIPT_DEPTH " + (Integer) (ctx.getProperty("script.runner.script_depth")));
            }
        }
        catch (Exception e)
        {
            // A failure is logged at SEVERE with its first stack frame as the message, and the
            // method still returns true.
            Logger.getLogger("ShowTopLevel").log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
        return true;
    }

}
