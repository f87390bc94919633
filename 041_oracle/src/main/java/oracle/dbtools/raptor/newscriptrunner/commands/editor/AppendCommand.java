/*
 * Handles the SQL*Plus APPEND command by passing the text after the command word to the append of
 * the context's SQL*Plus buffer. It returns true only when it appended; other commands, or a
 * missing buffer, return false and nothing is written.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.editor;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class AppendCommand extends CommandListener {
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // only handle the SQL*Plus APPEND command
        boolean isAppend = cmd.getStmtType().equals(SQLCommand.StmtType.G_C_SQLPLUS) && cmd.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_APPEND);
                
        if (isAppend) {
            String[] param = cmd.getSQLOrig().trim().split("\\s+");
            if (ctx.getSQLPlusBuffer() != null) {
                // The text is cut from the trimmed original after the first word and trimmed
                // again, so "APPEND   x y" appends "x y" and leading spaces in the appended text
                // are dropped.
                String text = cmd.getSQLOrig().trim().substring(param[0].length());
                ctx.getSQLPlusBuffer().getBufferSafe().append(text.trim());
                return true;
            }
        }
        return false;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    
    }
    
}
