/*
 * Runs the MCP tool SQL, all of it looked up by key in McpToolsQueries.xml on the classpath and
 * resolved for the given connection. Metadata reads either take one column through DBUtil or run a
 * SQLcl script whose output format is set first (JSON through a set command, CSV through the
 * context property) and return the captured text. Audit-table creation and the session and log
 * calls execute callable statements with named binds, and McpUtils.mcpLogs chains these in order.
 */
package oracle.dbtools.extension.mcp.utils;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.runner.SqlClCommandsRunner;
import oracle.jdbc.OracleCallableStatement;

public class QueryUtils {
	/**
	 * Built lazily by getXMLQueries; reads go through that synchronized method, so only one
	 * instance is created.
	 */
	static QueryXMLSupport s_xml = null;
	
	public static synchronized QueryXMLSupport getXMLQueries() {
		if (s_xml==null){
			s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(),"oracle/dbtools/extension/mcp/command/xml/McpToolsQueries.xml"));
		}
		return s_xml;
	}

	public static String getOpenMode(Connection conn) {
		return DBUtil.getInstance(conn).executeReturnOneCol(getXMLQueries().getQuery("mcp.open.mode", conn).getSql());
	}

	/**
	 * Uses the global current script context rather than one passed in; the leading set command
	 * makes the query output JSON text, as getNlsParams does too.
	 */
	public static String getCharacterSet(Connection conn) {
		SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
				.context(ScriptRunnerContext.getCurrentContext())
				.connection(conn).build();
		return sqlcl.run("set sqlformat json\n" + getXMLQueries().getQuery("mcp.character.set", conn).getSql() + "\n");
	}

	public static String getNlsParams(Connection conn) {
		SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
				.context(ScriptRunnerContext.getCurrentContext())
				.connection(conn).build();
		return sqlcl.run("set sqlformat json\n" + getXMLQueries().getQuery("mcp.nls.params", conn).getSql() + "\n");
	}

	/**
	 * A privilege failure becomes AuditTableException with a warning message; any other SQL error
	 * is rethrown wrapped in a new SQLException.
	 */
	public static void createDbtoolsMcpLogTable(Connection conn) throws SQLException, AuditTableException {
		try {
			String p_stmt = getXMLQueries().getQuery("dbtools.mcp.log.table", conn).getSql();
			try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
				l_stmt.execute();
			}
		} catch (SQLException e) {
			// ORA-01031: insufficient privileges
			if (e.getErrorCode() == 1031) {
				throw new AuditTableException("Warning: Failed to create the auditing table DBTOOLS$MCP_LOG");
			}
			else {
				throw new SQLException(e);
			}
		}
	}

	public static void insertIntoDbtoolsMcpLog(Connection conn,
											   String mcp_client,
											   String model,
											   McpUtils.McpCapabilities end_point_type,
											   String end_point_name,
											   String log_message) throws SQLException {
		String p_stmt = getXMLQueries().getQuery("insert.dbtools.mcp.log", conn).getSql();
		try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
			// Bind names must match the named parameters in the insert.dbtools.mcp.log statement;
			// the endpoint type is stored as its display name, so TOOL is stored as "tool".
			l_stmt.setString("mcp_client", mcp_client);
			l_stmt.setString("model", model);
			l_stmt.setString("end_point_type", end_point_type.displayName());
			l_stmt.setString("end_point_name", end_point_name);
			l_stmt.setString("log_message", log_message);

			l_stmt.execute();
		}
	}

	public static void insertSessionInfo(Connection conn,
										 String action_name,
										 String model) throws SQLException {
		String p_stmt = getXMLQueries().getQuery("session.info.track", conn).getSql();
		try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
			// The model goes into module_name and the caller's name into action_name; mcpLogs
			// passes the tool name as that action.
			l_stmt.setString("module_name", model);
			l_stmt.setString("action_name", action_name);

			l_stmt.execute();
		}
	}

	public static void insertClientInfo(Connection conn,
										String client_infor) throws SQLException {
		String p_stmt = getXMLQueries().getQuery("session.client.info", conn).getSql();
		try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
			l_stmt.setString("client_info", client_infor);

			l_stmt.execute();
		}
	}

	public static String getSchemaObjectsFull(ScriptRunnerContext ctx) {
		SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
				.context(ctx).connection(ctx.getCurrentConnection()).build();
		Query query = getXMLQueries().getQuery("mcp.schema.objects.full2", ctx.getCurrentConnection());
		// Returns null when the XML has no query under this key.
		if (null == query) {
			return null;
		}
		// Sets CSV output on the shared context before running; this method does not restore the
		// previous format afterwards.
		ctx.putProperty("sql.format", "csv");
		return sqlcl.run(query.getSql() + "\n");
	}

	/**
	 * Same flow as getSchemaObjectsFull with the optimized DDL query: null if the key is missing,
	 * otherwise the CSV text.
	 */
	public static String getOptimizedDdl(ScriptRunnerContext ctx) {
		SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
				.context(ctx).connection(ctx.getCurrentConnection()).build();
		Query query = getXMLQueries().getQuery("mcp.optimized.ddl.format", ctx.getCurrentConnection());
		if (null == query) {
			return null;
		}
		ctx.putProperty("sql.format", "csv");
		return sqlcl.run(query.getSql() + "\n");
	}
}
