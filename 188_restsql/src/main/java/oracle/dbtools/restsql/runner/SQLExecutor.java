package oracle.dbtools.restsql.runner;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.ResponseFormat;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.restsql.input.ScriptSplitter;
import oracle.dbtools.restsql.response.SQLResponseWriter;

/**
 * Runs a script's statements in order on the request's connection, giving each one's outcome to
 * the response writer: a query its rows, another statement the count of rows it changed, a batch
 * its counts, a failed statement its error (the script goes on, but for a JDBC driver's request,
 * which ends there). The work is committed at the end when the connection does not commit itself.
 */
public class SQLExecutor {
	public SQLExecutor(final SQLDependencies deps) {
		this.deps = deps;
	}

	public void executeScript(final Script script, final SQLResponseWriter writer, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		final Connection conn = deps.connection;
		final long maximum = deps.maximumRows();
		final long limit = script.getLimit() < 0 ? maximum : Math.min(script.getLimit(), maximum);
		writer.start();
		int id = 0;
		run: for (final SQLProcess process : script) {
			for (final SQLRequest statement : process) {
				id++;
				final String type = statement.isBatch() ? "dml" : ScriptSplitter.type(statement.getSQLs().get(0));
				writer.statement(id, type, statement);
				// a single statement is prepared, so that the connection may read it as it reads
				// its other statements (the program's own database rewrites dual, varchar2, ...)
				try (Statement stmt = statement.isBatch() ? conn.createStatement()
						: conn.prepareStatement(statement.getSQLs().get(0))) {
					if (statement.isBatch()) {
						for (final String sql : statement.getSQLs()) {
							stmt.addBatch(sql);
						}
						writer.result(stmt.executeBatch());
					} else if (statement.isBindsBatch()) { // the statement run once a row of values
						for (final Map<Object, Object> row : statement.getBinds()) {
							bind((PreparedStatement) stmt, row);
							((PreparedStatement) stmt).addBatch();
						}
						writer.result(stmt.executeBatch());
					} else if (bind((PreparedStatement) stmt, statement.getBinds().isEmpty() ? Map.of() : statement.getBinds().get(0)).execute()) {
						try (ResultSet rs = stmt.getResultSet()) {
							writer.resultSet(rs, script.getOffset(), limit);
						}
						writer.result(0);
					} else {
						writer.result(Math.max(0, stmt.getUpdateCount()));
					}
					writer.endStatement();
				} catch (final SQLException e) {
					writer.error(e, statement);
					writer.endStatement();
					if (ResponseFormat.JDBC == script.getResponseFormat()) {
						break run;
					}
				}
			}
		}
		try {
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (final SQLException e) {
			deps.log.warning(e);
		}
		writer.end();
	}

	/** Sets the parameters of the statement: by index, or by name through the Oracle statement. */
	private static PreparedStatement bind(final PreparedStatement stmt, final Map<Object, Object> values) throws SQLException {
		for (final Map.Entry<Object, Object> value : values.entrySet()) {
			if (value.getKey() instanceof Integer) {
				stmt.setObject((Integer) value.getKey(), value.getValue());
			} else {
				stmt.unwrap(oracle.jdbc.OraclePreparedStatement.class).setObjectAtName((String) value.getKey(), value.getValue());
			}
		}
		return stmt;
	}

	private final SQLDependencies deps;
}
