/*
 * Runs the pre-process procedure names configured on the context through ProcedureUtils before the
 * main request. It returns MODIFIED when they run without error. It returns DECLINED when none are
 * configured or when a SQL or IO error is passed to the context's error handler.
 */
package oracle.dbtools.apex.hooks.preProcessor;

import java.io.IOException;
import java.sql.SQLException;

import oracle.dbtools.apex.DbLimits;
import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.ProcedureUtils;
import oracle.dbtools.apex.hooks.IPreProcessor;
import oracle.dbtools.apex.hooks.IProcessor;

/**
 * A pre-processor that executes the pre-process procedures configured on the context.
 */
public class ProcedurePreProcessor implements IPreProcessor {

    @Override
    public IProcessor.STATUS preProcess(final ModApexContext ctx) {
        oracle.dbtools.apex.hooks.IProcessor.STATUS status = IProcessor.STATUS.DECLINED;
        String[] procedureNames = ctx.getPreProcessProcedures();
        // A null or zero-length list skips execution and keeps DECLINED.
        if (procedureNames != null && procedureNames.length != 0) {
          try {
            ProcedureUtils.execute(procedureNames, ctx);
            status = IProcessor.STATUS.MODIFIED;
          } catch (SQLException e) {
			// The database-limit check runs before handleError; IO errors skip that check.
			DbLimits.checkForDbLimitExceeded(e);
            ctx.handleError(e);
          } catch (IOException e) {
            ctx.handleError(e);
          }
        }
        return status;
    }
    
}
