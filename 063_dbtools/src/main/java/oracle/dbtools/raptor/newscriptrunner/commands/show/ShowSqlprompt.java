/*
 * Prints the current prompt as a sqlprompt line and supplies the matching store command, built
 * from the same prompt. It accepts every prefix of "sqlprompt" from "sqlp" upward, and prints
 * nothing when the context has no prompt.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowSqlprompt implements IShowCommand, IStoreCommand
{
    private static final String[] SHOWSQLPROMPT = {"sqlp", "sqlpr", "sqlpro", "sqlprom", "sqlpromp", "sqlprompt"};

    @Override
    public String[] getShowAliases()
    {
        return SHOWSQLPROMPT;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }

        return doShowSqlPrompt(conn, ctx, cmd);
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

    private boolean doShowSqlPrompt(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {

        if (ctx.getPrompt() != null)
        {
            // MessageFormat puts the prompt into {0} with a space after it inside the quotes, so a
            // prompt of SQL> prints as sqlprompt "SQL> ".
            String message = "sqlprompt \"{0} \"";
            ctx.write(MessageFormat.format(message, ctx.getPrompt()) + "\n");
            return true;
        }
        // A null prompt writes nothing and reports the command as not handled.
        return false;
    }
    
    @Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
    	return StoreRegistry.getCommand("sqlprompt", ctx.getPrompt());
    }

}
