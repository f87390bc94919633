/*
 * Shows and stores the heading setting, a string held in the context property
 * script.runner.setheading. The show path writes the HEADING message only for on or off.
 * getStoreCommand passes the raw property value to StoreRegistry whatever it holds.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowHeading implements IShowCommand, IStoreCommand {
    private static final String[] SHOWHEADING = { "hea", "head", "headi", "headin", "heading" };

    @Override
    public String[] getShowAliases() {
        return SHOWHEADING;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // This is the same connection screen the other show commands use: only a current
        // connection that is set and is not an OracleConnection is rejected.
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false)
            return false;
        return doShowHeading(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    private boolean doShowHeading(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String onoroff = (String) ctx.getProperty("script.runner.setheading");
        // The embedded (?i:...) flag makes the match ignore case, and matches() must cover the
        // whole string. So ON or Off prints, while a value such as onx prints nothing and the
        // method still returns true.
        if (onoroff.matches("(?i:on|off)")) {
            String str = MessageFormat.format(Messages.getString("HEADING"), onoroff) + Show.m_lineSeparator;
            ctx.write(str);
        }
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        return StoreRegistry.getCommand("heading", (String) ctx.getProperty("script.runner.setheading"));
    }
}
