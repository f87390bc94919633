/*
 * Prints the column separator for SHOW COLSEP. handleShow declines a connected non-Oracle session
 * and otherwise calls doShowColsep. That method formats the "script.runner.setcolsep" context
 * property into the localized COLSEP message and ends the line with Show.m_lineSeparator.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.jdbc.OracleConnection;

public class ShowColsep implements IShowCommand {
	// colsep
	
    private static final String[] SHOWCOLSEP =
    {
"colsep"    };
	
	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWCOLSEP;
	}
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A null connection passes, because the separator is held in the context.
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
		return doShowColsep(conn,ctx,cmd);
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
	private boolean doShowColsep(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd){
		// The value is cast to String without a catch. An unset property is passed as null, which
		// MessageFormat renders as the text "null".
		String colsep = (String)ctx.getProperty("script.runner.setcolsep");
		// This line ends with Show.m_lineSeparator rather than the "\n" used by the sibling
		// commands.
		ctx.write(MessageFormat.format(Messages.getString("COLSEP"),colsep)+Show.m_lineSeparator);
		return true;
	}
}
