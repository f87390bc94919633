package oracle.dbtools.common.stmt.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.inject.Inject;

import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.stmt.StatementFilters;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * {@link JDBCStatements} service provider.
 * 
 */
@Provides
public class JDBCStatementsProvider implements JDBCStatements { // NOSONAR

	/**
	 * Inject required preferences for connection handling.
	 * 
	 * @param log
	 * @param filters
	 */
	@Inject
	JDBCStatementsProvider(Log log, StatementFilters filters,
			Configuration conf, Maps maps) {
		this.log = log;
		this.filters = filters;
		// Defaults to 900 seconds when not configured; the value is converted from its string form
		// to an Integer.
		statementTimeout = PrimitiveTypes.valueOf(
				conf.get("jdbc.statementTimeout", "900"), Integer.class);
		this.maps = maps;
	}

	/** Statement filters. */
	private final StatementFilters filters;

	/** Log. */
	private final transient Log log;

	/**
	 * Map utilities.
	 */
	private final Maps maps;

	/**
	 * jdbc query timeout in seconds. Negative values leave the timeout unset.
	 */
	private final int statementTimeout;

	@Override
	public JDBCBatchStatements batchStatements(CharSequence text) {
		// Each call uses a new builder, so batches created from different texts share no state.
		return new JDBCBatchStatementsImpl.Builder().append(text).build();
	}

	@Override
	public BindableCall call(Connection conn, Statement stmt)
			throws SQLException {
		PreparedStatement cStmt = prepareStatement(conn, stmt);
		return new BindableCallImpl(log, cStmt, stmt, maps);
	}

	@Override
	public BindableQuery query(Connection conn, Statement stmt)
			throws SQLException {
		PreparedStatement pStmt = prepareStatement(conn, stmt);
		return new BindableQueryImpl(pStmt, stmt);
	}

	@Override
	public QueryStatement query(PreparedStatement stmt) {
		return new QueryStatementAdapter(stmt);
	}

	/**
	 * Filter statement using filters.
	 * 
	 * @param stmt
	 *            to filter
	 * @return filtered statement
	 */
	private Statement filter(Statement stmt) {
		return filters.filter(stmt);
	}

	/**
	 * Prepare JDBC statement, returning generated columns when requested.
	 * 
	 * @param conn
	 *            connection to use
	 * @param sql
	 *            statement
	 * @param generatedColumns
	 *            columns
	 * @return prepared statement for execution returning fix, generated columns.
	 * @throws SQLException
	 *             in case of JDBC issues
	 */
	private PreparedStatement prepareCall(Connection conn, String sql,
			String... generatedColumns) throws SQLException {
		PreparedStatement stmt = null;
		// Without generated columns a callable statement is prepared, which call() relies on for
		// outbound parameters.
		if (NullOrEmpty.nullOrEmpty(generatedColumns)) {
			stmt = conn.prepareCall(sql);
		} else {
			// With generated columns a plain prepared statement is returned, so outbound
			// parameters cannot be registered on it.
			stmt = conn.prepareStatement(sql, generatedColumns);
		}
 
		// 0 is passed on and means no limit in JDBC; only negative values skip the call.
		if (statementTimeout >= 0) {
			stmt.setQueryTimeout(statementTimeout);
		}
		return stmt;
	}

	/**
	 * Prepare statement for binding.
	 * 
	 * @param conn
	 *            database connection
	 * @param stmt
	 *            statement to prepare
	 * @return prepared statement
	 * @throws SQLException
	 *             SQL exception
	 */
	private PreparedStatement prepareStatement(Connection conn, Statement stmt)
			throws SQLException {
		// Filters are applied before encoding, while generated columns are read from the
		// unfiltered statement.
		String sql = StatementBuilder.encode(filter(stmt));
		int size = Iterables.size(stmt.generatedColumns());
		// The array is sized from a first pass over generatedColumns, so that iterable must yield
		// the same elements on the second pass.
		String[] generatedColumns = new String[size];
		int i = 0;
		for (String generatedColumn : stmt.generatedColumns()) {
			generatedColumns[i] = generatedColumn;
			i++;
		}
		PreparedStatement cStmt = prepareCall(conn, sql, generatedColumns);
		return cStmt;
	}
}
