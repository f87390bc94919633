/*
 * Wraps an Oracle callable statement by upcasting it to a prepared statement for the parent
 * implementation, then calls LogUtil.log.
 */
package oracle.dbtools.jdbc.orest;

import oracle.dbtools.jdbc.util.LogUtil;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;

public class ORestCallableStatementImpl extends ORestPreparedStatementImpl {

    public ORestCallableStatementImpl(OracleCallableStatement oRStatement) {
        super((OraclePreparedStatement)oRStatement);
    	LogUtil.log();
    }

}
