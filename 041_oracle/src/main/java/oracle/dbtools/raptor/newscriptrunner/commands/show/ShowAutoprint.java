/*
 * Prints "autoprint ON" or "autoprint OFF" for SHOW AUTOPRINT, based on the Boolean context
 * property "script.runner.context.autoprint". handleShow returns false for a connected non-Oracle
 * session and otherwise delegates, and the command is reported as handled.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowAutoprint implements IShowCommand {
	// autoprin autoprint autopr autop
	
    private static final String[] SHOWAUTOPRINT =
    {
"autop",
"autopr",
"autopri",
"autoprin",
"autoprint"    };
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWAUTOPRINT;
	}
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A missing connection is accepted, because the answer depends only on context state.
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
		return doShowAutoprint(conn,ctx,cmd);
	}
	
    /* 
     * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#needsDatabase()
     */
    public boolean needsDatabase() {
        return false; 
    }

    /* 
     * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#inShowAll()
     */
    public boolean inShowAll() {
        return true; 
    }
	private boolean doShowAutoprint(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd){
		Boolean autoprint =(Boolean) ctx.getProperty("script.runner.context.autoprint");
		// An unset property counts as OFF, just like an explicit FALSE; only Boolean.TRUE prints
		// ON.
		if (autoprint != null && autoprint.equals(Boolean.TRUE)) {
			ctx.write("autoprint ON\n");
        } else {
            ctx.write("autoprint OFF\n");
        }
		return true;
	}
	
}
