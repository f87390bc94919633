/*
 * Prints the autocommit mode for SHOW AUTOCOMMIT from the Long context property
 * "script.runner.autocommit.setting". handleShow declines a connected non-Oracle session and
 * otherwise calls doShowAutocommit. That method maps the stored number to IMMEDIATE, OFF or a
 * batch-size message.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.jdbc.OracleConnection;

public class ShowAutocommit implements IShowCommand {
	// autocommi autocommit autocom autoco autoc auto autocommi
	
    private static final String[] SHOWAUTOCOMMIT =
    {
"auto",
"autoc",
"autoco",
"autocom",
"autocomm",
"autocommi",
"autocommit"    };
	
	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWAUTOCOMMIT;
	}

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;    
        }
		return doShowAutocommit(conn,ctx,cmd);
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
	private boolean doShowAutocommit(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd){
		Long autocommit = (Long)ctx.getProperty("script.runner.autocommit.setting");
		// The property must be set, because these comparisons unbox the Long and there is no catch
		// here. A value of 1 or AUTOCOMMITON prints IMMEDIATE, and AUTOCOMMITOFF prints OFF. Any
		// other number is a count: for 10, SHOWAUTOCOMMITEVERYN is formatted with "AUTOCOMMIT ON"
		// and 10.
		if (autocommit==1 || autocommit==ScriptRunnerContext.AUTOCOMMITON){
			ctx.write("autocommit IMMEDIATE\n");
		}else if (autocommit==ScriptRunnerContext.AUTOCOMMITOFF) {
			ctx.write("autocommit OFF\n");
		}else {
			ctx.write(MessageFormat.format(Messages.getString("SHOWAUTOCOMMITEVERYN"), "AUTOCOMMIT ON",autocommit));
		}
		return true;
	}
	
}
