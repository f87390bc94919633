/*
 * Lists the script's bind variables for SHOW BINDS by building a bare PRINT command and running it
 * through the SQLPLUS handler with the same connection and context. Unlike its siblings,
 * handleShow has no connection-type check. It writes nothing at all when the context's variable
 * map is empty, and it still returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPLUS;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ShowBinds implements IShowCommand,IShowPrefixNameNewline,IShowNoRows{
	// binds
	
    private static final String[] SHOWBINDS =
    {
"binds"    };
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWBINDS;
	}
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // With no variables defined, neither the header nor the PRINT runs.
        if (ctx.getVarMap().size()!=0) {
    		String varnames = (String)ctx.getProperty("script.runner.optional_show_header");
    		// The optional header is written only when it is non-null and non-empty.
    		if (varnames!=null && !varnames.equals("")) ctx.write(varnames);
	        //execute print with no name to get all vars printed
	        SQLCommand cmdx = new SQLCommand(SQLCommand.StmtType.G_C_SQLPLUS, SQLCommand.StmtSubType.G_S_PRINT,
	                SQLCommand.StmtResultType.G_R_NONE, true);
	        // "print" is set as both the original and the working SQL, so the handler sees a PRINT
	        // with no variable name.
	        cmdx.setOrigSQL("print");
	        cmdx.setSql("print");
	        // Output goes to the context's own output stream, so it interleaves with the rest of
	        // the SHOW output.
	        SQLPLUS print = new SQLPLUS(cmdx,ctx.getOutputStream());
	        // The connection and the context are attached before run() so that the print resolves
	        // variables against this script's state.
	        print.setConn(conn);
	        print.setScriptRunnerContext(ctx);
	        print.run();
        }
		return true;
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
        return false; 
    }
}
