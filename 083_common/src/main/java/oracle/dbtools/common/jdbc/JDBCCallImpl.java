package oracle.dbtools.common.jdbc;

import java.sql.PreparedStatement;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCallImpl;

/**
 * A {@link JDBCCall}: a bindable call whose results (a map of the outbound parameters and
 * generated columns) are its answer.
 */
class JDBCCallImpl extends BindableCallImpl implements JDBCCall {
	JDBCCallImpl(PreparedStatement preparedStatement, Statement stmt) {
		super(FallbackLog.log(), preparedStatement, stmt, MAPS);
	}

	private static final Maps MAPS = new Maps();
}
