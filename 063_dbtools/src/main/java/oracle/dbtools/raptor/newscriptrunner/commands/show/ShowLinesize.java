/*
 * Shows and stores the line size, kept as an Integer in the context property
 * script.runner.setlinesize. The show path formats it with the LINESIZE message, and
 * getStoreCommand turns it into a linesize command through StoreRegistry.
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

public class ShowLinesize implements IShowCommand, IStoreCommand {
    private static final String[] SHOWLINESIZE = { "lin", "line", "lines", "linesi", "linesiz", "linesize" };

    @Override
    public String[] getShowAliases() {
        return SHOWLINESIZE;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false)
            return false;
        return doShowLinesize(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    private boolean doShowLinesize(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The value must already be set as an Integer, since it is cast and then toString is
        // called on it.
        Integer val = (Integer) ctx.getProperty("script.runner.setlinesize");
        // The number is turned into a String before formatting, so MessageFormat applies no digit
        // grouping: 1000 prints as 1000, not 1,000.
        String str = MessageFormat.format(Messages.getString("LINESIZE"), val.toString()) + Show.m_lineSeparator;
        ctx.write(str);
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        // String.valueOf accepts any object and renders null as the text null, so this path does
        // not depend on the cast the show path makes.
        return StoreRegistry.getCommand("linesize", String.valueOf(ctx.getProperty("script.runner.setlinesize")));
    }
}
