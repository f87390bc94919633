/*
 * Reports the SHOW APPINFO state: an ON/OFF label and the current module name. handleShow turns
 * away a live non-Oracle connection by returning false, and otherwise hands off to doShowAppicmd.
 * That method reads the boolean "script.runner.appinfo" property, chooses a starting module value,
 * and writes the formatted APPINFO message. The module value may be replaced by newValue, which
 * locks the context's current connection, calls DBMS_APPLICATION_INFO.READ_MODULE, and then
 * releases the statement and the lock. Any exception in doShowAppicmd is written to the output,
 * and the command still counts as handled.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPLUS;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.jdbc.OracleConnection;

public class ShowAppicmd implements IShowCommand {
	
    /**
     * Each prefix from "appi" up to "appinfo" selects this command.
     */
    private static final String[] SHOWAPPICMD =
    {
"appi",
"appin",
"appinf",
"appinfo"    };
	
	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWAPPICMD;
	}
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A null current connection gets through; only a connected non-Oracle session makes this
        // return false.
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
		return doShowAppicmd(conn,ctx,cmd);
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
	private boolean doShowAppicmd(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd){
		try {
	        String module="";
	        String moduleValue;
	        
            // Unboxing needs the property to be set; if it is null, the resulting
            // NullPointerException is caught below and its message is written.
            boolean appinfo =  (Boolean)ctx.getProperty("script.runner.appinfo");
            String off="OFF";
	        // With appinfo off, the module starts as SQLPLUS.PRODUCT_NAME and is looked up only
	        // when conn is non-null; with it on, the lookup starts from "" so a failed lookup
	        // shows an empty module.
	        if (!appinfo) {
                moduleValue = SQLPLUS.PRODUCT_NAME;
                if (conn != null) {
                    moduleValue = newValue(ctx, moduleValue);
                }
	        }
	        else {
                moduleValue = newValue(ctx, module);
            }
            // Only a value equal to Boolean true switches the label to ON; every other value
            // leaves OFF.
            if (ctx.getProperty("script.runner.appinfo")!=null && (Boolean.valueOf((ctx.getProperty("script.runner.appinfo").equals(new Boolean(true)))))) {
                off="ON";
            } 
            // The APPINFO pattern receives the ON/OFF label as argument 0 and the module as
            // argument 1.
            ctx.write(MessageFormat.format(Messages.getString("APPINFO"),off,moduleValue)+"\n");
		} catch (Exception e) {
			ctx.write(e.getLocalizedMessage());
		}
		return true;
	}
	
    // reads the current module name via DBMS_APPLICATION_INFO, falling back to the given value
    private String newValue(ScriptRunnerContext ctx, String moduleValue) throws SQLException {
        // The test is on the context's current connection rather than the conn argument; a
        // non-Oracle or null connection returns the fallback unchanged.
        if (ctx.getCurrentConnection() instanceof OracleConnection) {
            boolean locked = false;
            CallableStatement readModuleStmt = null;
            try {
                // If the resolver refuses the lock, no call runs and the fallback is returned;
                // locked records success so the finally block only unlocks what it locked.
                if (locked = DBUtil.getConnectionResolver().lock(ctx.getCurrentConnection())) {
                    readModuleStmt = ctx.getCurrentConnection().prepareCall("BEGIN DBMS_APPLICATION_INFO.READ_MODULE(:MOD, :ACT); END;"); 
                    readModuleStmt.registerOutParameter(1, Types.VARCHAR);
                    readModuleStmt.registerOutParameter(2, Types.VARCHAR);
                    readModuleStmt.execute();
                    // The first OUT parameter, the module, replaces the fallback as it is; the
                    // action in parameter 2 is read but not used.
                    moduleValue = readModuleStmt.getString(1);

                }
            } finally {
                // Close failures are swallowed so that they cannot skip the unlock that follows.
                if (readModuleStmt != null)
                    try {
                        readModuleStmt.close();
                    } catch (Exception ignore) {
                    }
                if (locked) 
                    try{
                        DBUtil.getConnectionResolver().unlock(ctx.getCurrentConnection());
                    } catch (Exception ignore)
                    {}
            }
        }
        return moduleValue;
    }
}
