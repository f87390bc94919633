/*
 * Shows the file suffix kept in the context under "script.runner.file.suffix" and builds the store
 * command for it. The printed form strips any surrounding quotes and then adds its own, while the
 * store form passes the stored value on unchanged.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowSuffix implements IShowCommand, IStoreCommand
{
    private static final String[] SHOWSUFFIX = { "suffix" };

    @Override
    public String[] getShowAliases()
    {
        return SHOWSUFFIX;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }

        return doShowSuffix(conn, ctx, cmd);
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

    private boolean doShowSuffix(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
         String message = (String) ctx.getProperty("script.runner.file.suffix");
         // The pattern removes at most one quote at the start and one at the end. A stored "sql"
         // becomes sql and prints as suffix "sql", and an unquoted sql prints the same way.
         message=message.replaceAll("^\"|\"$", ""); //Does not include the quotes 
        ctx.write("suffix \""+message +"\"" +System.getProperty("line.separator"));
         return true;
    }
    
    @Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
    	// String.valueOf turns a missing suffix into the text null instead of failing.
    	return StoreRegistry.getCommand("suffix", String.valueOf(ctx.getProperty("script.runner.file.suffix")));
    }
}
