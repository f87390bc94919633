package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.IOException;
import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Runs an alias: a command whose first word names an alias (ALIAS name=statement) runs the
 * alias's statement in the current context and connection.
 */
public class AliasRunner extends CommandListener {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // a word the engine does not know as a command
        if (cmd.getStmtSubType() != StmtSubType.G_S_UNKNOWN) {
            return false;
        }
        String[] words = cmd.getSql().trim().split("\\s+");
        Alias alias = Aliases.getInstance().get(words[0]);
        if (alias == null || alias.getQuery() == null) {
            return false;
        }
        String text = alias.getQuery().trim();
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1);
        }
        try {
            ISQLCommand statement = new ScriptParser(text + "\n/\n").next();
            if (statement != null) {
                new ScriptRunner(ctx.getCurrentConnection(), ctx.getOutputStream(), ctx).run(statement);
            }
        } catch (IOException e) {
            ctx.write(e.getLocalizedMessage() + "\n");
        }
        return true;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
}
