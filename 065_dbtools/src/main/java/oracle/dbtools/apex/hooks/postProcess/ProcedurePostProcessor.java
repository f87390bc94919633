/*
 * Runs the post-process procedure names configured on the context through ProcedureUtils after the
 * main request. It returns MODIFIED when they run without error. It returns DECLINED when none are
 * configured or execution fails, and hands the failure to the context's error handling.
 */
package oracle.dbtools.apex.hooks.postProcess;

import java.io.IOException;
import java.sql.SQLException;

import oracle.dbtools.apex.DbLimits;
import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.OWAResults;
import oracle.dbtools.apex.ProcedureUtils;
import oracle.dbtools.apex.hooks.IPostProcessor;
import oracle.dbtools.apex.hooks.IProcessor;

/**
 * A post processor that executes the post-process procedures configured on the context.
 */
public class ProcedurePostProcessor implements IPostProcessor {
	   
    @Override
    public IProcessor.STATUS postProcess(final ModApexContext ctx,
            OWAResults results) {
    		oracle.dbtools.apex.hooks.IProcessor.STATUS status = IProcessor.STATUS.DECLINED;
        String[] procedureNames = ctx.getPostProcessProcedures();
        // A null or empty list runs nothing and leaves the status DECLINED.
        if (procedureNames != null && procedureNames.length > 0) {
          try {
            ProcedureUtils.execute(procedureNames, ctx);
            status = IProcessor.STATUS.MODIFIED;
          } catch (SQLException e) {
			// SQL failures are checked for database limits before being handed to handleError;
			// status stays DECLINED.
			DbLimits.checkForDbLimitExceeded(e);
            ctx.handleError(e);
          } catch (IOException e) {
            ctx.handleError(e);
          }
        }
        return status;
    }
}
