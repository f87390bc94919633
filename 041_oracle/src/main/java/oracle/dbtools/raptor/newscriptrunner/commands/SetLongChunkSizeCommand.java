/*
 * Stores the third space-separated word of a SET LONGCHUNKSIZE command as an Integer under
 * script.runner.setlongchunksize. handleEvent returns false on every path.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetLongChunkSizeCommand extends CommandListener {

	@Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt) {
	      String sql = stmt.getSQLOrig();
	      String strarr[] = sql.split(" ");
	      try {
	    	  // Other word counts, such as a missing value, are ignored with no message. The value
	    	  // is trimmed before parsing.
	    	  if (strarr.length == 3) {
	    		  ctx.putProperty("script.runner.setlongchunksize", new Integer(strarr[2].trim()));
	    	  }
	      }
	      catch (NumberFormatException nfe) {
	          // A non-numeric value such as "abc" keeps the old setting.
	          ctx.write("SP2-0268: longchunksize option not a valid number\n");
	      }
            return false;
    }
	
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand stmt) {
	}
	
	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand stmt) {
	}
	
}
