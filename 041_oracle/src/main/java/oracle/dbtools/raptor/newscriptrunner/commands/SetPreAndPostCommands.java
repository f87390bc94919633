/*
 * Stores the text after SET PRECOMMAND or SET POSTCOMMAND as the pre.command or post.command
 * context property; the begin and end events do nothing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetPreAndPostCommands extends CommandListener {
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Matching ignores case and all spaces, so "SET   PRECOMMAND" matches as well.
        if (!cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("setprecommand") && !cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("setpostcommand")) {
            return false;
        } else {
            // Adding 7, the length of "command", points just past that word in the original text,
            // so "set precommand select 1" stores " select 1", leading space included.
            int commandIndex = cmd.getSQLOrig().toLowerCase().indexOf("command") + 7;
            String command = cmd.getSQLOrig().substring(commandIndex);
            if (cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("setprecommand")) {
                ctx.putProperty("pre.command", command);
            } else { // set postcommand
                ctx.putProperty("post.command", command);
            }
            return true;
        }
        
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }
}
