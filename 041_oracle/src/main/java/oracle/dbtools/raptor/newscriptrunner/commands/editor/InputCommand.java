/*
 * Handles the SQL*Plus INPUT command by passing the text after the first word of the original
 * command to the buffer's input method and writing its reply. Unlike Append and Change, it does
 * not check the statement type itself.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.editor;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class InputCommand extends CommandListener {
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    		String param[]=cmd.getSQLOrig().trim().split("\\s+");
    		// The remainder is not trimmed, so the spacing after the command word is kept, e.g.
    		// "INPUT  x" passes "  x".
    		String text=cmd.getSQLOrig().replaceFirst(param[0], "");
            // Declines the command when there is no buffer, as the other editor commands do.
            if (ctx.getSQLPlusBuffer() == null) {
                return false;
            }
            ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().input(text));
        return true;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    
    }
    
}
