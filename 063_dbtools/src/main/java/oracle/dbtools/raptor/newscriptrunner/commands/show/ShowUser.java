package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * SHOW USER: the user the session runs as, as the database names it (<code>USER is "SCOTT"</code>).
 * It needs a database and is left out of SHOW ALL.
 */
public class ShowUser implements IShowCommand {
    private static final String[] SHOWUSER = { "user" };

    @Override
    public String[] getShowAliases() {
        return SHOWUSER;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // a failed query is reported through the connection resolver, and nothing is shown
        String user = DBUtil.getInstance(ctx.getCurrentConnection()).executeReturnOneCol("select user from dual", new ArrayList<Object>());
        if (user != null) {
            ctx.write("USER is \"" + user + "\"\n");
        }
        return true;
    }

    @Override
    public boolean needsDatabase() {
        return true;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }
}
