/*
 * Handles the SQL*Plus CHANGE command. It splits the original text on slashes into search and
 * replacement parts, asks the buffer to make the change, and writes the change result followed by
 * the full buffer listing. It returns false when the command is not CHANGE, when there is no
 * buffer, or when no search text is present.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.editor;

import java.sql.Connection;
import java.util.StringTokenizer;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ChangeCommand extends CommandListener {
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // only handle the SQL*Plus CHANGE command
        boolean isChange = cmd.getStmtType().equals(SQLCommand.StmtType.G_C_SQLPLUS) && cmd.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_CHANGE);
                
        if (!isChange || ctx.getSQLPlusBuffer()==null) {
            return false;
        }
                
        String param=cmd.getSQLOrig();
        String f=null;
        String r=null;
        
        // StringTokenizer skips empty tokens, so "c/old/new" gives "old" and "new", but "c//new"
        // gives only "new", which becomes the search text.
        StringTokenizer t = new StringTokenizer(param,"/");
        if (t.hasMoreTokens()){
            t.nextToken(); //swallow the command token.
        }
        if (t.hasMoreTokens()){
            f=t.nextToken();
        }
        if (t.hasMoreTokens()){
            r=t.nextToken();
        }
        // With both parts the two-argument change is used; with only a search part, e.g. "c/old",
        // the one-argument change is used. Either way the listStar output follows.
        if (f!=null & r !=null) {
            ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().change(f, r));
            ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().listStar());
       	} else if (f!=null) {
            ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().change(f));
            ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().listStar());
        } else {
            return false;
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
