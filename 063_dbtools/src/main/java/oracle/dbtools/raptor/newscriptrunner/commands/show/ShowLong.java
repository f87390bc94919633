/*
 * Shows and stores the LONG setting, an Integer in the context property script.runner.setlong.
 * Show formats it through the LONG message, and store produces a long command from StoreRegistry.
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

public class ShowLong implements IShowCommand, IStoreCommand {
    private static final String[] SHOWLONG = { "long" };

    @Override
    public String[] getShowAliases() {
        return SHOWLONG;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false)
            return false;
        return doShowLong(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    private boolean doShowLong(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The property must be set to an Integer before show long runs, because it is cast and
        // then toString is called on it.
        Integer val = (Integer) ctx.getProperty("script.runner.setlong");
        // Passing the value as a String keeps MessageFormat from grouping digits, so 80000 prints
        // as 80000 and not 80,000.
        String str = MessageFormat.format(Messages.getString("LONG"), val.toString()) + Show.m_lineSeparator;
        ctx.write(str);
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        // String.valueOf takes the raw property object, so a null property becomes the text null
        // in the stored command.
        return StoreRegistry.getCommand("long", String.valueOf(ctx.getProperty("script.runner.setlong")));
    }
}
