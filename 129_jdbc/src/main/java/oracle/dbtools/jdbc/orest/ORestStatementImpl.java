/*
 * Holds a final reference to the OracleStatement it serves; only the public constructor, which
 * calls LogUtil.log and then stores the statement, can be used from outside.
 */
package oracle.dbtools.jdbc.orest;

import oracle.dbtools.jdbc.util.LogUtil;
import oracle.jdbc.OracleStatement;

public class ORestStatementImpl {

    protected final OracleStatement oRStatement;

	private ORestStatementImpl() {
		super();
        oRStatement = null;
	}

    public ORestStatementImpl(OracleStatement oRStatement) {
    	LogUtil.log();
        this.oRStatement = oRStatement;
	}
}
