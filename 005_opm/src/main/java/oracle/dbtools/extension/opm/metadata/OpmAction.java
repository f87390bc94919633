/*
 * Records OPM commands (search, list, install) as rows of the DBTOOLS$OPM_ACTION table, with one
 * object per row. No SQL is written inline: every statement, including the table DDL and the
 * existence check, is looked up by key in OPMCommandQueries.xml through getSql for the given
 * connection. Callers use createOrReplace so the table exists, fill the fields through setters,
 * then call insert or update. fromResultSet turns a query row back into an object. The bind
 * methods fill positional placeholders, so their order has to match the SQL stored under each key.
 */
package oracle.dbtools.extension.opm.metadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.OffsetDateTime;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.opm.utils.QueryUtils;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class OpmAction {

    private static final String QUERY_INSERT = "OPM_ACTION_INSERT";
    private static final String QUERY_UPDATE = "OPM_ACTION_UPDATE";

    /**
     * Database key of the row; only update needs it, and it is bound after the ten values that
     * insert binds.
     */
    private Long actionId;
    private OffsetDateTime actionTs;
    private ActionType actionType;
    private ActionStatus actionStatus;
    private String userName;
    private String dbName;
    private String dbVersion;
    private String sqlclVersion;
    private String commandText;
    private Long durationMs;
    private String errorMessage;

    public enum ActionType {
        SEARCH,
        LIST,
        INSTALL
    }

    public enum ActionStatus {
        SUCCESS,
        FAILED
    }

    /**
     * Despite the name, an existing table is left untouched: the DDL stored under OPM_METADATA
     * runs only when the existence check finds no DBTOOLS$OPM_ACTION table.
     */
    public static void createOrReplace(Connection conn) throws SQLException {
        if (actionTableExists(conn)) {
            return; // already exists
        }
        String ddl = getSql(conn, "OPM_METADATA");
        executeSqlBlock(conn, ddl);
    }

    private static boolean actionTableExists(Connection conn) throws SQLException {
        String sql = getSql(conn, "TABLE_EXISTS");
        DBUtil db = DBUtil.getInstance(conn);
        String count = db.executeReturnOneCol(sql, Map.of("TABLE_NAME", "DBTOOLS$OPM_ACTION"));
        // The count comes back as text; a null or blank answer counts as no table, and a
        // non-numeric one makes parseInt throw NumberFormatException.
        if (count == null || count.isBlank()) {
            return false;
        }
        return Integer.parseInt(count.trim()) > 0;
    }

    public static OpmAction fromResultSet(ResultSet rs) throws SQLException {
        OpmAction action = new OpmAction();
        action.actionId = rs.getLong("action_id");
        action.actionTs = rs.getObject("action_ts", OffsetDateTime.class);
        // valueOf needs the stored text to match a constant name exactly, such as INSTALL; any
        // other value throws IllegalArgumentException.
        action.actionType = ActionType.valueOf(rs.getString("action_type"));
        action.actionStatus = ActionStatus.valueOf(rs.getString("action_status"));
        action.userName = rs.getString("user_name");
        action.dbName = rs.getString("db_name");
        action.dbVersion = rs.getString("db_version");
        action.sqlclVersion = rs.getString("sqlcl_version");
        action.commandText = rs.getString("command_text");
        // getLong returns 0 for SQL NULL, so wasNull is checked straight after it to keep a
        // missing duration as null rather than 0.
        long d = rs.getLong("duration_ms");
        action.durationMs = rs.wasNull() ? null : d;
        action.errorMessage = rs.getString("error_message");
        return action;
    }

    public PreparedStatement prepareInsert(Connection conn) throws SQLException {
        String sql = getSql(conn, QUERY_INSERT);
        return conn.prepareStatement(sql);
    }

    public PreparedStatement prepareUpdate(Connection conn) throws SQLException {
        String sql = getSql(conn, QUERY_UPDATE);
        return conn.prepareStatement(sql);
    }

    /**
     * Unlike update, this wraps any SQLException in a RuntimeException, so callers get no checked
     * exception.
     */
    public int insert(Connection conn) {
        try (PreparedStatement ps = prepareInsert(conn)) {
            bindForInsert(ps);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public int update(Connection conn) throws SQLException {
        // Checked here because bindForUpdate passes actionId to setLong, which takes a primitive
        // and cannot accept null.
        if (actionId == null) {
            throw new IllegalStateException("actionId is required for update");
        }
        try (PreparedStatement ps = prepareUpdate(conn)) {
            bindForUpdate(ps);
            return ps.executeUpdate();
        }
    }

    private static void executeSqlBlock(Connection conn, String ddl) throws SQLException {
        if (ddl == null || ddl.isBlank()) {
            throw new SQLException("DDL is empty");
        }
        // Every semicolon ends a statement, so the DDL must not hold semicolons inside one
        // statement. Blank pieces, such as the one after a trailing semicolon, are skipped:
        // "CREATE TABLE t(x NUMBER);" splits into the CREATE and an empty piece, and only the
        // CREATE runs.
        String[] statements = ddl.split(";");
        // Pieces run in order on one Statement; if one throws, the later pieces are not run.
        try (Statement stmt = conn.createStatement()) {
            for (String statement : statements) {
                String sql = statement.strip();
                if (!sql.isEmpty()) {
                    stmt.execute(sql);
                }
            }
        }
    }

    public void bindForInsert(PreparedStatement ps) throws SQLException {
        if (actionType == null || actionStatus == null || userName == null) {
            throw new IllegalStateException("actionType, actionStatus, and userName are required");
        }
        // Ten placeholders in this order: timestamp, type, status, user, database name, database
        // version, SQLcl version, command text, duration, error message.
        int i = 1;
        // An unset timestamp becomes the current time at binding, not at object creation.
        OffsetDateTime ts = actionTs != null ? actionTs : OffsetDateTime.now();
        ps.setObject(i++, ts);
        ps.setString(i++, actionType.name());
        ps.setString(i++, actionStatus.name());
        ps.setString(i++, userName);
        ps.setString(i++, dbName);
        ps.setString(i++, dbVersion);
        ps.setString(i++, sqlclVersion);
        ps.setString(i++, commandText);
        if (durationMs != null) {
            ps.setLong(i++, durationMs);
        } else {
            // A null duration is bound as a typed NUMERIC null, since setLong cannot take null.
            ps.setNull(i++, java.sql.Types.NUMERIC);
        }
        ps.setString(i++, errorMessage);
    }

    /**
     * Reuses the ten insert bindings as positions 1 to 10 and adds actionId as position 11, so
     * OPM_ACTION_UPDATE must use the same column order with the key last.
     */
    public void bindForUpdate(PreparedStatement ps) throws SQLException {
        bindForInsert(ps);
        ps.setLong(11, actionId);
    }

    /**
     * Reads the query file through QueryUtils on each call and picks the statement named by
     * queryType for this connection; a missing or blank statement becomes an SQLException that
     * names the key.
     */
    private static String getSql(Connection conn, String queryType) throws SQLException {
        QueryXMLSupport xml = QueryUtils.getXMLQueries(OpmAction.class.getClassLoader(),
                "oracle/dbtools/extension/opm/xml/OPMCommandQueries.xml");
        Query q = xml.getQuery(queryType, conn);
        if (q == null || q.getSql() == null || q.getSql().isBlank()) {
            throw new SQLException("Missing SQL for queryType: " + queryType);
        }
        return q.getSql();
    }

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public OffsetDateTime getActionTs() {
        return actionTs;
    }

    public void setActionTs(OffsetDateTime actionTs) {
        this.actionTs = actionTs;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public ActionStatus getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(ActionStatus actionStatus) {
        this.actionStatus = actionStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }

    public String getSqlclVersion() {
        return sqlclVersion;
    }

    public void setSqlclVersion(String sqlclVersion) {
        this.sqlclVersion = sqlclVersion;
    }

    public String getCommandText() {
        return commandText;
    }

    public void setCommandText(String commandText) {
        this.commandText = commandText;
    }

    public Long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(Long durationMs) {
        this.durationMs = durationMs;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
