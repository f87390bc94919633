/*
 * Prints the arraysize setting for SHOW ARRAYSIZE. handleShow declines a connected non-Oracle
 * session by returning false and otherwise calls doShowArraycmd. That method writes the
 * "script.runner.arraysize" property, or the localized DEFAULTARRAYSIZE text when the property is
 * unset, and always returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.jdbc.OracleConnection;

public class ShowArraycmd implements IShowCommand {
	// array arrays arraysi arraysiz arraysize
	
	private static final String[] SHOWARRAYCMD =
	{
	"array",
"arrays",
"arraysi",
"arraysiz",
"arraysize"    };
	
	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWARRAYCMD;
	}
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A null current connection is allowed, because needsDatabase is false and the value comes
        // only from the context.
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
		return doShowArraycmd(conn,ctx,cmd);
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
	private boolean doShowArraycmd(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd){
		try {
			// The property is cast to String; a value of another type throws ClassCastException,
			// which is caught and its message written instead of the setting.
			if (ctx.getProperty("script.runner.arraysize")!=null)
				ctx.write("arraysize "+(String)ctx.getProperty("script.runner.arraysize")+"\n");
			else
				ctx.write("arraysize "+Messages.getString("DEFAULTARRAYSIZE")+"\n");
		} catch (Exception e) {
			ctx.write(e.getLocalizedMessage());
		}
		return true;
	}
	
}
