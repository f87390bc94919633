/*
 * Runs a list of PL/SQL calls in order on the context's connection, each wrapped in its own
 * anonymous block. A null array does nothing; the first failing call marks the request as failed,
 * is logged and rethrows, so later entries are skipped.
 */
package oracle.dbtools.apex;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.jdbc.OracleCallableStatement;

public class ProcedureUtils {

    /**
     * The entry is substituted as-is at %s, so "my_proc" yields a block whose body is "my_proc;".
     */
    private static final String CALL_PROCEDURE =
          "declare \n" +
          "begin \n" +
          "  %s;\n" +
          "end;";

    public static void execute(String[] procedures, ModApexContext ctx) throws SQLException, IOException{

        if (procedures == null) return;
        String sql = null;
        for(String procedureName : procedures){

          sql = String.format(CALL_PROCEDURE, procedureName);

          if (ctx.isDebug()){
            ctx.debug( "\n ProcedureUtils.execute(): \n" +  sql);
          }
          OracleCallableStatement stmt = null;
          try {

            // Each entry gets its own statement, closed in the finally block before the next entry
            // runs.
            stmt = (OracleCallableStatement)ctx.getConnection().prepareCall(sql);
            stmt.execute();

         } catch (IOException e) {
             String errMsg = "Executing procedure failed for " + procedureName + "\n";
             ctx.getRequest().setError(true, errMsg, new Date());
             LOG.severe(errMsg);
             throw e;
          } catch (SQLException e) {
            // Checked before the request is marked failed and the exception is rethrown.
            DbLimits.checkForDbLimitExceeded(e);
            String errMsg = "Executing procedure failed for " + procedureName + "\n";
            ctx.getRequest().setError(true, errMsg, new Date());
             LOG.severe(errMsg);
             throw e;
          } finally {
              Closeables.close(stmt);        	  
          }
        }
    }

	private final static Log LOG = Log.get(ProcedureUtils.class);
}
