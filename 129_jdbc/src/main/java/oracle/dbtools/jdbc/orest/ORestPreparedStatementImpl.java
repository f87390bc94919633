/*
 * Passes an Oracle prepared statement up as a plain OracleStatement to the base implementation,
 * then calls LogUtil.log.
 */
package oracle.dbtools.jdbc.orest;

import oracle.dbtools.jdbc.util.LogUtil;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleStatement;

public class ORestPreparedStatementImpl extends ORestStatementImpl {

    public ORestPreparedStatementImpl(OraclePreparedStatement oRStatement) {
        super((OracleStatement) oRStatement);
    	LogUtil.log();
    }

}
