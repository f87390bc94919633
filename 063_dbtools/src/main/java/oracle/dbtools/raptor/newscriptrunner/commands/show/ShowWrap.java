/*
 * Shows and stores the wrap setting held in the script.runner.setwrap context property. doShowWrap
 * prints a localized on or off message only when the value is on or off in any letter case, and
 * writes nothing for any other value. getStoreCommand builds the stored wrap command from the
 * upper-cased value and falls back to OFF. The first alias is empty, and the command is included
 * in show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowWrap implements IShowCommand, IStoreCommand
{
    private static final String[] SHOWWRAP = {"","wrap"};

    public String[] getShowAliases() 
    {
        return SHOWWRAP;
    }    
    
    public boolean inShowAll() 
    {
        return true;
    }
    
    public boolean handleShow(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd)
    {
        // Declines only when a non-Oracle connection is current.
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }

        return doShowWrap(conn, ctx, cmd);
    }
    

    public boolean needsDatabase() 
    {
        return false;
    }
    

    public boolean doShowWrap(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd)
{
    String onoroff = (String) ctx.getProperty("script.runner.setwrap");
    if (onoroff.matches("(?i:on|off)")) {
        String str = "";

        if (onoroff.equalsIgnoreCase("on"))
            str = oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("WRAP_ON") + Show.m_lineSeparator;
        else
            str = oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("WRAP_OFF") + Show.m_lineSeparator;

        ctx.write(str);
    }
    
    // Returns true even when the value matched neither on nor off and nothing was written.
    return true;
}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
	    String onoroff = (String) ctx.getProperty("script.runner.setwrap");
	    if (onoroff.matches("(?i:on|off)")) {
	        String str = "";

	        // For example, a value of On is stored as ON.
	        return StoreRegistry.getCommand("wrap", onoroff.toUpperCase());
	    }
		return StoreRegistry.getCommand("wrap", "OFF");
	}
 
}
