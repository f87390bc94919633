package oracle.dbtools.migration.copy;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Runs a BRIDGE command. beginEvent must come first, because the other handlers read _bridgeParser
 * without a null check.
 */
public class BridgeCmd extends CommandListener {

    BridgeParser _bridgeParser = null;
    boolean statusOK = true;

	
	public BridgeCmd() {
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
	{
	    String sql = cmd.getModifiedSQL();
	    _bridgeParser = new BridgeParser(sql);
	    for (BridgeTableDef bdb : _bridgeParser.getTableDefs())
	    {
	        bdb.setDefaultConn(conn);
	        bdb.setScriptRunnerContext(ctx);
	        // Stops at the first failed definition. Later ones never run, and handleEvent then
	        // skips the trailing query.
	        statusOK = bdb.execute();
	        if (statusOK == false)
	            break;
	    }
	    // With no trailing query, the command is given a placeholder statement to run.
	    if (_bridgeParser.getQuery() == null)
	        cmd.setSql("SELECT 1 FROM DUAL");
        
	}
	
	private String JDBCToOracle(String s)
	{
	    
	    return s;
	}
	
    @Override
    public void endEvent (Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        //write summary of report and errors
        String error = "";
        int errFound=0;
        for (BridgeTableDef bdb : _bridgeParser.getTableDefs())
        {
            
            String r = bdb.getReport();
            if (r !=null && !r.equals("")) {
                ctx.write(r);
            }
            String s = bdb.getError();
            if (s !=null && !s.equals("")) {
                ctx.write(s);
                // Messages are joined with no separator.
                error += s;
                errFound = 1;
            }
        }
        if (errFound != 0 ) {
            ctx.putProperty("sqldev.error", true);       
            ctx.putProperty("sqldev.last.err.message", error);            
        }
        //cleanup non-replace tables created
        if (_bridgeParser.getQuery() != null)
        {
            // Tables are dropped only when a trailing query exists; without one, all copied tables
            // stay. Replace targets always stay.
            for(BridgeTableDef bdb : _bridgeParser.getTableDefs())
            {
                if (!bdb._isReplace)
                    bdb.drop();
            }
        }

    }

	/**
	 * 
	 *   BRIDGE TABLE_X AS (NMS.TABLE(CITY.DOC) where x=1
	 *   BRIDGE TABLE_X AS (NMS.TABLE(CITY.DOC) where x=1) AppEND select * from TABLEX
	 *   BRIDGE TABLE_X AS (NMS.TABLE(CITY.DOC) where x=1) replace select * from TABLEX
	 */
    @Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (statusOK)
        {
            //Create the real query to execute
            if (_bridgeParser.getQuery() != null)
            {
                cmd.setSql(_bridgeParser.getQuery());
                return false;   //data is populated via query
            }
            else
                return true;    //no query, fetch from command
        }
        else
           return true;

	}

}
