/*
 * Handles SET SQLFORMAT by storing the format name and the full split command as context
 * properties, and answers SHOW SQLFORMAT from the same name property, reporting Default when none
 * is set.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

public class SetSQLFormat extends CommandListener implements IShowCommand{
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        if (!cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("setsqlformat")) {
            return false;
        }

        // Splits on runs of whitespace, so the format name stays in parts[2].
        String[] parts = cmd.getSQLOrig().trim().split("\\s+");

        // Allow setting it back to default using set sqlformat.
        if(parts.length < 3 || (parts.length == 3 && parts[2].equalsIgnoreCase("default"))) {
            ctx.write(Messages.getString("SQLFORMATCLEARED"));
            ctx.putProperty("sql.format", null);
            return true;
        }

        // An unknown name only triggers a warning message; the name is still stored below.
        if (FormatRegistry.getFormatter(parts[2]) == null) {
            ctx.write(Messages.getString("SQLFORMATBAD"));
        }

        ctx.putProperty("sql.format", parts[2]);
        // The whole token array is kept as well, so words after the format name stay available;
        // e.g. "set sqlformat delimited ;" stores delimited and [set, sqlformat, delimited, ;].
        ctx.putProperty("sql.format.full", parts);

        return true;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        String sqlFormat=null;
        // A missing key and a null value, which clearing leaves behind, both show as Default.
        if (ctx.getProperties().containsKey("sql.format") && ctx.getProperties().get("sql.format") != null) {
            sqlFormat=(String)ctx.getProperties().get("sql.format");
        } else {
            sqlFormat = "Default";
        }

        ctx.write("");
        ctx.write(MessageFormat.format(Messages.getString("SQLFORMAT"), sqlFormat) + "\n");
        return true;

    }

    @Override
    public String[] getShowAliases() {
        return new String[] { "sqlformat" };
    }

    @Override
    public boolean needsDatabase() {
        // No connection is needed, because the value comes only from the context.
        return false;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }
}
