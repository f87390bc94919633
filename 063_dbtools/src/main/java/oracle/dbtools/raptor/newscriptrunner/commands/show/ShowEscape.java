/*
 * Reports and stores the escape setting. Show prints the escape character with its hex code, or
 * OFF, and getStoreCommand produces the matching escape command through StoreRegistry. Both read
 * the same getEscape flag and getEscapeChar value from the context.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowEscape implements IShowCommand, IStoreCommand {
    /**
     * Every prefix from esc up to escape is accepted as an alias.
     */
    private static final String[] SHOWESCAPE = { "esc", "esca", "escap", "escape" };

    @Override
    public String[] getShowAliases() {
        return SHOWESCAPE;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false)
            return false;
        return doShowEscape(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    private boolean doShowEscape(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if(ctx.getEscape()) {
            String message = "escape \"{0}\" (hex {1})";
            // The char is cast to int so that %x prints its character code; a backslash, code 92,
            // prints as hex 5c.
            ctx.write(MessageFormat.format(message, ctx.getEscapeChar(), String.format("%x", (int)ctx.getEscapeChar()))+"\n");
        } else {
            ctx.write("escape OFF\n");
        }
        return true;
    }



    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        // When escaping is off, the stored command carries OFF in place of the character, matching
        // the show output.
        if(ctx.getEscape()) {
            return StoreRegistry.getCommand("escape", String.valueOf(ctx.getEscapeChar()));
        }
        return StoreRegistry.getCommand("escape", "OFF");

    }
}
