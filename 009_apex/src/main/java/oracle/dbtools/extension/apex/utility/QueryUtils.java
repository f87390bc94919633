package oracle.dbtools.extension.apex.utility;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.core.apexlang.APEXSessionProperty;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.jdbc.OracleCallableStatement;

public class QueryUtils {
	/**
	 * This is set by newApexVersion with the hyphens removed. It is separate from
	 * ApexUtil._version.
	 */
	public static String _version="";

	static QueryXMLSupport s_xml = null;
	/**
	 * The query XML is loaded lazily once and cached. The method is synchronized so that
	 * concurrent first calls build only one instance.
	 */
	public static synchronized QueryXMLSupport getXMLQueries() {
		if (s_xml==null)
			s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(), "oracle/dbtools/extension/apex/xml/ApexCommandQueries.xml"));
		return s_xml;
	}

	/**
	 * Load application details based on ID supplied
	 * @param conn Connection
	 * @param command MutableCommand with parameters supplied from the command line
	 * @param appId BigDecimal application ID
	 * @throws SQLException
	 * @throws InvalidApexExportException
	 */
	public static void loadAppDetail(Connection conn, MutableCommand command, final BigDecimal appId) throws SQLException, InvalidApexExportException {
		 if (appId == null) {
			 throw new InvalidApexExportException();
		 }
		 // The statement and result set are in try-with-resources, so an exception closes them.
		 try (PreparedStatement stmt = conn.prepareStatement(getXMLQueries().getQuery("getAppDetails", conn).getSql())) {
         stmt.setBigDecimal(1, appId);
         try (ResultSet result = stmt.executeQuery()) {

         // Every row overwrites the previous options, so the last row wins. No row leaves the
         // command unchanged.
         while (result.next()) {
             command.setOptionValue(ApexOptions.Symbol.WORKSPACEID, result.getBigDecimal(1));
             // A workspace name given on the command line takes precedence over the one from the
             // database.
             if (( command.getOptionValue(ApexOptions.Symbol.WORKSPACENAME)!= null) && command.getOptionValue(ApexOptions.Symbol.WORKSPACENAME).toString().length()>0) {
            	 // All is well
             } else {
            	 command.setOptionValue(ApexOptions.Symbol.WORKSPACENAME, result.getString(2));
             }
             command.setOptionValue(ApexOptions.Symbol.APPLICATIONNAME, result.getString(3));
             command.setOptionValue(ApexOptions.Symbol.ALIAS, result.getString(4));
         }
         }
         }
	}
	
	/**
	 * Method to check for new versions of APEX
	 * @param conn Connection
	 * @return Boolean for new version is found
	 * @throws AppNotInstalledException
	 */
	public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String version = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql());
		if (version == null || version.isEmpty()) {
			throw new AppNotInstalledException();
		}
		String cleanversion = version.replaceAll("-","");
		_version = cleanversion;
		Version source = new Version(cleanversion);
		return source.compareTo(new Version("19.2")) > 0;
	}

	
	/**
	 * Get the APEX API Version number e.g. 21.2.
	 */
	public static String getAPEXApiVersion(final Connection conn) {
		String apiVersion = DBUtil.getInstance(conn).executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.api.version", conn).getSql());
		return apiVersion;
	}

	public static BigDecimal getId(final Connection conn, final String report) throws SQLException {
		String p_stmt = getXMLQueries().getQuery(report, conn).getSql();
		try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
		l_stmt.registerOutParameter(1, Types.NUMERIC, "RESULT");
		l_stmt.execute();
		// A SQL NULL result is returned as null so that the null checks in the callers report it.
		Object result = l_stmt.getObject(1);
		return result == null ? null : new BigDecimal(result.toString());
		}
	}

	/**
	 * Get an applicationId from APEX
	 * @param conn Connection
	 * @return the applicationId
	 * @throws ApexQueryException
	 * @throws SQLException
	 */
	public static BigDecimal generateApplicationId(final Connection conn) throws ApexQueryException, SQLException {
		final String report = "apex.command.generate_application_id";
		BigDecimal applicationId = getId(conn, report);
		if (null == applicationId) {
			throw new ApexQueryException(ApexMessages.getString("GENERATE_APP_ID_ERROR"));
		}
		return applicationId;
	}

	/**
	 * Get an offsetId from APEX
	 * @param conn Connection
	 * @return the offset
	 * @throws ApexQueryException
	 * @throws SQLException
	 */
	public static BigDecimal generateOffset(final Connection conn) throws ApexQueryException, SQLException {
		final String report = "apex.command.generate_offset";
		BigDecimal offset = getId(conn, report);
		if (null == offset) {
			throw new ApexQueryException(ApexMessages.getString("GENERATE_OFFSET_ERROR"));
		}
		return offset;
	}

	/**
	 * Get the schema
	 * @param conn Connection
	 * @return the schema
	 */
	public static String getSchema(final Connection conn) {

		String schema = DBUtil.getInstance(conn).executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.command.get_schema",conn).getSql());
		return schema;
	}

	/**
	 * Get any workspaceId
	 * @param conn Connection
	 * @return the workspaceId
	 * @throws ApexQueryException
	 * @throws SQLException
	 */
	public static BigDecimal getWorkspaceId(final Connection conn) throws ApexQueryException, SQLException {
		final String report = "apex.command.get_workspace_id";
		ArrayList<BigDecimal> workspaceIds = new ArrayList<>();
		try (
			PreparedStatement stmt = conn.prepareStatement(getXMLQueries().getQuery(report, conn).getSql());
			ResultSet result = stmt.executeQuery();
		) {
			while (result.next()) {
				workspaceIds.add(result.getBigDecimal(1));
			}
		}
		// Exactly one workspace must be visible: more than one is ambiguous, and none is an error.
		if (workspaceIds.size() > 1) {
			throw new ApexQueryException(ApexMessages.getString("MULTIPLE_WORKSPACES"));
		}
		if (workspaceIds.size() == 1) {
			return workspaceIds.get(0);
		}
		throw new ApexQueryException(ApexMessages.getString("WORKSPACE_NOT_FOUND"));
	}

	/**
	 * Get any workspace name
	 * @param conn Connection
	 * @return the workspace name
	 * @throws ApexQueryException
	 * @throws SQLException
	 */
	public static String getWorkspaceName(final Connection conn) throws ApexQueryException, SQLException {
		final String report = "apex.command.get_workspace_name";
		ArrayList<String> workspaceNames = new ArrayList<>();
		try (
				PreparedStatement stmt = conn.prepareStatement(getXMLQueries().getQuery(report, conn).getSql());
				ResultSet result = stmt.executeQuery();
		) {
			while (result.next()) {
				workspaceNames.add(result.getString(1));
			}
		}
		if (workspaceNames.size() > 1) {
			throw new ApexQueryException(ApexMessages.getString("MULTIPLE_WORKSPACES"));
		}
		if (workspaceNames.size() == 1) {
			return workspaceNames.get(0);
		}
		throw new ApexQueryException(ApexMessages.getString("WORKSPACE_NAME_NOT_FOUND"));
	}

	/**
	 * Get any workspace name by using workspace id.
	 * @param conn Connection
	 * @return the workspace name
	 * @throws ApexQueryException
	 * @throws SQLException
	 */
	public static String getWorkspaceNameFromId(final Connection conn, final BigDecimal workspaceId) throws ApexQueryException, SQLException {
		final String report = "apex.command.get_workspace_name_from_id";
		ArrayList<String> workspaceNames = new ArrayList<>();
		try (
				PreparedStatement stmt = conn.prepareStatement(getXMLQueries().getQuery(report, conn).getSql());
		) {
			stmt.setBigDecimal(1, workspaceId);
			try (
					ResultSet result = stmt.executeQuery();
			) {
				while (result.next()) {
					workspaceNames.add(result.getString(1));
				}
			}
		}
		if (workspaceNames.size() > 1) {
			throw new ApexQueryException(ApexMessages.getString("MULTIPLE_WORKSPACES"));
		}
		if (workspaceNames.size() == 1) {
			return workspaceNames.get(0);
		}
		throw new ApexQueryException(ApexMessages.getString("WORKSPACE_NAME_NOT_FOUND"));
	}

	/**
	 * Gets a number property from APEX session.
	 * 
	 * @param conn    The database connection.
	 * @param queryId The ID of the query to execute.
	 * @return The BigDecimal result from the query.
	 * @throws SQLException If a database access error occurs.
	 */
	public static BigDecimal getApexSessionNumberProperty(final Connection conn, final String queryId) throws SQLException {
		String p_stmt = getXMLQueries().getQuery(queryId, conn).getSql();
		try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
			l_stmt.registerOutParameter(1, Types.NUMERIC, "RESULT");
			l_stmt.execute();
			return l_stmt.getBigDecimal(1);
		}
	}

	/**
	 * Retrieves a property from the APEX session using a generic PL/SQL API.
	 * This method supports both null and non-null return values.
	 *
	 * @param conn The database connection.
	 * @param plsqlGetterApi The name of the APEX session PL/SQL getter to call (e.g., "APEX_SESSION.GET_HOME_URL").
	 * @param apiParameterDataType The Java data type of the getter PL/SQL function return value.
	 * Expected values: "string", "boolean", or "number".
	 * @return The property value as an Object (String, BigDecimal or Boolean), or null if no value is found.
	 * @throws SQLException If a database access error occurs.
	 */
	public static Object getApexSessionProperty(final Connection conn, final String plsqlGetterApi, final String apiParameterDataType) throws SQLException {
		String p_stmt = getXMLQueries().getQuery("apex.command.generic_property_getter", conn).getSql();
		// The getter name is pasted into the SQL text instead of being bound, so it must be a
		// fixed API name and not user input.
		p_stmt = p_stmt.replace("APEX_GETTER_API_PLACEHOLDER", plsqlGetterApi);

		try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
			// The type name is matched case-insensitively. A null type throws
			// NullPointerException.
			switch (apiParameterDataType.toLowerCase()) {
				case "string":
					l_stmt.registerOutParameter(1, Types.VARCHAR, "RESULT");
					l_stmt.execute();
					return l_stmt.getString(1);
				case "number":
					l_stmt.registerOutParameter(1, Types.NUMERIC, "RESULT");
					l_stmt.execute();
					return l_stmt.getBigDecimal(1);
				case "boolean":
					// Booleans are read as text. Only "true", ignoring case, maps to TRUE; any
					// other text maps to FALSE.
					l_stmt.registerOutParameter(1, Types.VARCHAR, "RESULT");
					l_stmt.execute();
					String booleanValue = l_stmt.getString(1);
					return (booleanValue == null) ? null : Boolean.valueOf(booleanValue);
				default:
					throw new IllegalArgumentException(ApexMessages.format("UNSUPPORTED_VALUE_TYPE", apiParameterDataType));
			}
		}
	}

	/**
	 * Clears all APEX session information.
	 * @param conn The database connection.
	 * @throws SQLException If a database access error occurs.
	 */
	public static void clearApexSession(final Connection conn) throws SQLException {
		String p_stmt = getXMLQueries().getQuery("apex.command.clear_all", conn).getSql();
		try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
			l_stmt.execute();
		}
	}

	/**
	 * Get a string value from a supplied report name
	 *
	 * @param conn Connection
	 * @param report String report name
	 * @return String result of the query or null
	 */
	public static String getString(Connection conn, final String report) throws SQLException {
		String p_stmt = getXMLQueries().getQuery(report, conn).getSql();
		try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
			l_stmt.registerOutParameter(1, Types.VARCHAR, "RESULT");
			l_stmt.execute();
			String result = l_stmt.getString(1);
			// Empty and all-whitespace results are both reported as null; isBlank already covers
			// the empty case.
			if (result != null && (result.isBlank() || result.isEmpty())) {
				return null;
			}
			return result;
		}
	}

	/**
	 * Checks if an APEX application with the given ID exists.
	 *
	 * @param conn         The database connection.
	 * @param applicationId The ID of the APEX application to check.
	 * @return true if the application exists, false otherwise.
	 * @throws SQLException If a database access error occurs.
	 */
	public static boolean apexApplicationExists(final Connection conn, final BigDecimal applicationId) throws SQLException {
		if (applicationId == null) {
			throw new IllegalArgumentException("applicationId must not be null");
		}

		String sql = getXMLQueries().getQuery("apex.command.get_count_of_apex_app_by_id", conn).getSql();
		try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(sql)) {
			stmt.registerOutParameter(1, Types.NUMERIC, "RESULT");
			stmt.setBigDecimal(2, applicationId);
			stmt.execute();
			BigDecimal count = stmt.getBigDecimal(1);
			// A null count is treated as the application not existing.
			return count != null && count.compareTo(BigDecimal.ZERO) > 0;
		}
	}

	/**
	 * Queries the subscription mode value for an APEX application based on the provided enum.
	 * @param conn             The database connection.
	 * @param subscriptionMode The APEXSubscriptionMode enum value.
	 * @return The integer value of the subscription mode, or 0 if the result is SQL NULL.
	 * @throws SQLException if a database access error occurs.
	 */
	public static int querySubscriptionModeValue(final Connection conn, final APEXSessionProperty.APEXSubscriptionMode subscriptionMode) throws SQLException {
		final String p_stmt = getXMLQueries().getQuery("apex.command.query_subscription_mode", conn).getSql();
		try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
			l_stmt.registerOutParameter(1, Types.INTEGER);
			l_stmt.setString(2, subscriptionMode.getName());
			l_stmt.execute();
			// getInt returns 0 for SQL NULL, so a null value and a real 0 cannot be told apart.
			return l_stmt.getInt(1);
		}
	}

	/**
	 * Sets a property in the APEX session.
	 *
	 * @param conn The database connection.
	 * @param queryId The ID of the query to execute.
	 * @param value The value to set for the property.
	 * @throws SQLException If a database access error occurs.
	 */
	public static void setApexSessionProperty(final Connection conn, final String queryId, final Object value) throws SQLException {
		String p_stmt = getXMLQueries().getQuery(queryId, conn).getSql();
		try (CallableStatement l_stmt = conn.prepareCall(p_stmt)) {
			if (value instanceof String) {
				l_stmt.setString(1, (String) value);
			} else if (value instanceof BigDecimal) {
				l_stmt.setBigDecimal(1, (BigDecimal) value);
			} else if (value instanceof Integer) {
				l_stmt.setInt(1, (Integer) value);
			} else {
				// A null value reaches this branch and throws NullPointerException from getClass.
				throw new IllegalArgumentException(ApexMessages.format("UNSUPPORTED_VALUE_TYPE", value.getClass().getName()));
			}
			l_stmt.execute();
		}
	}

	public static void exportApplication(final Connection conn, final BigDecimal appId, final Path filePath) throws SQLException, IOException {
		final String p_stmt = getXMLQueries().getQuery("apex.export.return-clob", conn).getSql();

		try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
			stmt.setBigDecimal(1, appId);
			stmt.registerOutParameter(2, Types.CLOB);

			stmt.execute();

			Clob clob = stmt.getClob(2);
			// The CLOB is read as characters and written as UTF-8. An existing file at filePath
			// is truncated.
			try (Reader in = clob.getCharacterStream(); Writer os = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
				in.transferTo(os);
			}
		}
	}
}
