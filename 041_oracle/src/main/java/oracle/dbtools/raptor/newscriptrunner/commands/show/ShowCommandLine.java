/*
 * Prints "commandline true" or "commandline false", depending on whether the context reports that
 * it is running from the command line. handleShow declines a connected non-Oracle session, and
 * inShowAll returns false. Any exception while writing is reported through its localized message,
 * and the command still counts as handled.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowCommandLine implements IShowCommand {
	
    private static final String[] SHOWCOMMANDLINE =
    {
"commandline"    };

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWCOMMANDLINE;
	}
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A null connection passes, because the answer comes only from the context.
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
		return doShowSQLCli(conn,ctx,cmd);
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
        // Returns false, unlike most of the sibling commands.
        return false; 
    }
	private boolean doShowSQLCli(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd){
		try {
			// Only ctx.isCommandLine() decides between the two fixed lines.
			if (ctx.isCommandLine()) {
				ctx.write("commandline true\n");
			}
			else {
				ctx.write("commandline false\n");
			}
		} catch (Exception e) {
			ctx.write(e.getLocalizedMessage());
		}
		return true;
	}
	
}
