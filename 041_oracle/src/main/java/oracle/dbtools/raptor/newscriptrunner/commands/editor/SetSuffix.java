/*
 * Handles SET SUFFIX by storing its argument in the context property "script.runner.file.suffix".
 * The GET and SAVE handlers append this suffix to file names that have no dot. handleEvent returns
 * true in both branches.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.editor;

import java.sql.Connection;
import java.util.StringTokenizer;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetSuffix extends CommandListener {
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        StringTokenizer t = new StringTokenizer(cmd.getSQLOrig());
        // Exactly three words are required; "SET SUFFIX" alone, or with extra words, writes
        // SP2-0545 and changes nothing.
        if (t.countTokens()==3) {
            t.nextToken(); // set
            t.nextToken(); // suffix
            // Quotes are stripped at each end independently, first double and then single, so
            // 'sql', "sql" and "sql all store sql.
            String suffix=t.nextToken().replaceAll("^\"|\"$", "").replaceAll("^'|'$", ""); // get suffix
            ctx.putProperty("script.runner.file.suffix", suffix);
        } else {
        	ctx.write("SP2-0545: SET command requires an argument.\n");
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
