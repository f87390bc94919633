/*
 * Shows and stores the text used for null values, held in the context property
 * script.runner.setnull. Both methods build the same format string: the value wrapped in double
 * quotes, or the NOTSET message when the key is absent or maps to null. The show path prints it
 * through the SETNULL message, and the store path passes it to StoreRegistry as the null command
 * argument.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowNull implements IShowCommand, IStoreCommand {
    private static final String[] SHOWNULL = { "null" };

    @Override
    public String[] getShowAliases() {
        return SHOWNULL;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false)
            return false;
        return doShowNull(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    private boolean doShowNull(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        try {
            String format;
            // Checking containsKey and get separately treats a key mapped to null the same as a
            // missing key. A value of - becomes the quoted text "-".
            if (ctx.getProperties().containsKey("script.runner.setnull") && ctx.getProperties().get("script.runner.setnull") != null) {
                // will show something along lines of
                // null "(null)"
                format =  "\"" + (String)ctx.getProperties().get("script.runner.setnull") + "\"";
            } else {                     
                format = Messages.getString("NOTSET");
            }
            ctx.write(MessageFormat.format(Messages.getString("SETNULL"), format) + "\n");

        } catch (Exception e) {
            ctx.write(e.getLocalizedMessage() + "\n");
        }
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        String format;
        if (ctx.getProperties().containsKey("script.runner.setnull") && ctx.getProperties().get("script.runner.setnull") != null) {
            format =  "\"" + (String)ctx.getProperties().get("script.runner.setnull") + "\"";
        } else {                     
            format = Messages.getString("NOTSET");
        }
        // The stored argument keeps the surrounding quotes. When no value is set, the argument is
        // the NOTSET message text, not an off keyword.
        return StoreRegistry.getCommand("null", format);    
    }
}
