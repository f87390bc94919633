/*
 * Prints the autotrace state for SHOW AUTOTRACE from two context properties: the Boolean
 * "AUTOTRACE_STATE" and the String "AUTOTRACE_TYPE". handleShow declines a connected non-Oracle
 * session and otherwise calls doShowAutotrace. That method builds one output line from the state,
 * with a suffix taken from the type.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowAutotrace implements IShowCommand {
	// autotra autot autotr autotra autotrac
	
    private static final String[] SHOWAUTOTRACE =
    {
"autot",
"autotr",
"autotra",
"autotrac",
"autotrace"    };
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWAUTOTRACE;
	}
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
		return doShowAutotrace(conn,ctx,cmd);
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
	private boolean doShowAutotrace(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd){
		// An unset state counts as off, so the type is never looked at in that case.
		Boolean autotraceIsOn = (Boolean)ctx.getProperty("AUTOTRACE_STATE");
		if (autotraceIsOn==null || autotraceIsOn.equals(Boolean.FALSE)){
			ctx.write("autotrace OFF\n");
		} else {
			String traceOnWithOutput = "autotrace ON";
			
			// The comparisons are case-sensitive. EXPLAIN adds " EXPLAIN", ALL adds " EXPLAIN
			// STATISTICS", and STATISTICS adds " STATISTICS"; a null or other type leaves plain
			// "autotrace ON". For example, state TRUE with type ALL writes "autotrace ON EXPLAIN
			// STATISTICS".
			String tracetype = (String)ctx.getProperty("AUTOTRACE_TYPE");
			if (tracetype != null) {
				if (tracetype.equals("EXPLAIN"))
					traceOnWithOutput += " EXPLAIN";
				else if (tracetype.equals("ALL"))
					traceOnWithOutput += " EXPLAIN STATISTICS";
				else if (tracetype.equals("STATISTICS"))
					traceOnWithOutput += " STATISTICS";
			}
			ctx.write(traceOnWithOutput+"\n");
	        
		}
		return true;
	}
	
}
