/*
 * Prints the bottom-title setting for SHOW BTITLE. handleShow declines a connected non-Oracle
 * session and otherwise calls doShowBtitle. That method reads the context's BTitle object and
 * writes either "BTitle OFF" or the command text the title holds.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowBtitle implements IShowCommand {
	// btitl bti btit btitle
	
    private static final String[] SHOWBTITLE =
    {
"bti",
"btit",
"btitl",
"btitle"    };
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWBTITLE;
	}
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A null connection is allowed, because the title lives only in the context.
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
		return doShowBtitle(conn,ctx,cmd);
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
	private boolean doShowBtitle(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd){
		// A null BTitle means no title is set. Otherwise the stored command text is echoed back as
		// it is, followed by a newline.
		if (ctx.getBTitle()==null) {
			ctx.write("BTitle OFF\n");
		} else {
	        ctx.write(ctx.getBTitle().getCommand()+"\n");
		}
		return true;
	}

}
