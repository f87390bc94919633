/*
 * Shows and stores the heading-separator setting, held in two context properties:
 * script.runner.setheadsep for on or off, and script.runner.setheadsepchar for the character. The
 * show path prints the character and its byte hex when on, a fixed message when off, and nothing
 * for any other value. getStoreCommand reduces the setting to an ON or OFF headsep command.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.math.BigInteger;
import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowHeadsep implements IShowCommand, IStoreCommand {
    private static final String[] SHOWHEADSEP = { "heads", "headse", "headsep" };

    @Override
    public String[] getShowAliases() {
        return SHOWHEADSEP;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false) return false;
        return doShowHeadsep(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    private boolean doShowHeadsep(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String onoroff = (String) ctx.getProperty("script.runner.setheadsep");
        if (onoroff.matches("(?i:on|off)")) {
            String str = "";
            if (onoroff.equalsIgnoreCase("ON")) {
                String hschar = (String) ctx.getProperty("script.runner.setheadsepchar");
                // BigInteger with signum 1 reads the character's bytes, in the platform default
                // charset, as one unsigned number. A multi-byte character therefore prints as a
                // single hex run, and | prints as 7c.
                str = MessageFormat.format(Messages.getString("HEADSEP_ON"),hschar,String.format("%x", new BigInteger (1, hschar.getBytes())));
                str += Show.m_lineSeparator;
            } else {
                str = Messages.getString("HEADSEP_OFF") + Show.m_lineSeparator;
            }
            ctx.write(str);
        }
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        String onoroff = (String) ctx.getProperty("script.runner.setheadsep");
        // Only the flag is stored, not the separator character. A value other than on or off falls
        // back to ON.
        if (onoroff.matches("(?i:on|off)")) {
            String str = "";
            if (onoroff.equalsIgnoreCase("ON")) {
                return StoreRegistry.getCommand("headsep","ON");
            } else {
                return StoreRegistry.getCommand("headsep","OFF");
            }
        }
        return StoreRegistry.getCommand("headsep","ON");
    }
}
