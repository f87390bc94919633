/*
 * Prints the connection details for SHOW CONNECTION. These are user@URL with the privilege, the
 * connect identifier, the database version, and the NOLOG and PRELIMAUTH flags. doShowConnection
 * works on the conn argument: it locks it through the connection resolver, reads JDBC metadata and
 * SQL*Plus variables from the context, and unlocks it in a finally block. A null connection or a
 * refused lock produces no output, and any exception adds a single "Unable to gather information"
 * line.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowConnection implements IShowCommand,IShowPrefixNameNewline{
	// show connection
    private static final String[] SHOWCONNECTION =  { "connection" };

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWCONNECTION;
	}
	
	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A null connection gets past this gate, and doShowConnection then prints nothing.
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
        return doShowConnection(conn, ctx, cmd);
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

    /**
     * This method is public, so it can be called without going through handleShow or the Oracle
     * check.
     */
    public boolean doShowConnection(Connection conn, ScriptRunnerContext ctx,ISQLCommand cmd){
        // The buffer only ever collects the failure text; it is written unconditionally at the end
        // and is empty on success.
        StringBuffer sb = new StringBuffer();
        try{
            if (conn!=null && DBUtil.getConnectionResolver().lock(conn)) {
                try {
                    DatabaseMetaData mdata = conn.getMetaData();
                    String url = mdata.getURL();
                    String username = mdata.getUserName();
                    // The privilege and the connect identifier come from the context's SQL*Plus
                    // variables, not from the JDBC metadata.
                    String privilege = ctx.getPrivilege(ScriptRunnerContext.SqlplusVariable._PRIVILEGE.toString());
                    String conIdent = ctx.getConnectionID(ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString());
                    String version = mdata.getDatabaseProductVersion();

                    //connection: <username>@<url> <privilege>
                    ctx.write("CONNECTION:\n " + username + "@" + url + " " + privilege + "\n"); //NON-NLS-1
                    if (conIdent != null && !conIdent.equals(""))
                    ctx.write("CONNECTION_IDENTIFIER:\n " + conIdent + "\n"); //NON-NLS-1
                    // The version is shown only when it is non-empty and preliminary
                    // authentication is not set to TRUE.
                    if (version != null && !version.equals("") && (ctx.getProperty("script.runner.PRELIM_AUTH") == null ||
                    !Boolean.valueOf((ctx.getProperty("script.runner.PRELIM_AUTH").equals(Boolean.TRUE)))) ) //NON-NLS-1 //NON-NLS-2
                    {
                        // Each embedded newline becomes a newline plus a space, so every line of a
                        // multi-line version keeps the one-space indent.
                        ctx.write("CONNECTION_DB_VERSION:\n " + version.replace("\n", "\n ") + "\n");  //NON-NLS-1
                    }

                    Boolean nologPar = (Boolean)ctx.getProperty("script.runner.sqlplus.nolog");
                    String nolog = "false";
                    if (nologPar != null && nologPar.equals(Boolean.TRUE)) {
                        nolog = "true";
                    }
                    // No newline is added here; the PRELIMAUTH write starts with "\n" to close
                    // this line.
                    ctx.write("NOLOG:\n " + nolog);

                    Boolean preAuth = (Boolean)ctx.getProperty("script.runner.PRELIM_AUTH");
                    String prelim = "false";
                    if (preAuth != null && preAuth.equals(Boolean.TRUE)) {
                        prelim = "true";
                    }
                    ctx.write("\nPRELIMAUTH:\n " + prelim + "\n"); //NON-NLS-1

                } finally {
                    // Unlocking in finally releases the lock even when a metadata call throws; the
                    // outer catch then adds the failure line.
                    DBUtil.getConnectionResolver().unlock(conn);
                }
            }       
        }catch(Exception exc){
            sb.append("\nUnable to gather information\n"); //NON-NLS-1
        }
        ctx.write(sb.toString());
        return true;
    }
}
