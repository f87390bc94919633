/*
 * Handles both SHOW CON_NAME and SHOW CON_ID in one class. handleShow picks the mode from the
 * command text, and doConNameOrId does the work. It clears the last SQLCODE message, requires a
 * database version of at least 12.1, and reads CON_NAME or CON_ID from SYS_CONTEXT. The result, or
 * an explanation, is written with a "con_name " or "con_id " prefix. Failures are logged, written
 * and stored as the SQLCODE message, and the method returns true on every path.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.jdbc.OracleConnection;

public class ShowConname implements IShowCommand {
	// show con_name|con_id
    private static final String SHOWCONNAME = "con_name";

    /**
     * Both names are registered as aliases, so either keyword reaches this class.
     */
    private static final String[] BOTH = { "con_name", "con_id" };
    

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return BOTH;
	}
	
	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
        // ScriptUtils.eatOneWord is applied to the SQL, and the upper-cased, trimmed remainder is
        // tested for a CON_NAME prefix. For "show con_name" the name path is taken; any other
        // remainder, such as CON_ID, takes the id path.
        if (ScriptUtils.eatOneWord(cmd.getSql()).trim().toUpperCase().startsWith(SHOWCONNAME.toUpperCase())) {
            return doConNameOrId(conn, ctx, cmd, false);
        } else {
            return doConNameOrId(conn, ctx, cmd, true);
        }
    }
    /* 
     * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#needsDatabase()
     */
    public boolean needsDatabase() {
        return true; 
    }

    /* 
     * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#inShowAll()
     */
    public boolean inShowAll() {
        return false; 
    }   

	private boolean doConNameOrId(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd, boolean isId){
		String message = null;
		String show = "con_name ";
		if (isId) 
			show = "con_id ";
		try{
		    String sql = null;  
		    // Cleared first so that an error message from an earlier command does not survive;
		    // only the version and exception paths set it again.
		    ctx.putProperty("sqldev.last.err.message.forsqlcode", null);		 
            // The context's current connection is used here, not the conn argument.
            Connection con = ctx.getCurrentConnection();
            DBUtil dbUtil = DBUtil.getInstance(con);
            Version dbVer = DBUtil.getDbVersion(con);
		
            // For example, 19.0 passes this check, while 11.2 writes the version-too-low message
            // and stores the SP2-0614 text. The non-null message then skips the query.
            if(dbVer.compareTo(new Version("12.1"))>= 0){	    
                if(!isId)
                {		    
                    // NVL turns a null CDB_NAME into '1', so "1" means the database is not a
                    // container database. Writing the message here also makes it non-null, which
                    // skips the query below.
                    if (dbUtil.executeOracleReturnOneCol("select NVL(SYS_CONTEXT('USERENV','CDB_NAME'),'1') from dual",null).equals("1")){
                        message =  Messages.getString("SHOWCONNONCONSOLIDATED");
                        ctx.write(show + message);
                    }	
                    // substr caps the value at 30 characters.
                    sql = "SELECT substr(SYS_CONTEXT ('USERENV', 'CON_NAME'),1,30) CON_NAME from dual";
                }
                else
                {
                    sql ="SELECT substr(SYS_CONTEXT ('USERENV', 'CON_ID'),1,30) CON_ID from dual";
                }
            } else {
                message = Messages.getString("SHOWCONVERSIONTOOLOW");
                ctx.write(show + message); 
                ctx.putProperty("sqldev.last.err.message.forsqlcode", "SP2-0614: Server version too low for this feature");
            }
            // The message is still null only on the 12.1+ path, with a container database or in id
            // mode.
            if (message == null) {
                String ret = dbUtil.executeReturnOneCol(sql, new ArrayList());
                
                // A null result gets the localized no-result-set message instead of a value.
                if (ret != null) {
                    ctx.write(show + ret + "\n");
                } else {
                    ctx.write(show + Messages.getString("SHOWPARAMETERSNORESULTSET"));
                }
            }
		} catch (Exception e){
			// Failures are logged, written to the output and stored as the SQLCODE message, and
			// the command still counts as handled.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			ctx.write(show + e.getLocalizedMessage() + "\n");
			ctx.putProperty("sqldev.last.err.message.forsqlcode", e.getLocalizedMessage());
		}
		return true;
	}
}
