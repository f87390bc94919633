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

/**
 * A collection of db utility functions
 */
public class QueryUtils {

    public static String _version = "";
    static QueryXMLSupport s_xml = null;

    /**
     * Lazily loads the APEX command queries.
     *
     * @return the query support for the APEX command queries
     */
    public static synchronized QueryXMLSupport getXMLQueries() {
        if (s_xml == null) {
            // The query file is resolved through this class's loader, so it must be on the same
            // classpath as this class.
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(),
                    "oracle/dbtools/extension/apex/xml/ApexCommandQueries.xml"));
        }
        return s_xml;
    }

    public static void loadAppDetail(Connection conn, MutableCommand command, BigDecimal appId) throws SQLException, InvalidApexExportException {
        // The id is required before any database work, so a null id fails without touching the
        // connection.
        if (appId == null) throw new InvalidApexExportException();
        try (PreparedStatement stmt = conn.prepareStatement(getXMLQueries().getQuery("getAppDetails", conn).getSql())) {
        stmt.setBigDecimal(1, appId);
        try (ResultSet result = stmt.executeQuery()) {
        // Every returned row overwrites the previous values, so with several rows the last one
        // decides the workspace id, application name and alias.
        while (result.next()) {
            command.setOptionValue(ApexOptions.Symbol.WORKSPACEID, result.getBigDecimal(1));
            // A workspace name already set on the command wins; the queried name fills it only
            // when it is absent or empty.
            if (command.getOptionValue(ApexOptions.Symbol.WORKSPACENAME) == null ||
                    command.getOptionValue(ApexOptions.Symbol.WORKSPACENAME).toString().length() <= 0) {
                command.setOptionValue(ApexOptions.Symbol.WORKSPACENAME, result.getString(2));
            }
            command.setOptionValue(ApexOptions.Symbol.APPLICATIONNAME, result.getString(3));
            command.setOptionValue(ApexOptions.Symbol.ALIAS, result.getString(4));
        }
        }
        }
    }

    public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        String version = dbUtil.executeReturnOneCol(getXMLQueries().getQuery("apex.version", conn).getSql());
        // A null or empty result from the version query is taken to mean APEX is not installed,
        // not that the query failed.
        if (version == null || version.isEmpty()) {
            throw new AppNotInstalledException();
        } else {
            // Every hyphen is dropped rather than split on, so the parts on either side run
            // together in the compared version.
            String cleanversion = version.replaceAll("-", ""); 
            // Kept in the shared static field so later callers can read the last version seen;
            // each call to this method overwrites it.
            _version = cleanversion;
            Version source = new Version(cleanversion);
            // Returns true only for versions strictly above 19.2, so 19.2 itself counts as old.
            // Hyphens were removed first so a value such as "20.1-1" compares as "20.11".
            return source.compareTo(new Version("19.2")) > 0;
        }
    }

    /**
     * Gets the version of the APEX API
     * 
     * @param conn A database connection
     * @return the version of the APEX API
     */
    public static String getAPEXApiVersion(Connection conn) {
        String apiVersion = DBUtil.getInstance(conn).executeReturnOneCol(getXMLQueries().getQuery("apex.api.version", conn).getSql());
        return apiVersion;
    }

    public static BigDecimal getId(Connection conn, String report) throws SQLException {
        String query = getXMLQueries().getQuery(report, conn).getSql();
        try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(query)) {
        // The query must have its numeric result at out position 1 and no input parameters.
        stmt.registerOutParameter(1, Types.NUMERIC);
        stmt.execute();
        // The out value goes through its string form to build the BigDecimal, which keeps its
        // exact digits.
        Object out = stmt.getObject(1);
        if (out == null) {
            return null;
        }
        String result = out.toString();
        return new BigDecimal(result);
        }
    }

    /**
     * Generates an Application ID
     * 
     * @param conn A database connection
     * @return A generated Application ID
     */
    public static BigDecimal generateApplicationId(Connection conn) throws ApexQueryException, SQLException {
        String report = "apex.command.generate_application_id";
        
        BigDecimal applicationId = getId(conn, report);
        if (null  == applicationId) {
            throw new ApexQueryException(ApexMessages.getString("GENERATE_APP_ID_ERROR"));
        }
        return applicationId;
    }
    
    /**
     * Generates an offset
     * 
     * @param conn A database connection
     * @return A generated offset
     */
    public static BigDecimal generateOffset(Connection conn) throws ApexQueryException, SQLException {
        String report = "apex.command.generate_offset";
        
        BigDecimal offset = getId(conn, report);

        if (null  == offset) {
            throw new ApexQueryException(ApexMessages.getString("GENERATE_OFFSET_ERROR"));
        }
        return offset;
    }

    public static String getSchema(Connection conn) {
        String schema = DBUtil.getInstance(conn).executeReturnOneCol(getXMLQueries().getQuery("apex.command.get_schema", conn).getSql());
        return schema;
    }

    /**
     * Gets a single workspace ID for the current connection
     * 
     * @param conn A database connection
     * @return The workspace ID
     */
    public static BigDecimal getWorkspaceId(Connection conn) throws ApexQueryException, SQLException {
        String report = "apex.command.get_workspace_id";
        ArrayList<BigDecimal> workspaceIds = new ArrayList<BigDecimal>();
        try (PreparedStatement stmt = conn
                .prepareStatement(getXMLQueries().getQuery("apex.command.get_workspace_id", conn).getSql());
                ResultSet result = stmt.executeQuery();) {
            while (result.next()) {
                workspaceIds.add(result.getBigDecimal(1));
            }
        }

        // Exactly one row is accepted; more than one is reported as multiple workspaces and none
        // as not found, so callers never get an arbitrary pick.
        if (workspaceIds.size() > 1) {
            throw new ApexQueryException(ApexMessages.getString("MULTIPLE_WORKSPACES"));
        } else if (workspaceIds.size() == 1) {
            return workspaceIds.get(0);
        } else {
            throw new ApexQueryException(ApexMessages.getString("WORKSPACE_NOT_FOUND"));
        }
    }
    
    /**
     * Gets a single workspace name for the current connection
     * 
     * @param conn A database connection
     * @return The workspace name
     */
    public static String getWorkspaceName(Connection conn) throws ApexQueryException, SQLException {
        String report = "apex.command.get_workspace_name";
        ArrayList<String> workspaceNames = new ArrayList<String>();
        try (PreparedStatement stmt = conn
                .prepareStatement(getXMLQueries().getQuery("apex.command.get_workspace_name", conn).getSql());
                ResultSet result = stmt.executeQuery();) {
            while (result.next()) {
                workspaceNames.add(result.getString(1));
            }
        }

        // Same one-row rule as the workspace id lookup.
        if (workspaceNames.size() > 1) {
            throw new ApexQueryException(ApexMessages.getString("MULTIPLE_WORKSPACES"));
        } else if (workspaceNames.size() == 1) {
            return workspaceNames.get(0);
        } else {
            throw new ApexQueryException(ApexMessages.getString("WORKSPACE_NAME_NOT_FOUND"));
        }
    }
    
    /**
     * Gets a single workspace name for a given workspace id on the current connection
     * 
     * @param conn A database connection
     * @param workspaceId A workspace id
     * @return The workspace name
     */
    public static String getWorkspaceNameFromId(Connection conn, BigDecimal workspaceId) throws ApexQueryException, SQLException {
        String report = "apex.command.get_workspace_name_from_id";
        ArrayList<String> workspaceNames = new ArrayList<String>();
        try (PreparedStatement stmt = conn
                .prepareStatement(getXMLQueries().getQuery("apex.command.get_workspace_name_from_id", conn).getSql())) {
            stmt.setBigDecimal(1, workspaceId);
            try (ResultSet result = stmt.executeQuery();) {
                while (result.next()) {
                    workspaceNames.add(result.getString(1));
                }
            }
        }

        // Same one-row rule; the lookup is keyed by the id bound below.
        if (workspaceNames.size() > 1) {
            throw new ApexQueryException(ApexMessages.getString("MULTIPLE_WORKSPACES"));
        } else if (workspaceNames.size() == 1) {
            return workspaceNames.get(0);
        } else {
            throw new ApexQueryException(ApexMessages.getString("WORKSPACE_NAME_NOT_FOUND"));
        }
    }

    /**
     * Gets an APEX session property from an API returning a numeric
     * @param conn A database connection
     * @param queryId A query ID
     * @return The value of the property queried in the method
     * @throws SQLException 
     */
    public static BigDecimal getApexSessionNumberProperty(Connection conn, String queryId) throws SQLException {
        String query = getXMLQueries().getQuery(queryId, conn).getSql();
        try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(query)) {
            // The query must place its numeric result at out position 1; a SQL NULL comes back as
            // null.
            stmt.registerOutParameter(1, Types.NUMERIC);
            stmt.execute();
            return stmt.getBigDecimal(1);
        }
    }

    /**
     * Gets an APEX session property from any API returning a supported type
     * @param conn A database connection
     * @param plsqlGetterApi The PL/SQL getter API substituted into the query template
     * @param apiParameterDataType A parameter to signify the data type of the API parameter
     * @return The value of the property queried in the method
     * @throws SQLException 
     */
    public static Object getApexSessionProperty(Connection conn, String plsqlGetterApi, String apiParameterDataType) throws SQLException {
        String queryTemplate = getXMLQueries().getQuery("apex.command.generic_property_getter", conn).getSql();
        // The getter API text is spliced into the SQL as-is, not bound, so the template must
        // contain the placeholder literally and the API string becomes part of the executed
        // statement.
        String query = queryTemplate.replace("APEX_GETTER_API_PLACEHOLDER", plsqlGetterApi);

        try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(query)) {
            // The type name is matched case-insensitively, so "String", "NUMBER" and "boolean" all
            // select a branch; any other name fails before execution.
            switch (apiParameterDataType.toLowerCase()) {
                case "string":
                    stmt.registerOutParameter(1, Types.VARCHAR);
                    stmt.execute();
                    return stmt.getString(1);
                case "number":
                    stmt.registerOutParameter(1, Types.NUMERIC);
                    stmt.execute();
                    return stmt.getBigDecimal(1);
                case "boolean":
                    // Booleans come back as text because the call returns a VARCHAR;
                    // Boolean.valueOf gives true only for "true" in any case, so "Y" or "1" become
                    // false.
                    stmt.registerOutParameter(1, Types.VARCHAR);
                    stmt.execute();
                    String booleanValue = stmt.getString(1);
                    // A database NULL stays null instead of becoming false.
                    return (booleanValue == null ? null : Boolean.valueOf(booleanValue));
                default:
                    throw new IllegalArgumentException(
                        ApexMessages.format("UNSUPPORTED_VALUE_TYPE", apiParameterDataType));
            }
        }
    }

    /**
     * Clears the current APEX session by running the clear-all query
     * @param conn A database connection
     * @exception SQLException
     */
    public static void clearApexSession(Connection conn) throws SQLException {
        String query = getXMLQueries().getQuery("apex.command.clear_all", conn).getSql();
        try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(query)) {
            // Runs for its side effect only, with no parameters and no result read.
            stmt.execute();
        }
    }

    /**
     * Runs the query {@code report} and returns its string result, or null when it is blank
     */
    public static String getString(Connection conn, String report) throws SQLException {
        String query = getXMLQueries().getQuery(report, conn).getSql();
        try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(query)) {
            stmt.registerOutParameter(1, Types.VARCHAR);
            stmt.execute();
            String result = stmt.getString(1);
            // Any all-whitespace result, including the empty string, is returned as null, so
            // callers see one value for "no answer".
            if (result != null && (result.isBlank() || result.isEmpty())) {
                return null;
            }
            return result;
        }
    }

    /**
     * Determine if an application with {@code applicationId} exists.
     *
     * @param conn database connection
     * @param applicationId application identifier to check
     * @return {@code true} when the count returned for the id is greater than zero
     * @throws SQLException when a database error occurs while executing the query
     * @throws IllegalArgumentException when {@code applicationId} is {@code null}
     */
    public static boolean apexApplicationExists(Connection conn, BigDecimal applicationId) throws SQLException {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId must not be null");
        }

        String sql = getXMLQueries().getQuery("apex.command.get_count_of_apex_app_by_id", conn).getSql();
        try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(sql)) {
            stmt.registerOutParameter(1, Types.NUMERIC);
            // Parameter 1 is the numeric out value, so the id is bound at position 2.
            stmt.setBigDecimal(2, applicationId);
            stmt.execute();
            BigDecimal count = stmt.getBigDecimal(1);
            // A null count is treated as absent, and any count above zero as present.
            return count != null && count.compareTo(BigDecimal.ZERO) > 0;
        }
    }

    public static int querySubscriptionModeValue(Connection conn, APEXSessionProperty.APEXSubscriptionMode subscriptionMode) throws SQLException {
        String query = getXMLQueries().getQuery("apex.command.query_subscription_mode", conn).getSql();
        try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(query)) {
            stmt.registerOutParameter(1, Types.INTEGER);
            // The mode is passed by its name, and the query maps it to the integer returned in
            // parameter 1.
            stmt.setString(2, subscriptionMode.getName());
            stmt.execute();
            // getInt yields 0 when the out value is SQL NULL.
            return stmt.getInt(1);
        }
    }

    /**
     * Sets an APEX session property through the setter query {@code queryId}.
     *
     * @param conn database connection to perform query
     * @param queryId query id for the setter routine
     * @param value the value to set, as {@link String}, {@link BigDecimal} or {@link Integer}
     * @throws SQLException when a database error occurs while executing the query
     */
    public static void setApexSessionProperty(Connection conn, String queryId, Object value) throws SQLException {
        String sql = getXMLQueries().getQuery(queryId, conn).getSql();

        try (CallableStatement stmt = conn.prepareCall(sql)) {
            // Only these three Java types can be bound; others raise IllegalArgumentException and
            // the statement is never run. A null value fails in this check with a
            // NullPointerException.
            if (value instanceof String) {
                stmt.setString(1, (String) value);
            } else if (value instanceof BigDecimal) {
                stmt.setBigDecimal(1, (BigDecimal) value);
            } else if (value instanceof Integer) {
                stmt.setInt(1, (Integer) value);
            } else {
                throw new IllegalArgumentException(
                    ApexMessages.format("UNSUPPORTED_VALUE_TYPE", value.getClass().getName()));
            }
            stmt.execute();
        }
    }
    
    /**
     * Exports the application and writes the returned CLOB to {@code filePath}.
     *
     * @param conn     the open JDBC connection
     * @param appId    the application id requested
     * @param filePath the file the export is written to
     * @throws SQLException when a database error occurs while performing the action
     * @throws IOException  when an input/output error occurs while performing the
     *                      action
     */
    public static void exportApplication(Connection conn, BigDecimal appId, Path filePath)
            throws SQLException, IOException {
        String query = getXMLQueries().getQuery("apex.export.return-clob", conn).getSql();        
        try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(query)) {
            stmt.setBigDecimal(1, appId);            
            // The application id is bound at position 1 and the export comes back through position
            // 2.
            stmt.registerOutParameter(2, Types.CLOB);
            stmt.execute();
            Clob clob = stmt.getClob(2);
            
            // The CLOB is read as characters and written as UTF-8.
            try (Reader in = clob.getCharacterStream();
                    Writer os = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
                in.transferTo(os);
            }            
        }
    }
    
}
