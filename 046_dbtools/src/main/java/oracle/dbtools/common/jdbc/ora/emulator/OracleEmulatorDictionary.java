package oracle.dbtools.common.jdbc.ora.emulator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emulator's data dictionary: the dictionary views a statement names (ALL_OBJECTS, ...) read as
 * views over JavaDB's own catalog (SYS.SYSTABLES, SYS.SYSSCHEMAS, ...) in the schema DICTIONARY, and
 * DBMS_METADATA.GET_DDL/GET_SXML as functions that build an object's DDL from that catalog. Both are
 * made in the database the first time a statement names one of them. As in the maker's database, a
 * name the current schema holds itself means that object, not the dictionary view. The session's
 * DBMS_METADATA.SET_TRANSFORM_PARAM settings are kept with the connection and handed to GET_DDL.
 * REPLACE, a function JavaDB has not, is the dictionary's too.
 */
public class OracleEmulatorDictionary {

    private static final String SCHEMA = "DICTIONARY";

    /** The scheduler's views (ALL_SCHEDULER_...): its jobs, programs, schedules, chains and job classes (OracleEmulatorScheduler's), the others of no rows. */
    private static final String SCHEDULER = "scheduler_(?:jobs|job_args|notifications|programs|program_args|schedules|chains|"
            + "chain_steps|chain_rules|credentials|db_dests|external_dests|dests|groups|group_members|file_watchers|job_classes|"
            + "windows|window_groups)";

    /** The session's roles, the roles and their grants, the grants on objects, the users. */
    private static final String ROLES = "session_(?:roles|privs)|(?:user|role)_sys_privs|user_role_privs|dba_(?:roles|role_privs|tab_privs|users)";

    /** The database's tablespaces. */
    private static final String TABLESPACES = "(?:dba|user)_tablespaces";

    /** The database's services and the resource manager's consumer groups and plans. */
    private static final String RESOURCES = "all_services|dba_rsrc_(?:consumer_groups|plans)";

    private static final Pattern VIEW = Pattern.compile("(?i)(?<![\\w$#.'\"])(?<!\\)\\s{0,20})(?:sys\\.)?((?:all|user)_(?:objects|tables|"
            + "indexes|triggers|tab_comments|col_comments|mview_logs|mviews|constraints|cons_columns|tab_privs|"
            + "users|dependencies|procedures|arguments|source|errors|types|type_attrs|coll_types|tab_columns|tab_cols|external_tables|synonyms|queues|queue_tables|" + SCHEDULER + ")|nls_session_parameters|nls_database_parameters|" + ROLES + "|" + TABLESPACES + "|" + RESOURCES + "|dba_aq_agents|product_component_version)(?![\\w$#]|\\s*\\.)");

    private static final Pattern GET = Pattern.compile("(?i)(?<![\\w$#.])(?:sys\\.)?dbms_metadata\\s*\\.\\s*get_(ddl|sxml|dependent_ddl)\\s*\\(");

    private static final Pattern GET_SCHEMA = Pattern.compile("DBMS_METADATA\\.GET_(?:DDL|SXML)(?=\\()");

    private static final Pattern REPLACE = Pattern.compile("(?i)(?<![\\w$#.\"])replace(?=\\s*\\()");

    private static final Pattern ROUTINE = Pattern.compile("(?i)(?<![\\w$#.\"])utl_(?:raw|encode)\\s*\\.");

    private static final Pattern DEFINITION = Pattern.compile("(?i)(?:\\s*--[^\\n]*\\n)*\\s*(create|drop|alter|rename|comment|grant|revoke)\\b");

    private static final String COMMENTS_CREATE = "(?isU)((?:\\s*--[^\\n]*\\n)*\\s*create\\s+(?:/\\*.*?\\*/\\s*)*)"; // a comment after CREATE too (as MCP's run-sql puts one)

    private static final Pattern REPLACE_VIEW = Pattern.compile(COMMENTS_CREATE
            + "or\\s+replace\\s+((view|trigger|synonym)\\s+((?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?).*)");

    /** A Java routine (type) of a package, a schema here: CREATE PROCEDURE|FUNCTION|TYPE pkg.name ... EXTERNAL NAME 'class[.method]'. */
    private static final Pattern PACKAGE_ROUTINE = Pattern.compile(COMMENTS_CREATE + "(?:procedure|function|type)\\s+(\"(?:[^\"]|\"\")*\"|[\\w$#]+)"
            + "\\s*\\.\\s*(\"(?:[^\"]|\"\")*\"|[\\w$#]+).*?\\bexternal\\s+name\\s+'([^']*)'.*");

    private static final Pattern CREATE_USER = Pattern.compile(COMMENTS_CREATE + "user\\s+(\"(?:[^\"]|\"\")*\"|[\\w$#]+).*");

    private static final Pattern CREATE_TABLE = Pattern.compile(COMMENTS_CREATE + "table\\s+(?:(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?(\"(?:[^\"]|\"\")*\"|[\\w$#]+)");

    /** ALTER TABLE t ADD [CONSTRAINT c] PRIMARY KEY (a, ...): its table and columns. */
    private static final Pattern ADD_PRIMARY_KEY = Pattern.compile("(?isU)\\s*alter\\s+table\\s+((?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?)"
            + "\\s+add\\s+(?:constraint\\s+(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s+)?primary\\s+key\\s*\\(([^)]*)\\).*");

    /**
     * A migration's emulated identity: CREATE [OR REPLACE] TRIGGER t BEFORE INSERT ON table FOR EACH ROW BEGIN IF :new.c IS NULL
     * THEN SELECT seq.NEXTVAL INTO :new.c FROM DUAL; END IF; END;
     */
    private static final Pattern SEQUENCE_TRIGGER = Pattern.compile("(?isU)(\\s*create\\s+(?:or\\s+replace\\s+)?trigger\\s+(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)"
            + "(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?)\\s+before\\s+insert\\s+on\\s+((?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?)"
            + "\\s+for\\s+each\\s+row\\s+begin\\s+if\\s+:new\\.(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s+is\\s+null\\s+then\\s+select\\s+(?:(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?"
            + "(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*nextval\\s+into\\s+:new\\.\\3\\s+from\\s+dual\\s*;\\s*end\\s+if\\s*;\\s*end\\s*;?\\s*");

    /** ALTER VIEW [schema.]view COMPILE, as a migration's generated recompileviews.sql writes it. */
    private static final Pattern COMPILE_VIEW = Pattern.compile("(?isU)\\s*alter\\s+view\\s+(?:(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s+compile\\s*;?\\s*");

    /** COMMENT ON TABLE|COLUMN [schema.]table[.column] IS 'text'. */
    private static final Pattern COMMENT = Pattern.compile("(?isU)\\s*comment\\s+on\\s+(table|column)\\s+(\"(?:[^\"]|\"\")*\"|[\\w$#]+)"
            + "(?:\\s*\\.\\s*(\"(?:[^\"]|\"\")*\"|[\\w$#]+))?(?:\\s*\\.\\s*(\"(?:[^\"]|\"\")*\"|[\\w$#]+))?\\s+is\\s+'((?:[^']|'')*)'\\s*");

    private static final Pattern DROP_CASCADE = Pattern.compile("(?isU)((?:\\s*--[^\\n]*\\n)*\\s*drop\\s+table\\s+"
            + "(?:(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?(\"(?:[^\"]|\"\")*\"|[\\w$#]+))\\s+cascade\\s+constraints(?:\\s+purge)?\\s*;?\\s*");

    private static final Pattern ALTER_COLUMNS = Pattern.compile("(?isU)((?:\\s*--[^\\n]*\\n)*\\s*alter\\s+table\\s+(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)"
            + "(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?)\\s+(add|modify)\\s*\\((.*)\\)\\s*;?\\s*");

    /** ALTER TABLE [schema.]table DISABLE|ENABLE [VALIDATE|NOVALIDATE] CONSTRAINT name, as a migration's data move brackets its rows. */
    private static final Pattern CONSTRAINT_STATE = Pattern.compile("(?isU)\\s*alter\\s+table\\s+(?:(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?(\"(?:[^\"]|\"\")*\"|[\\w$#]+)"
            + "\\s+(disable|enable)(?:\\s+(?:no)?validate)?\\s+constraint\\s+(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*;?\\s*");

    /** ALTER TABLE t MODIFY (c GENERATED ... AS IDENTITY (START WITH n INCREMENT BY i ...)): an identity column's numbering set again. */
    private static final Pattern RESTART_IDENTITY = Pattern.compile("(?isU)((?:\\s*--[^\\n]*\\n)*\\s*alter\\s+table\\s+(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)"
            + "(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?)\\s+modify\\s*\\(\\s*(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s+generated\\s+(?:always|by\\s+default(?:\\s+on\\s+null)?)"
            + "\\s+as\\s+identity\\s*\\((.*)\\)\\s*\\)\\s*;?\\s*");

    private static final Pattern ALTER_SEQUENCE = Pattern.compile("(?isU)(?:\\s*--[^\\n]*\\n)*\\s*alter\\s+sequence\\s+(?:(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?"
            + "(\"(?:[^\"]|\"\")*\"|[\\w$#]+)((?:\\s+(?:increment\\s+by|minvalue|maxvalue)\\s+[-+]?\\d+|\\s+(?:no)?cycle|\\s+(?:no)?(?:order|keep)|\\s+no(?:cache|scale)|\\s+cache\\s+\\d+)+)\\s*;?\\s*");

    private static final Pattern DROP_SEQUENCE = Pattern.compile("(?isU)((?:\\s*--[^\\n]*\\n)*\\s*drop\\s+sequence\\s+(?:(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?"
            + "(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))\\s*;?\\s*");

    private static final Pattern DROP_PACKAGE = Pattern.compile("(?isU)(?:\\s*--[^\\n]*\\n)*\\s*drop\\s+package\\s+(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*;?\\s*");

    private static final Pattern DROP_USER = Pattern.compile("(?isU)(?:\\s*--[^\\n]*\\n)*\\s*drop\\s+user\\s+(\"(?:[^\"]|\"\")*\"|[\\w$#]+)(\\s+cascade)?\\s*;?\\s*");

    private static final Pattern DROP_TYPE = Pattern.compile("(?isU)((?:\\s*--[^\\n]*\\n)*\\s*drop\\s+type\\s+(?:(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?"
            + "(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))\\s*;?\\s*");

    /** A column of MODIFY: its name, type (or none) and nullness (or none). */
    private static final Pattern COLUMN = Pattern.compile("(?isU)(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*(.*?)\\s*(?:\\b((?:not\\s+)?null))?\\s*");

    private static final Pattern TRANSFORM_BLOCK = Pattern.compile("(?is)\\s*begin\\s*((?:dbms_metadata\\.set_transform_param\\s*\\([^;]*\\)\\s*;\\s*)*)end\\s*;?\\s*");

    private static final Pattern TRANSFORM_PARAM = Pattern.compile("(?is)set_transform_param\\s*\\(\\s*[\\w.]+\\s*,\\s*'(\\w+)'\\s*,\\s*'?([^')]*)'?\\s*\\)");

    /** The session's transform parameters, by name (SET_TRANSFORM_PARAM's). */
    private final Map<String, String> transform = new ConcurrentHashMap<String, String>();

    /**
     * JavaDB's error for a missing table or view (named, or to drop) also as the maker's (ORA-00942, its code), which callers look for;
     * so an object that exists already (ORA-00955), a duplicate key (ORA-00001) and a division by zero (ORA-01476), which a block's
     * handler or a unit test's expected error names;
     * and the maker's error that one of the emulator's functions threw, as the maker's database reports it.
     */
    static SQLException oracleError(SQLException e) {
        for (Throwable cause = e.getCause(); "38000".equals(e.getSQLState()) && cause != null; cause = cause.getCause()) {
            if (cause instanceof SQLException && String.valueOf(cause.getMessage()).startsWith("ORA-")) {
                return (SQLException) cause; // an ORA- error of the emulator's own Java function, not JavaDB's wrapper of it
            } else if (cause instanceof SQLException && "22012".equals(((SQLException) cause).getSQLState())) {
                return oracleError((SQLException) cause); // a division by zero in a stored function's body
            }
        }
        String state = String.valueOf(e.getSQLState());
        String oracle = state.equals("42X05") || state.equals("X0X05") || state.equals("42Y55") && String.valueOf(e.getMessage()).matches("'\\w+ (TABLE|VIEW)'.*") ? "ORA-00942: table or view does not exist"
                : state.equals("X0Y32") ? "ORA-00955: name is already used by an existing object"
                : state.equals("23505") ? "ORA-00001: unique constraint violated"
                : state.equals("22012") ? "ORA-01476: divisor is equal to zero" : null;
        if (oracle == null || e.getErrorCode() == Integer.parseInt(oracle.substring(4, 9))) {
            return e;
        }
        return new SQLException(e.getMessage() + " (" + oracle + ")", e.getSQLState(), Integer.parseInt(oracle.substring(4, 9)), e);
    }

    /** A block of DBMS_METADATA.SET_TRANSFORM_PARAM calls: its settings kept for the session; false for any other statement. */
    boolean setTransform(String sql) {
        Matcher block = TRANSFORM_BLOCK.matcher(sql);
        if (!block.matches()) {
            return false;
        }
        Matcher m = TRANSFORM_PARAM.matcher(block.group(1));
        while (m.find()) {
            setTransform(m.group(1), m.group(2).trim());
        }
        return true;
    }

    /** One transform parameter (SET_TRANSFORM_PARAM's name and value) kept for the session; DEFAULT true puts all back. */
    void setTransform(String name, Object value) {
        if ("DEFAULT".equalsIgnoreCase(name) && "true".equalsIgnoreCase(String.valueOf(value))) {
            transform.clear();
            return;
        }
        transform.put(name.toUpperCase(Locale.ROOT), String.valueOf(value));
    }

    /**
     * A definition JavaDB has not in the form it runs: CREATE OR REPLACE VIEW (TRIGGER, SYNONYM) as the view (trigger, synonym) dropped
     * where it stands, then made; CREATE USER as the user's schema (a user is a schema here).
     */
    static String define(Connection conn, String sql) throws SQLException {
        String capture = OracleEmulatorCapture.define(conn, sql); // the LB command's capture package
        if (capture != null) {
            return capture;
        }
        String authorization = OracleEmulatorRoles.define(conn, sql); // roles and grants, kept in the dictionary
        if (authorization != null) {
            return authorization;
        }
        Matcher m = REPLACE_VIEW.matcher(sql);
        if (m.matches()) {
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("DROP " + m.group(3).toUpperCase(Locale.ROOT) + " " + m.group(4));
            } catch (SQLException e) {
                if (!"X0X05".equals(e.getSQLState()) && !"42X94".equals(e.getSQLState()) && !"42Y55".equals(e.getSQLState())) { // there is no such view (trigger, synonym)
                    throw oracleError(e);
                }
            }
            return m.group(1) + m.group(2);
        }
        m = DROP_CASCADE.matcher(sql);
        if (m.matches()) { // CASCADE CONSTRAINTS, which JavaDB has not: the foreign keys that refer to the table dropped first
            List<String> drops = new ArrayList<String>();
            try (ResultSet rs = conn.getMetaData().getExportedKeys(null, m.group(2) == null ? conn.getSchema() : identifier(m.group(2)),
                    identifier(m.group(3)))) {
                while (rs.next()) { // a row a column of the key
                    String drop = "ALTER TABLE " + quote(rs.getString("FKTABLE_SCHEM")) + "." + quote(rs.getString("FKTABLE_NAME"))
                            + " DROP CONSTRAINT " + quote(rs.getString("FK_NAME"));
                    if (!drops.contains(drop) && rs.getString("PKTABLE_SCHEM").equals(m.group(2) == null ? conn.getSchema() : identifier(m.group(2)))) {
                        drops.add(drop);
                    }
                }
            }
            try (Statement st = conn.createStatement()) {
                for (String drop : drops) {
                    st.executeUpdate(drop);
                }
            }
            return m.group(1);
        }
        m = CREATE_TABLE.matcher(sql);
        if (m.lookingAt() && OracleEmulatorRoles.exists(conn, "SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = ?", SCHEMA)) {
            // a disabled constraint kept for a table of the name that was dropped is not the new table's
            String owner = m.group(2) == null ? conn.getSchema() : identifier(m.group(2)), table = identifier(m.group(3));
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + SCHEMA + ".DISABLED_CONSTRAINTS WHERE OWNER = ? AND TABLE_NAME = ? "
                    + "AND NOT EXISTS (SELECT 1" + TABLES + " WHERE s.SCHEMANAME = ? AND t.TABLENAME = ?)")) {
                ps.setString(1, owner);
                ps.setString(2, table);
                ps.setString(3, owner);
                ps.setString(4, table);
                ps.executeUpdate();
            }
        }
        m = CONSTRAINT_STATE.matcher(sql);
        if (m.matches()) { // JavaDB enforces every constraint it has: a disabled one is dropped, kept here, and made again when enabled
            return constraintState(conn, m.group(1) == null ? conn.getSchema() : identifier(m.group(1)), identifier(m.group(2)),
                    m.group(3).equalsIgnoreCase("enable"), identifier(m.group(4)));
        }
        m = RESTART_IDENTITY.matcher(sql);
        if (m.matches()) { // as a migration's data move numbers on after the rows it moved: JavaDB's SET INCREMENT BY, then RESTART WITH
            Matcher increment = Pattern.compile("(?i)\\bincrement\\s+by\\s+([-+]?\\d+)").matcher(m.group(3));
            Matcher start = Pattern.compile("(?i)\\bstart\\s+with\\s+([-+]?\\d+)").matcher(m.group(3));
            if (increment.find()) {
                try (Statement st = conn.createStatement()) {
                    st.executeUpdate(m.group(1) + " ALTER COLUMN " + m.group(2) + " SET INCREMENT BY " + increment.group(1));
                }
            }
            return start.find() ? m.group(1) + " ALTER COLUMN " + m.group(2) + " RESTART WITH " + start.group(1) : "DELETE FROM " + SCHEMA + ".COMMENTS WHERE 1 = 0";
        }
        m = ADD_PRIMARY_KEY.matcher(sql);
        if (m.matches()) { // the maker's database makes a key's columns NOT NULL; JavaDB refuses a nullable one: made so first
            try (Statement st = conn.createStatement()) {
                for (String column : m.group(2).split(",")) {
                    st.executeUpdate("ALTER TABLE " + m.group(1) + " ALTER COLUMN " + column.trim() + " NOT NULL");
                }
            } catch (SQLException e) {
                throw oracleError(e);
            }
        }
        m = ALTER_COLUMNS.matcher(sql);
        if (m.matches()) { // Oracle's ADD (...) and MODIFY (...) of a list: JavaDB's statements, one a column
            List<String> statements = new ArrayList<String>();
            for (String item : OracleEmulatorListagg.split(m.group(3))) {
                Matcher column = COLUMN.matcher(item);
                if ("add".equalsIgnoreCase(m.group(2))) {
                    statements.add(m.group(1) + (item.matches("(?is)(?:constraint|primary|foreign|unique|check)\\b.*") ? " ADD " : " ADD COLUMN ") + item);
                } else if (column.matches()) {
                    if (!column.group(2).isEmpty()) {
                        statements.add(m.group(1) + " ALTER COLUMN " + column.group(1) + " SET DATA TYPE " + column.group(2));
                    }
                    if (column.group(3) != null) {
                        statements.add(m.group(1) + " ALTER COLUMN " + column.group(1) + " " + column.group(3));
                    }
                }
            }
            if (!statements.isEmpty()) {
                try (Statement st = conn.createStatement()) {
                    for (String statement : statements.subList(0, statements.size() - 1)) {
                        st.executeUpdate(statement);
                    }
                }
                return statements.get(statements.size() - 1);
            }
        }
        m = ALTER_SEQUENCE.matcher(sql);
        if (m.matches()) { // JavaDB alters no sequence: dropped and made again with the settings changed, from its next value
            return alterSequence(conn, m.group(1) == null ? conn.getSchema() : identifier(m.group(1)), identifier(m.group(2)), m.group(3));
        }
        m = DROP_SEQUENCE.matcher(sql);
        if (m.matches()) { // Oracle's DROP SEQUENCE, which JavaDB takes only with RESTRICT
            return m.group(1) + " RESTRICT";
        }
        m = DROP_PACKAGE.matcher(sql);
        if (m.matches()) { // a package is a schema of Java routines here (PKG.NAME one of them): its routines and types go, then the schema
            return dropPackage(conn, identifier(m.group(1)));
        }
        m = DROP_USER.matcher(sql);
        if (m.matches()) { // a user is its schema here: the schema dropped, with CASCADE its objects first
            return dropUser(conn, identifier(m.group(1)), m.group(2) != null);
        }
        m = DROP_TYPE.matcher(sql);
        if (m.matches()) { // Oracle's DROP TYPE, which JavaDB takes only with RESTRICT
            return m.group(1) + " RESTRICT";
        }
        m = COMMENT.matcher(sql);
        if (m.matches()) { // kept by the dictionary for the table (its JavaDB id), read by ALL_TAB_COMMENTS and ALL_COL_COMMENTS
            return comment(conn, m);
        }
        m = COMPILE_VIEW.matcher(sql);
        if (m.matches()) { // a view JavaDB has is valid (it drops no table a view reads): nothing to compile; ORA-04043 where there is none
            create(conn);
            if (!OracleEmulatorRoles.exists(conn, "SELECT 1" + TABLES + " WHERE s.SCHEMANAME = ? AND t.TABLENAME = ? AND t.TABLETYPE = 'V'",
                    m.group(1) == null ? conn.getSchema() : identifier(m.group(1)), identifier(m.group(2)))) {
                throw new SQLException("ORA-04043: object " + identifier(m.group(2)) + " does not exist", "42000", 4043);
            }
            return "DELETE FROM " + SCHEMA + ".COMMENTS WHERE 1 = 0";
        }
        m = PACKAGE_ROUTINE.matcher(sql);
        if (m.matches() && OracleEmulatorRoles.exists(conn, "SELECT 1 FROM SYS.SYSALIASES a JOIN SYS.SYSSCHEMAS s ON a.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ?"
                + " AND a.ALIAS = ? AND s.AUTHORIZATIONID <> CURRENT_USER AND CAST(? AS VARCHAR(4000)) LIKE a.JAVACLASSNAME || '%'",
                identifier(m.group(2)), identifier(m.group(3)), m.group(4))) { // another user's package of the name (a schema here, its routines run in the caller's) has it
            create(conn);
            return "DELETE FROM " + SCHEMA + ".COMMENTS WHERE 1 = 0";
        }
        m = CREATE_USER.matcher(sql);
        return m.matches() ? m.group(1) + "SCHEMA " + m.group(2) + " AUTHORIZATION " + m.group(2) : sql; // the user's own schema
    }

    /** Whether such a trigger was made (an INSERT looks for one only then). */
    static volatile boolean sequenceTriggers;

    /**
     * A migration's emulated identity's trigger: JavaDB's BEFORE trigger sets no value, so it is one of no work that names the sequence
     * and the column, which an INSERT on the table given no value of the column takes (OracleEmulatorConnection.triggered).
     */
    static String sequenceTrigger(Connection conn, String sql) throws SQLException {
        Matcher m = SEQUENCE_TRIGGER.matcher(sql);
        sequenceTriggers |= m.matches();
        return !m.matches() ? sql : m.group(1) + " NO CASCADE BEFORE INSERT ON " + m.group(2) + " FOR EACH ROW VALUES ('NEXTVAL', '"
                + (m.group(4) == null ? conn.getSchema() : identifier(m.group(4))).replace("'", "''") + "', '" + identifier(m.group(5)).replace("'", "''")
                + "', '" + identifier(m.group(3)).replace("'", "''") + "')";
    }

    /** A table's or column's comment kept (none where the text is empty); ORA-00942 or ORA-00904 where there is no such table or column. */
    private static String comment(Connection conn, Matcher m) throws SQLException {
        create(conn);
        boolean column = m.group(1).equalsIgnoreCase("column");
        List<String> parts = new ArrayList<String>();
        for (int i = 2; i <= 4; i++) {
            if (m.group(i) != null) {
                parts.add(identifier(m.group(i)));
            }
        }
        if (parts.size() < (column ? 2 : 1) || parts.size() > (column ? 3 : 2)) {
            throw new SQLException("ORA-00905: missing keyword", "42000", 905);
        }
        String owner = parts.size() == (column ? 3 : 2) ? parts.remove(0) : conn.getSchema(), name = column ? parts.get(1) : null;
        String id;
        try (PreparedStatement ps = conn.prepareStatement("SELECT t.TABLEID" + TABLES + " WHERE s.SCHEMANAME = ? AND t.TABLENAME = ?")) {
            ps.setString(1, owner);
            ps.setString(2, parts.get(0));
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("ORA-00942: table or view does not exist", "42000", 942);
                }
                id = rs.getString(1);
            }
        }
        boolean found = !column;
        try (ResultSet rs = column ? conn.getMetaData().getColumns(null, owner, parts.get(0), name) : null) {
            while (rs != null && rs.next()) {
                found |= named(rs, owner, parts.get(0), name);
            }
        }
        if (!found) {
            throw new SQLException("ORA-00904: \"" + name + "\": invalid identifier", "42000", 904);
        }
        try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + SCHEMA + ".COMMENTS WHERE TABLEID = ? AND COALESCE(COLUMN_NAME, '') = ?")) {
            ps.setString(1, id);
            ps.setString(2, column ? name : "");
            ps.executeUpdate();
        }
        String text = m.group(5).replace("''", "'");
        if (!text.isEmpty()) {
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + SCHEMA + ".COMMENTS VALUES (?, ?, ?)")) {
                ps.setString(1, id);
                ps.setString(2, name);
                ps.setString(3, text);
                ps.executeUpdate();
            }
        }
        return "DELETE FROM " + SCHEMA + ".COMMENTS WHERE 1 = 0";
    }

    /** The package's routines and types dropped (ORA-04043 where there is no such package); the statement that drops its schema. */
    private static String dropPackage(Connection conn, String name) throws SQLException {
        List<String> drops = new ArrayList<String>();
        try (PreparedStatement ps = conn.prepareStatement("SELECT CAST(a.ALIAS AS VARCHAR(128)), a.ALIASTYPE FROM SYS.SYSSCHEMAS s "
                + "LEFT JOIN SYS.SYSALIASES a ON a.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ? ORDER BY a.ALIASTYPE DESC")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("ORA-04043: object " + name + " does not exist", "42Y07", 4043);
                }
                do { // its procedures and functions before the types they take
                    String kind = rs.getString(2) == null ? "" : rs.getString(2).trim();
                    String object = rs.getString(1) == null ? null : quote(name) + "." + quote(rs.getString(1));
                    if (kind.equals("P") || kind.equals("F")) {
                        drops.add("DROP " + (kind.equals("P") ? "PROCEDURE " : "FUNCTION ") + object);
                    } else if (kind.equals("A")) {
                        drops.add("DROP TYPE " + object + " RESTRICT");
                    }
                } while (rs.next());
            }
        }
        try (Statement st = conn.createStatement()) {
            for (String drop : drops) {
                st.executeUpdate(drop);
            }
        }
        return "DROP SCHEMA " + quote(name) + " RESTRICT";
    }

    /**
     * DROP USER: the user's foreign keys (and those onto its tables), triggers, views, tables, synonyms, sequences, routines and types
     * dropped, each as soon as nothing holds it, and the grants to it; the statement that drops its schema. ORA-01918 where there is no
     * such user, ORA-01922 where it holds objects and CASCADE is not given.
     */
    private static String dropUser(Connection conn, String name, boolean cascade) throws SQLException {
        List<String> drops = new ArrayList<String>();
        try (PreparedStatement ps = conn.prepareStatement("SELECT 'ALTER TABLE ' || x.q || ' DROP CONSTRAINT ', c.CONSTRAINTNAME, 0"
                + " FROM SYS.SYSFOREIGNKEYS f JOIN SYS.SYSCONSTRAINTS c ON f.CONSTRAINTID = c.CONSTRAINTID"
                + " JOIN (SELECT t.TABLEID, '\"' || s.SCHEMANAME || '\".\"' || t.TABLENAME || '\"' q, s.SCHEMANAME" + TABLES + ") x ON c.TABLEID = x.TABLEID"
                + " JOIN SYS.SYSCONSTRAINTS k ON f.KEYCONSTRAINTID = k.CONSTRAINTID JOIN SYS.SYSTABLES kt ON k.TABLEID = kt.TABLEID"
                + " JOIN SYS.SYSSCHEMAS ks ON kt.SCHEMAID = ks.SCHEMAID WHERE ? IN (x.SCHEMANAME, ks.SCHEMANAME)"
                + " UNION ALL SELECT 'DROP TRIGGER ', r.TRIGGERNAME, 1 FROM SYS.SYSTRIGGERS r JOIN SYS.SYSSCHEMAS s ON r.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ?"
                + " UNION ALL SELECT CASE t.TABLETYPE WHEN 'V' THEN 'DROP VIEW ' WHEN 'A' THEN 'DROP SYNONYM ' ELSE 'DROP TABLE ' END, t.TABLENAME,"
                + " CASE t.TABLETYPE WHEN 'V' THEN 2 ELSE 3 END" + TABLES + " WHERE s.SCHEMANAME = ? AND t.TABLETYPE IN ('T', 'V', 'A')"
                + " UNION ALL SELECT 'DROP SEQUENCE ', q.SEQUENCENAME, 4 FROM SYS.SYSSEQUENCES q JOIN SYS.SYSSCHEMAS s ON q.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ?"
                + " UNION ALL SELECT CASE a.ALIASTYPE WHEN 'P' THEN 'DROP PROCEDURE ' WHEN 'F' THEN 'DROP FUNCTION ' ELSE 'DROP TYPE ' END,"
                + " CAST(a.ALIAS AS VARCHAR(128)), CASE a.ALIASTYPE WHEN 'A' THEN 6 ELSE 5 END FROM SYS.SYSALIASES a JOIN SYS.SYSSCHEMAS s ON a.SCHEMAID = s.SCHEMAID"
                + " WHERE s.SCHEMANAME = ? AND a.ALIASTYPE IN ('P', 'F', 'A') ORDER BY 3")) {
            for (int i = 1; i <= 5; i++) {
                ps.setString(i, name);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String drop = rs.getString(1) + (rs.getInt(3) == 0 ? quote(rs.getString(2)) : quote(name) + "." + quote(rs.getString(2)))
                            + (rs.getInt(3) == 4 || rs.getInt(3) == 6 ? " RESTRICT" : ""); // as JavaDB drops a sequence and a type
                    if (!drops.contains(drop)) {
                        drops.add(drop);
                    }
                }
            }
        }
        if (!OracleEmulatorRoles.exists(conn, "SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = ?", name)) {
            throw new SQLException("ORA-01918: user '" + name + "' does not exist", "42000", 1918);
        } else if (!drops.isEmpty() && !cascade) {
            throw new SQLException("ORA-01922: CASCADE must be specified to drop '" + name + "'", "42000", 1922);
        }
        SQLException held = null;
        try (Statement st = conn.createStatement()) {
            for (int left = -1; left != drops.size(); ) { // again while some go: a view over another, a table a view reads
                left = drops.size();
                for (java.util.Iterator<String> it = drops.iterator(); it.hasNext(); ) {
                    try {
                        st.executeUpdate(it.next());
                        it.remove();
                    } catch (SQLException e) {
                        held = e;
                    }
                }
            }
        }
        if (!drops.isEmpty()) {
            throw oracleError(held);
        }
        create(conn);
        try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + SCHEMA + ".GRANTS WHERE GRANTEE = ?")) {
            ps.setString(1, name);
            ps.executeUpdate();
        }
        return "DROP SCHEMA " + quote(name) + " RESTRICT";
    }

    /**
     * A constraint disabled: dropped, its definition kept in DISABLED_CONSTRAINTS (which ALL_CONSTRAINTS lists as DISABLED);
     * enabled: added again from it (refused where the rows break it, as the maker's database refuses to validate it, and then
     * kept disabled). Disabling a disabled one and enabling an enabled one change nothing; ORA-02431 and
     * ORA-02430 where the table has no such constraint.
     */
    private static String constraintState(Connection conn, String schema, String table, boolean enable, String name) throws SQLException {
        create(conn);
        String qualified = quote(schema) + "." + quote(table), none = "DELETE FROM " + SCHEMA + ".COMMENTS WHERE 1 = 0";
        String kept = null;
        try (PreparedStatement ps = conn.prepareStatement("SELECT DEFINITION FROM " + SCHEMA + ".DISABLED_CONSTRAINTS WHERE OWNER = ? AND TABLE_NAME = ? AND CONSTRAINT_NAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, table);
            ps.setString(3, name);
            try (ResultSet rs = ps.executeQuery()) {
                kept = rs.next() ? rs.getString(1) : null;
            }
        }
        String kind = null, descriptor = null, check = null;
        try (PreparedStatement ps = conn.prepareStatement("SELECT c.TYPE, CAST(g.DESCRIPTOR AS VARCHAR(1000)), ch.CHECKDEFINITION FROM SYS.SYSCONSTRAINTS c"
                + " JOIN SYS.SYSTABLES t ON c.TABLEID = t.TABLEID JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID LEFT JOIN SYS.SYSKEYS k ON k.CONSTRAINTID = c.CONSTRAINTID"
                + " LEFT JOIN SYS.SYSCONGLOMERATES g ON g.CONGLOMERATEID = k.CONGLOMERATEID LEFT JOIN SYS.SYSCHECKS ch ON ch.CONSTRAINTID = c.CONSTRAINTID"
                + " WHERE s.SCHEMANAME = ? AND t.TABLENAME = ? AND c.CONSTRAINTNAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, table);
            ps.setString(3, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    kind = rs.getString(1);
                    descriptor = rs.getString(2);
                    check = rs.getString(3);
                }
            }
        }
        if (kind == null && kept == null) {
            throw new SQLException("ORA-0243" + (enable ? "0: cannot enable" : "1: cannot disable") + " constraint (" + name + ") - no such constraint",
                    "42000", enable ? 2430 : 2431);
        } else if (enable) {
            if (kept == null) {
                return none;
            }
            try (Statement st = conn.createStatement()) { // made again first: refused, it stays disabled
                st.executeUpdate("ALTER TABLE " + qualified + " ADD " + kept);
            }
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + SCHEMA + ".DISABLED_CONSTRAINTS WHERE OWNER = ? AND TABLE_NAME = ? AND CONSTRAINT_NAME = ?")) {
                ps.setString(1, schema);
                ps.setString(2, table);
                ps.setString(3, name);
                ps.executeUpdate();
            }
            return none;
        } else if (kind == null) {
            return none;
        }
        String definition = "F".equals(kind) ? foreignKeys(conn, schema, table, name, true).get(0)
                : "CONSTRAINT " + quote(name) + ("C".equals(kind) ? " CHECK (" + check.trim() + ")"
                        : ("P".equals(kind) ? " PRIMARY KEY " : " UNIQUE ") + indexColumns(descriptor, columns(conn, schema, table)));
        try (Statement st = conn.createStatement()) { // dropped first: refused (a key that a foreign key needs), it stays enabled
            st.executeUpdate("ALTER TABLE " + qualified + " DROP CONSTRAINT " + quote(name));
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + SCHEMA + ".DISABLED_CONSTRAINTS VALUES (?, ?, ?, ?, ?)")) {
            ps.setString(1, schema);
            ps.setString(2, table);
            ps.setString(3, name);
            ps.setString(4, "F".equals(kind) ? "R" : kind);
            ps.setString(5, definition);
            ps.executeUpdate();
        }
        return none;
    }

    /** ALTER SEQUENCE's clauses (INCREMENT BY, MINVALUE, MAXVALUE, [NO]CYCLE; those that change no value, CACHE n, ORDER, ..., left out) as the sequence dropped and the CREATE SEQUENCE that makes it again. */
    private static String alterSequence(Connection conn, String schema, String name, String clauses) throws SQLException {
        String[] settings = new String[5]; // its type, next value, increment, minimum, maximum; then whether it cycles
        boolean cycle;
        try (PreparedStatement ps = conn.prepareStatement("SELECT CAST(q.SEQUENCEDATATYPE AS VARCHAR(30)), SYSCS_UTIL.SYSCS_PEEK_AT_SEQUENCE(?, ?), "
                + "q.INCREMENT, q.MINIMUMVALUE, q.MAXIMUMVALUE, q.CYCLEOPTION FROM SYS.SYSSEQUENCES q JOIN SYS.SYSSCHEMAS s ON q.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = ? AND q.SEQUENCENAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            ps.setString(3, schema);
            ps.setString(4, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("ORA-02289: sequence does not exist", "42X05", 2289);
                }
                for (int i = 0; i < settings.length; i++) {
                    settings[i] = rs.getString(i + 1);
                }
                cycle = "Y".equals(rs.getString(6));
            }
        }
        Matcher m = Pattern.compile("(?i)(increment\\s+by|minvalue|maxvalue)\\s+([-+]?\\d+)|(no)?cycle").matcher(clauses);
        while (m.find()) {
            if (m.group(1) == null) {
                cycle = m.group(3) == null;
            } else {
                settings[m.group(1).toLowerCase(Locale.ROOT).startsWith("inc") ? 2 : m.group(1).equalsIgnoreCase("minvalue") ? 3 : 4] = m.group(2);
            }
        }
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("DROP SEQUENCE " + quote(schema) + "." + quote(name) + " RESTRICT");
        }
        return "CREATE SEQUENCE " + quote(schema) + "." + quote(name) + " AS " + settings[0].replace(" NOT NULL", "") + " START WITH " + settings[1]
                + " INCREMENT BY " + settings[2] + " MINVALUE " + settings[3] + " MAXVALUE " + settings[4] + (cycle ? " CYCLE" : " NO CYCLE");
    }

    /** Whether the statement defines an object (create, drop, alter, rename, comment) or grants (grant, revoke), after leading comments. */
    static boolean definition(String sql) {
        return DEFINITION.matcher(sql).lookingAt();
    }

    /** The statement with each dictionary view it names read from the emulator's dictionary. */
    String translate(Connection conn, String sql) throws SQLException {
        if (DEFINITION.matcher(sql).lookingAt()) { // a name a statement defines is the statement's own
            return define(conn, sql);
        }
        if (OracleEmulatorRoles.SET_ROLE.matcher(sql).matches()) { // no definition: nothing committed
            return OracleEmulatorRoles.define(conn, sql);
        }
        Matcher view = VIEW.matcher(sql);
        Matcher get = GET.matcher(sql);
        boolean views = view.find();
        if (!views && !get.find() && !REPLACE.matcher(sql).find() && !ROUTINE.matcher(sql).find()) {
            return sql;
        }
        create(conn);
        StringBuffer out = new StringBuffer();
        view.reset();
        boolean objects = false, types = false;
        while (view.find()) {
            String name = view.group(1).toUpperCase(Locale.ROOT);
            if (view.group().indexOf('.') < 0 && ownTable(conn, name)) {
                view.appendReplacement(out, Matcher.quoteReplacement(view.group()));
            } else {
                objects |= name.endsWith("_OBJECTS") || name.endsWith("_TABLES");
                types |= name.endsWith("_TYPE_ATTRS") || name.endsWith("_COLL_TYPES");
                if (name.matches("(?:ALL|USER)_QUEUE(?:S|_TABLES)|DBA_AQ_AGENTS")) { // the queues' (OracleEmulatorQueues)
                    OracleEmulatorQueues.create(conn);
                }
                view.appendReplacement(out, SCHEMA + "." + name);
            }
        }
        view.appendTail(out);
        sql = out.toString();
        if (objects) { // a column JavaDB reserves the word of
            sql = sql.replaceAll("(?i)(?<![\\w\"])TEMPORARY(?=\\s*,)", "\"TEMPORARY\"");
        }
        if (types) { // a column JavaDB reserves the word of
            sql = sql.replaceAll("(?i)(?<![\\w\"'])PRECISION(?![\\w\"'])", "\"PRECISION\"");
        }
        get = GET.matcher(sql);
        out = new StringBuffer();
        while (get.find()) {
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> e : transform.entrySet()) {
                params.append(e.getKey()).append('=').append(e.getValue()).append(';');
            }
            get.appendReplacement(out, Matcher.quoteReplacement("DBMS_METADATA.GET_" + get.group(1).toUpperCase(Locale.ROOT)
                    + "('" + params.toString().replace("'", "''") + "', "));
        }
        get.appendTail(out);
        return replace(optional(out.toString(), GET_SCHEMA, 4, null)); // GET_DDL/GET_SXML(type, name): the current schema
    }

    /** Each REPLACE call as the dictionary's, its search string removed (a third argument null) where it has two. */
    private static String replace(String sql) {
        return optional(sql, REPLACE, 3, SCHEMA + ".REPLACE");
    }

    /**
     * Each call of a function (JavaDB has no overloading, nor defaults) with its optional arguments left out given as
     * NULL, up to its count; the function's name replaced where a replacement is given.
     */
    private static String optional(String sql, Pattern function, int arguments, String replacement) {
        StringBuilder out = new StringBuilder(sql);
        Matcher m = function.matcher(sql);
        List<Integer> calls = new ArrayList<Integer>();
        while (m.find()) {
            calls.add(m.start());
        }
        for (int k = calls.size() - 1; k >= 0; k--) { // from the last, so the places before stay
            int start = calls.get(k);
            int depth = 0;
            int commas = 0;
            for (int i = out.indexOf("(", start); i < out.length(); i++) {
                char c = out.charAt(i);
                if (c == '\'') {
                    i = out.indexOf("'", i + 1) < 0 ? out.length() : out.indexOf("'", i + 1);
                } else if (c == '(') {
                    depth++;
                } else if (c == ',' && depth == 1) {
                    commas++;
                } else if (c == ')' && --depth == 0) {
                    out.insert(i, ", NULL".repeat(Math.max(0, arguments - 1 - commas)));
                    break;
                }
            }
            if (replacement != null) {
                out.replace(start, out.indexOf("(", start), replacement);
            }
        }
        return out.toString();
    }

    static boolean ownTable(Connection conn, String name) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = CURRENT SCHEMA AND t.TABLENAME = ?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /** Makes the dictionary's views and DBMS_METADATA's functions where the database has none yet. */
    static synchronized void create(Connection conn) throws SQLException {
        make(conn, "SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = '" + SCHEMA + "'", (own, st) -> {
            for (String ddl : DDL) {
                st.executeUpdate(ddl);
            }
            for (String ddl : OracleEmulatorScheduler.DDL) {
                st.executeUpdate(ddl);
            }
            st.executeUpdate(privileges());
            users(own);
        });
    }

    /** The statements that make some of the emulator's objects, on a connection of their own. */
    interface Making {
        void make(Connection own, Statement st) throws SQLException;
    }

    /**
     * Makes objects of the emulator where the database has them not yet (the probe query finds no row): on a connection
     * of its own, so that the caller's work is not committed with them, the making committed at its end.
     */
    static void make(Connection conn, String probe, Making making) throws SQLException {
        try (Connection own = DriverManager.getConnection(conn.getMetaData().getURL()); Statement st = own.createStatement()) {
            try (ResultSet rs = st.executeQuery(probe)) {
                if (rs.next()) {
                    return;
                }
            }
            own.setAutoCommit(false);
            making.make(own, st);
            own.commit();
        }
    }

    /** Each USER_ view: the ALL_ view's rows of the current schema, without their OWNER. */
    private static void users(Connection own) throws SQLException {
        Map<String, StringBuilder> columns = new java.util.LinkedHashMap<String, StringBuilder>();
        try (PreparedStatement ps = own.prepareStatement("SELECT t.TABLENAME, c.COLUMNNAME FROM SYS.SYSCOLUMNS c JOIN SYS.SYSTABLES t "
                + "ON c.REFERENCEID = t.TABLEID JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ? "
                + "AND t.TABLENAME LIKE 'ALL\\_%' ESCAPE '\\' AND t.TABLENAME IN (SELECT t2.TABLENAME FROM SYS.SYSCOLUMNS c2 "
                + "JOIN SYS.SYSTABLES t2 ON c2.REFERENCEID = t2.TABLEID WHERE t2.SCHEMAID = t.SCHEMAID AND c2.COLUMNNAME = 'OWNER') "
                + "AND c.COLUMNNAME <> 'OWNER' ORDER BY t.TABLENAME, c.COLUMNNUMBER")) {
            ps.setString(1, SCHEMA);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    StringBuilder list = columns.computeIfAbsent(rs.getString(1), k -> new StringBuilder());
                    list.append(list.length() == 0 ? "" : ", ").append('"').append(rs.getString(2)).append('"');
                }
            }
        }
        try (Statement st = own.createStatement()) {
            for (Map.Entry<String, StringBuilder> view : columns.entrySet()) {
                st.executeUpdate("CREATE VIEW " + SCHEMA + ".USER" + view.getKey().substring(3) + " AS SELECT " + view.getValue()
                        + " FROM " + SCHEMA + "." + view.getKey() + " WHERE OWNER = CURRENT SCHEMA");
            }
        }
    }

    private static final String TABLES = " FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID";

    private static final String NAME = "VARCHAR(128)";

    /** ALL_ARGUMENTS' columns OBJECT_ID to CHAR_USED, null for every argument here. */
    private static final String ARGUMENT_NULLS = ", CAST(NULL AS INT), CAST(NULL AS VARCHAR(40)), CAST(NULL AS INT), CAST(NULL AS VARCHAR(44)), "
            + "CAST(NULL AS " + NAME + "), CAST(NULL AS " + NAME + "), CAST(NULL AS " + NAME + "), CAST(NULL AS " + NAME + "), CAST(NULL AS INT), "
            + "CAST(NULL AS VARCHAR(1))";

    /** ALL_OBJECTS' OBJECT_ID and DATA_OBJECT_ID, the object's number, and its OBJECT_TYPE: of its owner, name and type. */
    private static String number(String owner, String name, String type) {
        String number = SCHEMA + ".OBJECT_NUMBER(" + owner + ", " + name + ", " + type + ")";
        return number + ", " + number + ", " + type;
    }

    private static final String[] DDL = {
        "CREATE SCHEMA " + SCHEMA,
        // the PL/SQL procedures and functions (OracleEmulatorProcedures): their source, a row a line, and their parameters
        "CREATE TABLE " + SCHEMA + ".SOURCE (OWNER " + NAME + " NOT NULL, NAME " + NAME + " NOT NULL, TYPE VARCHAR(12) NOT NULL, "
                + "LINE INT NOT NULL, TEXT VARCHAR(32672), PRIMARY KEY (OWNER, NAME, TYPE, LINE))",
        "CREATE TABLE " + SCHEMA + ".ARGUMENTS (OWNER " + NAME + " NOT NULL, OBJECT_NAME " + NAME + " NOT NULL, ARGUMENT_NAME " + NAME
                + ", POSITION INT NOT NULL, SEQUENCE INT NOT NULL, DATA_TYPE " + NAME + ", IN_OUT VARCHAR(9), DEFAULT_VALUE VARCHAR(4000), "
                + "DATA_LENGTH INT, DATA_PRECISION INT, DATA_SCALE INT, PACKAGE_NAME " + NAME + ", OVERLOAD VARCHAR(40), SUBPROGRAM_ID INT)",
        // the units and a package's subprograms (a name declared more than once: each overload's number), as ALL_PROCEDURES lists them
        "CREATE TABLE " + SCHEMA + ".PROCEDURES (OWNER " + NAME + " NOT NULL, OBJECT_NAME " + NAME + " NOT NULL, PROCEDURE_NAME " + NAME
                + ", OBJECT_TYPE VARCHAR(12) NOT NULL, OVERLOAD VARCHAR(40))",
        // the PL/SQL units' dependencies, as their CREATE finds them (OracleEmulatorProcedures)
        "CREATE TABLE " + SCHEMA + ".DEPENDENCIES (OWNER " + NAME + " NOT NULL, NAME " + NAME + " NOT NULL, TYPE VARCHAR(23) NOT NULL, "
                + "REFERENCED_OWNER " + NAME + " NOT NULL, REFERENCED_NAME " + NAME + " NOT NULL, REFERENCED_TYPE VARCHAR(23) NOT NULL)",
        "CREATE VIEW " + SCHEMA + ".ALL_SOURCE (OWNER, NAME, TYPE, LINE, TEXT, ORIGIN_CON_ID) AS SELECT OWNER, NAME, TYPE, LINE, TEXT, 0 FROM "
                + SCHEMA + ".SOURCE", // one container, the database itself (0)
        // the object types and collection types (CREATE TYPE), as ALL_TYPES and ALL_COLL_TYPES list them, and an object type's attributes
        "CREATE TABLE " + SCHEMA + ".TYPES (OWNER " + NAME + " NOT NULL, TYPE_NAME " + NAME + " NOT NULL, TYPECODE VARCHAR(10) NOT NULL, "
                + "COLL_TYPE VARCHAR(13), UPPER_BOUND INT, ELEM_TYPE_NAME " + NAME + ", LENGTH INT, \"PRECISION\" INT, SCALE INT)",
        "CREATE TABLE " + SCHEMA + ".TYPE_ATTRS (OWNER " + NAME + " NOT NULL, TYPE_NAME " + NAME + " NOT NULL, ATTR_NAME " + NAME
                + " NOT NULL, ATTR_TYPE_NAME " + NAME + ", LENGTH INT, \"PRECISION\" INT, SCALE INT, ATTR_NO INT NOT NULL)",
        "CREATE VIEW " + SCHEMA + ".ALL_TYPES (OWNER, TYPE_NAME, TYPECODE) AS SELECT OWNER, TYPE_NAME, TYPECODE FROM " + SCHEMA + ".TYPES",
        "CREATE VIEW " + SCHEMA + ".ALL_COLL_TYPES (OWNER, TYPE_NAME, COLL_TYPE, UPPER_BOUND, ELEM_TYPE_NAME, LENGTH, \"PRECISION\", SCALE) "
                + "AS SELECT OWNER, TYPE_NAME, COLL_TYPE, UPPER_BOUND, ELEM_TYPE_NAME, LENGTH, \"PRECISION\", SCALE FROM " + SCHEMA
                + ".TYPES WHERE TYPECODE = 'COLLECTION'",
        "CREATE VIEW " + SCHEMA + ".ALL_TYPE_ATTRS AS SELECT * FROM " + SCHEMA + ".TYPE_ATTRS",
        // the sessions open on the emulator (V$SESSION)
        "CREATE FUNCTION " + SCHEMA + ".SESSIONS(ASKING INT) RETURNS TABLE (SID INT, \"SERIAL#\" INT, USERNAME " + NAME + ", STATUS VARCHAR(8), "
                + "OSUSER " + NAME + ", MACHINE " + NAME + ", PROGRAM " + NAME + ", MODULE " + NAME + ", ACTION " + NAME + ", CLIENT_INFO " + NAME
                + ", LOGON_TIME TIMESTAMP) LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET READS SQL DATA EXTERNAL NAME '"
                + OracleEmulatorDictionary.class.getName() + ".sessions'",
        "CREATE FUNCTION " + SCHEMA + ".CALL_FUNCTION(SESSION INT, OWNER " + NAME + ", NAME " + NAME + ", OVERLOAD INT, ARGS VARCHAR(32672) ...) RETURNS VARCHAR(32672) "
                + "LANGUAGE JAVA PARAMETER STYLE DERBY READS SQL DATA CALLED ON NULL INPUT EXTERNAL NAME '"
                + OracleEmulatorProcedures.class.getName() + ".callFunction'",
        // a sequence's next value kept as the session's current value, which CURRVAL reads
        "CREATE FUNCTION " + SCHEMA + ".NEXTVAL(SESSION INT, SEQUENCE_NAME VARCHAR(257), TAKEN BIGINT) RETURNS BIGINT LANGUAGE JAVA "
                + "PARAMETER STYLE JAVA NO SQL RETURNS NULL ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".nextValue'",
        "CREATE FUNCTION " + SCHEMA + ".CURRVAL(SESSION INT, SEQUENCE_NAME VARCHAR(257)) RETURNS BIGINT LANGUAGE JAVA "
                + "PARAMETER STYLE JAVA NO SQL EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".currentValue'",
        // a row's change number (ORA_ROWSCN; JavaDB keeps none), by its table, key and values
        "CREATE FUNCTION " + SCHEMA + ".ROW_SCN(TABLE_NAME VARCHAR(257), ROW_KEY VARCHAR(32672), ROW_VALUES VARCHAR(32672)) RETURNS BIGINT "
                + "LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL CALLED ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".rowScn'",
        // an object's number (JavaDB's ids are text, and a PL/SQL unit has none): the hash of its owner, name and type
        "CREATE FUNCTION " + SCHEMA + ".OBJECT_NUMBER(OWNER " + NAME + ", NAME " + NAME + ", TYPE VARCHAR(23)) RETURNS INT LANGUAGE JAVA "
                + "PARAMETER STYLE JAVA NO SQL RETURNS NULL ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".objectNumber'",
        // tables, views, sequences and routines (JavaDB's system tables are the database's own)
        "CREATE VIEW " + SCHEMA + ".ALL_OBJECTS (OWNER, OBJECT_NAME, SUBOBJECT_NAME, OBJECT_ID, DATA_OBJECT_ID, OBJECT_TYPE, "
                + "CREATED, LAST_DDL_TIME, \"TIMESTAMP\", STATUS, \"TEMPORARY\", GENERATED, SECONDARY, NAMESPACE, EDITION_NAME, "
                + "SHARING, EDITIONABLE, ORACLE_MAINTAINED, APPLICATION, DEFAULT_COLLATION, DUPLICATED, SHARDED, CREATED_APPID, "
                + "CREATED_VSNID, MODIFIED_APPID, MODIFIED_VSNID) AS SELECT s.SCHEMANAME, t.TABLENAME, CAST(NULL AS " + NAME + "), "
                + number("s.SCHEMANAME", "t.TABLENAME", "CASE t.TABLETYPE WHEN 'V' THEN 'VIEW' ELSE 'TABLE' END") + ", CAST(NULL AS TIMESTAMP), "
                + "CAST(NULL AS TIMESTAMP), CAST(NULL AS VARCHAR(19)), 'VALID', 'N', 'N', 'N', 1, CAST(NULL AS " + NAME + "), "
                + "'NONE', CAST(NULL AS VARCHAR(3)), CASE t.TABLETYPE WHEN 'S' THEN 'Y' ELSE 'N' END, 'N', "
                + "CAST(NULL AS VARCHAR(100)), 'N', 'N', CAST(NULL AS INT), CAST(NULL AS INT), CAST(NULL AS INT), "
                + "CAST(NULL AS INT)" + TABLES + " WHERE t.TABLETYPE IN ('T', 'V', 'S') UNION ALL SELECT s.SCHEMANAME, q.SEQUENCENAME, "
                + "CAST(NULL AS " + NAME + "), " + number("s.SCHEMANAME", "q.SEQUENCENAME", "CAST('SEQUENCE' AS VARCHAR(23))") + ", CAST(NULL AS TIMESTAMP), CAST(NULL AS TIMESTAMP), "
                + "CAST(NULL AS VARCHAR(19)), 'VALID', 'N', 'N', 'N', 1, CAST(NULL AS " + NAME + "), 'NONE', CAST(NULL AS VARCHAR(3)), 'N', "
                + "'N', CAST(NULL AS VARCHAR(100)), 'N', 'N', CAST(NULL AS INT), CAST(NULL AS INT), CAST(NULL AS INT), CAST(NULL AS INT) "
                + "FROM SYS.SYSSEQUENCES q JOIN SYS.SYSSCHEMAS s ON q.SCHEMAID = s.SCHEMAID UNION ALL SELECT s.SCHEMANAME, g.CONGLOMERATENAME, "
                // the indexes made by CREATE INDEX, as ALL_INDEXES lists them
                + "CAST(NULL AS " + NAME + "), " + number("s.SCHEMANAME", "g.CONGLOMERATENAME", "CAST('INDEX' AS VARCHAR(23))") + ", CAST(NULL AS TIMESTAMP), "
                + "CAST(NULL AS TIMESTAMP), CAST(NULL AS VARCHAR(19)), 'VALID', 'N', 'N', 'N', 4, CAST(NULL AS " + NAME + "), 'NONE', "
                + "CAST(NULL AS VARCHAR(3)), 'N', 'N', CAST(NULL AS VARCHAR(100)), 'N', 'N', CAST(NULL AS INT), CAST(NULL AS INT), "
                + "CAST(NULL AS INT), CAST(NULL AS INT) FROM SYS.SYSCONGLOMERATES g JOIN SYS.SYSTABLES t ON g.TABLEID = t.TABLEID "
                + "JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID WHERE g.ISINDEX AND NOT g.ISCONSTRAINT UNION ALL SELECT s.SCHEMANAME, a.ALIAS, "
                // the routines (JavaDB's procedures and functions) and synonyms, those of its own schemas as the dictionary's own
                + "CAST(NULL AS " + NAME + "), " + number("s.SCHEMANAME", "a.ALIAS", "CASE a.ALIASTYPE WHEN 'P' THEN 'PROCEDURE' WHEN 'S' THEN 'SYNONYM' ELSE 'FUNCTION' END") + ", "
                + "CAST(NULL AS TIMESTAMP), CAST(NULL AS TIMESTAMP), CAST(NULL AS VARCHAR(19)), 'VALID', 'N', 'N', 'N', 1, "
                + "CAST(NULL AS " + NAME + "), 'NONE', CAST(NULL AS VARCHAR(3)), CASE WHEN s.SCHEMANAME LIKE 'SYS%' OR s.SCHEMANAME IN "
                + "('SQLJ', '" + SCHEMA + "', 'DBMS_METADATA') THEN 'Y' ELSE 'N' END, 'N', CAST(NULL AS VARCHAR(100)), 'N', 'N', "
                + "CAST(NULL AS INT), CAST(NULL AS INT), CAST(NULL AS INT), CAST(NULL AS INT) FROM SYS.SYSALIASES a "
                + "JOIN SYS.SYSSCHEMAS s ON a.SCHEMAID = s.SCHEMAID WHERE a.ALIASTYPE IN ('P', 'F', 'S') UNION ALL "
                // the packages made from a package's DDL (OracleEmulatorCapture): a schema of the package's routines
                + "SELECT s.AUTHORIZATIONID, s.SCHEMANAME, CAST(NULL AS " + NAME + "), " + number("s.AUTHORIZATIONID", "s.SCHEMANAME", "CAST('PACKAGE' AS VARCHAR(23))") + ", "
                + "CAST(NULL AS TIMESTAMP), CAST(NULL AS TIMESTAMP), CAST(NULL AS VARCHAR(19)), 'VALID', 'N', 'N', 'N', 1, CAST(NULL AS " + NAME + "), "
                + "'NONE', CAST(NULL AS VARCHAR(3)), 'N', 'N', CAST(NULL AS VARCHAR(100)), 'N', 'N', CAST(NULL AS INT), CAST(NULL AS INT), "
                + "CAST(NULL AS INT), CAST(NULL AS INT) FROM SYS.SYSSCHEMAS s WHERE s.SCHEMAID IN (SELECT a.SCHEMAID FROM SYS.SYSALIASES a "
                + "WHERE CAST(a.JAVACLASSNAME AS VARCHAR(200)) = '" + OracleEmulatorCapture.class.getName() + "') UNION ALL "
                // the PL/SQL procedures and functions
                + "SELECT OWNER, NAME, CAST(NULL AS " + NAME + "), " + SCHEMA + ".OBJECT_NUMBER(OWNER, NAME, TYPE), CAST(NULL AS INT), TYPE, CAST(NULL AS TIMESTAMP), "
                + "CAST(NULL AS TIMESTAMP), CAST(NULL AS VARCHAR(19)), 'VALID', 'N', 'N', 'N', 1, CAST(NULL AS " + NAME + "), 'NONE', "
                + "CAST(NULL AS VARCHAR(3)), 'N', 'N', CAST(NULL AS VARCHAR(100)), 'N', 'N', CAST(NULL AS INT), CAST(NULL AS INT), "
                + "CAST(NULL AS INT), CAST(NULL AS INT) FROM " + SCHEMA + ".SOURCE WHERE LINE = 1",
        "CREATE VIEW " + SCHEMA + ".ALL_TABLES (OWNER, TABLE_NAME, STATUS, \"TEMPORARY\", NESTED) AS SELECT s.SCHEMANAME, "
                + "t.TABLENAME, 'VALID', 'N', 'NO'" + TABLES + " WHERE t.TABLETYPE IN ('T', 'S')",
        // the indexes made by CREATE INDEX (those that hold a key are the key's)
        "CREATE VIEW " + SCHEMA + ".ALL_INDEXES (OWNER, INDEX_NAME, INDEX_TYPE, TABLE_OWNER, TABLE_NAME, TABLE_TYPE, "
                + "UNIQUENESS, STATUS, GENERATED, SECONDARY, CONSTRAINT_INDEX) AS SELECT s.SCHEMANAME, g.CONGLOMERATENAME, "
                + "'NORMAL', s.SCHEMANAME, t.TABLENAME, 'TABLE', CASE WHEN CAST(g.DESCRIPTOR AS VARCHAR(1000)) LIKE 'UNIQUE%' "
                + "THEN 'UNIQUE' ELSE 'NONUNIQUE' END, 'VALID', 'N', 'N', 'NO' FROM SYS.SYSCONGLOMERATES g "
                + "JOIN SYS.SYSTABLES t ON g.TABLEID = t.TABLEID JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID "
                + "WHERE g.ISINDEX AND NOT g.ISCONSTRAINT",
        "CREATE VIEW " + SCHEMA + ".ALL_TRIGGERS (OWNER, TRIGGER_NAME, TRIGGER_TYPE, TRIGGERING_EVENT, TABLE_OWNER, "
                + "BASE_OBJECT_TYPE, TABLE_NAME, STATUS) AS SELECT s.SCHEMANAME, r.TRIGGERNAME, CASE r.FIRINGTIME WHEN 'B' "
                + "THEN 'BEFORE' ELSE 'AFTER' END || CASE r.TYPE WHEN 'R' THEN ' EACH ROW' ELSE ' STATEMENT' END, "
                + "CASE r.EVENT WHEN 'I' THEN 'INSERT' WHEN 'U' THEN 'UPDATE' ELSE 'DELETE' END, ts.SCHEMANAME, 'TABLE', "
                + "t.TABLENAME, CASE r.STATE WHEN 'E' THEN 'ENABLED' ELSE 'DISABLED' END FROM SYS.SYSTRIGGERS r "
                + "JOIN SYS.SYSSCHEMAS s ON r.SCHEMAID = s.SCHEMAID JOIN SYS.SYSTABLES t ON r.TABLEID = t.TABLEID "
                + "JOIN SYS.SYSSCHEMAS ts ON t.SCHEMAID = ts.SCHEMAID",
        // a constraint disabled (JavaDB enforces all it has): dropped, its definition kept here until it is enabled
        "CREATE TABLE " + SCHEMA + ".DISABLED_CONSTRAINTS (OWNER " + NAME + " NOT NULL, TABLE_NAME " + NAME + " NOT NULL, CONSTRAINT_NAME " + NAME
                + " NOT NULL, CONSTRAINT_TYPE CHAR(1) NOT NULL, DEFINITION VARCHAR(4000) NOT NULL)",
        // JavaDB keeps no comments: COMMENT ON keeps them here, by the table's id (a table made again has none)
        "CREATE TABLE " + SCHEMA + ".COMMENTS (TABLEID CHAR(36) NOT NULL, COLUMN_NAME " + NAME + ", COMMENTS VARCHAR(4000) NOT NULL)",
        "CREATE VIEW " + SCHEMA + ".ALL_TAB_COMMENTS (OWNER, TABLE_NAME, TABLE_TYPE, COMMENTS) AS SELECT s.SCHEMANAME, "
                + "t.TABLENAME, CASE t.TABLETYPE WHEN 'V' THEN 'VIEW' ELSE 'TABLE' END, k.COMMENTS" + TABLES + " LEFT JOIN " + SCHEMA
                + ".COMMENTS k ON k.TABLEID = t.TABLEID AND k.COLUMN_NAME IS NULL",
        "CREATE VIEW " + SCHEMA + ".ALL_COL_COMMENTS (OWNER, TABLE_NAME, COLUMN_NAME, COMMENTS) AS SELECT s.SCHEMANAME, "
                + "t.TABLENAME, c.COLUMNNAME, k.COMMENTS" + TABLES + " JOIN SYS.SYSCOLUMNS c "
                + "ON c.REFERENCEID = t.TABLEID LEFT JOIN " + SCHEMA + ".COMMENTS k ON k.TABLEID = t.TABLEID AND k.COLUMN_NAME = c.COLUMNNAME",
        // each column of a table or view, its type's name and sizes read from JavaDB's type descriptor ("DECIMAL(5,0) NOT NULL")
        "CREATE FUNCTION " + SCHEMA + ".COLUMN_TYPE(DESCRIPTOR VARCHAR(200), PART VARCHAR(9)) RETURNS VARCHAR(128) LANGUAGE JAVA "
                + "PARAMETER STYLE JAVA NO SQL RETURNS NULL ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".columnType'",
        "CREATE VIEW " + SCHEMA + ".ALL_TAB_COLUMNS (OWNER, TABLE_NAME, COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, "
                + "NULLABLE, COLUMN_ID, DATA_DEFAULT, CHAR_LENGTH, DEFAULT_LENGTH, CHAR_USED) AS SELECT s.SCHEMANAME, t.TABLENAME, c.COLUMNNAME, " + SCHEMA + ".COLUMN_TYPE(d.T, 'TYPE'), "
                + "CAST(" + SCHEMA + ".COLUMN_TYPE(d.T, 'LENGTH') AS INT), CAST(" + SCHEMA + ".COLUMN_TYPE(d.T, 'PRECISION') AS INT), "
                + "CAST(" + SCHEMA + ".COLUMN_TYPE(d.T, 'SCALE') AS INT), CASE WHEN d.T LIKE '% NOT NULL' THEN 'N' ELSE 'Y' END, "
                + "c.COLUMNNUMBER, CAST(c.COLUMNDEFAULT AS VARCHAR(4000)), CASE WHEN " + SCHEMA + ".COLUMN_TYPE(d.T, 'TYPE') IN ('CHAR', 'VARCHAR') "
                + "THEN CAST(" + SCHEMA + ".COLUMN_TYPE(d.T, 'LENGTH') AS INT) ELSE 0 END, LENGTH(CAST(c.COLUMNDEFAULT AS VARCHAR(4000))), "
                // JavaDB's lengths of character columns count characters
                + "CASE WHEN " + SCHEMA + ".COLUMN_TYPE(d.T, 'TYPE') IN ('CHAR', 'VARCHAR') THEN 'C' ELSE CAST(NULL AS CHAR(1)) END" + TABLES + " JOIN (SELECT REFERENCEID, COLUMNNUMBER, "
                + "CAST(COLUMNDATATYPE AS VARCHAR(200)) T FROM SYS.SYSCOLUMNS) d ON d.REFERENCEID = t.TABLEID JOIN SYS.SYSCOLUMNS c "
                + "ON c.REFERENCEID = d.REFERENCEID AND c.COLUMNNUMBER = d.COLUMNNUMBER WHERE t.TABLETYPE IN ('T', 'V', 'S')",
        // the columns with the hidden ones: JavaDB has none, so those of ALL_TAB_COLUMNS
        "CREATE VIEW " + SCHEMA + ".ALL_TAB_COLS AS SELECT * FROM " + SCHEMA + ".ALL_TAB_COLUMNS",
        // JavaDB has no external tables (the cart's deploy to a cloud database asks which of its tables are)
        none("ALL_EXTERNAL_TABLES", "OWNER, TABLE_NAME, TYPE_NAME, DEFAULT_DIRECTORY_NAME, ACCESS_PARAMETERS"),
        // JavaDB has no materialized views, so no logs of them
        "CREATE VIEW " + SCHEMA + ".ALL_MVIEW_LOGS (LOG_OWNER, MASTER, LOG_TABLE, LOG_TRIGGER, ROWIDS, PRIMARY_KEY, "
                + "OBJECT_ID, FILTER_COLUMNS, SEQUENCE, INCLUDE_NEW_VALUES, PURGE_ASYNCHRONOUS, PURGE_DEFERRED, PURGE_START, "
                + "PURGE_INTERVAL, LAST_PURGE_DATE, LAST_PURGE_STATUS, NUM_ROWS_PURGED, COMMIT_SCN_BASED, STAGING_LOG) AS "
                + "SELECT s.SCHEMANAME, t.TABLENAME, t.TABLENAME, t.TABLENAME, 'NO', 'NO', 'NO', 'NO', 'NO', 'NO', 'NO', "
                + "'NO', CAST(NULL AS TIMESTAMP), CAST(NULL AS VARCHAR(200)), CAST(NULL AS TIMESTAMP), CAST(NULL AS INT), "
                + "CAST(NULL AS INT), 'NO', 'NO'" + TABLES + " WHERE t.TABLETYPE = 'M'",
        none("ALL_MVIEWS", "OWNER, MVIEW_NAME"), // nor the views themselves
        // the database's one component: the emulator, of its data dictionary's release
        "CREATE VIEW " + SCHEMA + ".PRODUCT_COMPONENT_VERSION (PRODUCT, VERSION, VERSION_FULL, STATUS) AS SELECT "
                + "CAST('Database emulator' AS VARCHAR(80)), v, v, CAST('Production' AS VARCHAR(80)) FROM (VALUES CAST("
                + "SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY('DataDictionaryVersion') AS VARCHAR(80))) d(v)",
        "CREATE VIEW " + SCHEMA + ".ALL_CONSTRAINTS (OWNER, CONSTRAINT_NAME, CONSTRAINT_TYPE, TABLE_NAME, R_OWNER, "
                + "R_CONSTRAINT_NAME, STATUS, GENERATED) AS SELECT s.SCHEMANAME, c.CONSTRAINTNAME, CASE c.TYPE WHEN 'F' THEN 'R' "
                + "ELSE c.TYPE END, t.TABLENAME, rs.SCHEMANAME, rc.CONSTRAINTNAME, CASE WHEN c.STATE IN ('D', 'd') "
                + "THEN 'DISABLED' ELSE 'ENABLED' END, CASE WHEN c.CONSTRAINTNAME LIKE 'SQL%' THEN 'GENERATED NAME' "
                + "ELSE 'USER NAME' END FROM SYS.SYSCONSTRAINTS c JOIN SYS.SYSSCHEMAS s ON c.SCHEMAID = s.SCHEMAID "
                + "JOIN SYS.SYSTABLES t ON c.TABLEID = t.TABLEID LEFT JOIN SYS.SYSFOREIGNKEYS f ON f.CONSTRAINTID = c.CONSTRAINTID "
                + "LEFT JOIN SYS.SYSCONSTRAINTS rc ON rc.CONSTRAINTID = f.KEYCONSTRAINTID "
                + "LEFT JOIN SYS.SYSSCHEMAS rs ON rc.SCHEMAID = rs.SCHEMAID UNION ALL SELECT OWNER, CONSTRAINT_NAME, CONSTRAINT_TYPE, TABLE_NAME, "
                + "CAST(NULL AS VARCHAR(128)), CAST(NULL AS VARCHAR(128)), 'DISABLED', 'USER NAME' FROM " + SCHEMA + ".DISABLED_CONSTRAINTS",
        // the columns of each key (primary, unique, foreign), their places read from the key's index descriptor ("BTREE (2, 1)")
        "CREATE FUNCTION " + SCHEMA + ".KEY_POSITION(DESCRIPTOR VARCHAR(1000), COLUMN_NUMBER INT) RETURNS INT LANGUAGE JAVA "
                + "PARAMETER STYLE JAVA NO SQL RETURNS NULL ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".keyPosition'",
        "CREATE VIEW " + SCHEMA + ".ALL_CONS_COLUMNS (OWNER, CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME, POSITION) AS SELECT s.SCHEMANAME, "
                + "c.CONSTRAINTNAME, t.TABLENAME, l.COLUMNNAME, " + SCHEMA + ".KEY_POSITION(CAST(g.DESCRIPTOR AS VARCHAR(1000)), l.COLUMNNUMBER) "
                + "FROM SYS.SYSCONSTRAINTS c JOIN SYS.SYSSCHEMAS s ON c.SCHEMAID = s.SCHEMAID JOIN SYS.SYSTABLES t ON c.TABLEID = t.TABLEID "
                + "LEFT JOIN SYS.SYSKEYS k ON k.CONSTRAINTID = c.CONSTRAINTID LEFT JOIN SYS.SYSFOREIGNKEYS f ON f.CONSTRAINTID = c.CONSTRAINTID "
                + "JOIN SYS.SYSCONGLOMERATES g ON g.CONGLOMERATEID = COALESCE(k.CONGLOMERATEID, f.CONGLOMERATEID) "
                + "JOIN SYS.SYSCOLUMNS l ON l.REFERENCEID = t.TABLEID "
                + "WHERE " + SCHEMA + ".KEY_POSITION(CAST(g.DESCRIPTOR AS VARCHAR(1000)), l.COLUMNNUMBER) IS NOT NULL",
        "CREATE VIEW " + SCHEMA + ".ALL_USERS (USERNAME, USER_ID, CREATED, COMMON, ORACLE_MAINTAINED) AS SELECT SCHEMANAME, "
                + "CAST(NULL AS INT), CAST(NULL AS TIMESTAMP), 'NO', CASE WHEN SCHEMANAME LIKE 'SYS%' OR SCHEMANAME IN "
                + "('SQLJ', 'NULLID', '" + SCHEMA + "', 'DBMS_METADATA') THEN 'Y' ELSE 'N' END FROM SYS.SYSSCHEMAS",
        // a view's and a trigger's dependencies on the tables and views they read or write (JavaDB's), and the PL/SQL units'
        "CREATE VIEW " + SCHEMA + ".ALL_DEPENDENCIES (OWNER, NAME, TYPE, REFERENCED_OWNER, REFERENCED_NAME, REFERENCED_TYPE, "
                + "REFERENCED_LINK_NAME, DEPENDENCY_TYPE) AS SELECT DISTINCT ds.SCHEMANAME, COALESCE(dt.TABLENAME, r.TRIGGERNAME), "
                + "CASE WHEN dt.TABLENAME IS NULL THEN 'TRIGGER' ELSE 'VIEW' END, ps.SCHEMANAME, "
                + "pt.TABLENAME, CASE pt.TABLETYPE WHEN 'V' THEN 'VIEW' ELSE 'TABLE' END, CAST(NULL AS " + NAME + "), 'HARD' "
                + "FROM SYS.SYSDEPENDS d LEFT JOIN SYS.SYSTABLES dt ON d.DEPENDENTID = dt.TABLEID LEFT JOIN SYS.SYSTRIGGERS r ON d.DEPENDENTID = r.TRIGGERID "
                + "JOIN SYS.SYSSCHEMAS ds ON COALESCE(dt.SCHEMAID, r.SCHEMAID) = ds.SCHEMAID JOIN SYS.SYSTABLES pt ON d.PROVIDERID = pt.TABLEID "
                + "JOIN SYS.SYSSCHEMAS ps ON pt.SCHEMAID = ps.SCHEMAID UNION ALL SELECT OWNER, NAME, TYPE, REFERENCED_OWNER, REFERENCED_NAME, "
                + "REFERENCED_TYPE, CAST(NULL AS " + NAME + "), 'HARD' FROM " + SCHEMA + ".DEPENDENCIES",
        // the routines (JavaDB's procedures and functions, none in a package; then the PL/SQL units and packages' subprograms) and their parameters
        "CREATE VIEW " + SCHEMA + ".ALL_PROCEDURES (OWNER, OBJECT_NAME, PROCEDURE_NAME, OBJECT_TYPE, OVERLOAD) AS SELECT s.SCHEMANAME, "
                + "a.ALIAS, CAST(NULL AS " + NAME + "), CASE a.ALIASTYPE WHEN 'P' THEN 'PROCEDURE' ELSE 'FUNCTION' END, CAST(NULL AS VARCHAR(40)) "
                + "FROM SYS.SYSALIASES a JOIN SYS.SYSSCHEMAS s ON a.SCHEMAID = s.SCHEMAID WHERE a.ALIASTYPE IN ('P', 'F', 'S') UNION ALL "
                + "SELECT OWNER, OBJECT_NAME, PROCEDURE_NAME, OBJECT_TYPE, OVERLOAD FROM " + SCHEMA + ".PROCEDURES",
        "CREATE FUNCTION " + SCHEMA + ".PROCEDURE_COLUMNS() RETURNS TABLE (PROCEDURE_CAT " + NAME + ", PROCEDURE_SCHEM " + NAME
                + ", PROCEDURE_NAME " + NAME + ", COLUMN_NAME " + NAME + ", COLUMN_TYPE SMALLINT, DATA_TYPE INT, TYPE_NAME " + NAME
                + ", \"PRECISION\" INT, LENGTH INT, SCALE SMALLINT, RADIX SMALLINT, NULLABLE SMALLINT, REMARKS VARCHAR(4000), "
                + "COLUMN_DEF VARCHAR(4000), SQL_DATA_TYPE INT, SQL_DATETIME_SUB INT, CHAR_OCTET_LENGTH INT, ORDINAL_POSITION INT) "
                + "LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET READS SQL DATA "
                + "EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".procedureColumns'",
        "CREATE FUNCTION " + SCHEMA + ".FUNCTION_COLUMNS() RETURNS TABLE (FUNCTION_CAT " + NAME + ", FUNCTION_SCHEM " + NAME
                + ", FUNCTION_NAME " + NAME + ", COLUMN_NAME " + NAME + ", COLUMN_TYPE SMALLINT, DATA_TYPE INT, TYPE_NAME " + NAME
                + ", \"PRECISION\" INT, LENGTH INT, SCALE SMALLINT, RADIX SMALLINT, NULLABLE SMALLINT, REMARKS VARCHAR(4000), "
                + "CHAR_OCTET_LENGTH INT, ORDINAL_POSITION INT, IS_NULLABLE VARCHAR(3), SPECIFIC_NAME " + NAME + ") "
                + "LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET READS SQL DATA "
                + "EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".functionColumns'",
        // the unit tester's columns: overloads numbered only in a package (JavaDB has none, a PL/SQL unit's CREATE replaces it), no object types, no ids
        // (ALL_OBJECTS has none of a PL/SQL unit); the sizes and PL/SQL type of a PL/SQL unit's parameter as its text declares them
        "CREATE VIEW " + SCHEMA + ".ALL_ARGUMENTS (OWNER, OBJECT_NAME, PACKAGE_NAME, ARGUMENT_NAME, POSITION, SEQUENCE, "
                + "DATA_LEVEL, DATA_TYPE, IN_OUT, DEFAULT_VALUE, DEFAULT_LENGTH, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, PLS_TYPE, OBJECT_ID, "
                + "OVERLOAD, RADIX, CHARACTER_SET_NAME, TYPE_OWNER, TYPE_NAME, TYPE_SUBNAME, TYPE_LINK, CHAR_LENGTH, CHAR_USED, DEFAULTED, SUBPROGRAM_ID) AS "
                + "SELECT PROCEDURE_SCHEM, PROCEDURE_NAME, CAST(NULL AS " + NAME
                + "), COLUMN_NAME, ORDINAL_POSITION, ORDINAL_POSITION, 0, TYPE_NAME, CASE COLUMN_TYPE WHEN 2 THEN 'IN/OUT' "
                + "WHEN 4 THEN 'OUT' ELSE 'IN' END, CAST(NULL AS VARCHAR(4000)), CAST(NULL AS INT), CAST(NULL AS INT), CAST(NULL AS INT), "
                + "CAST(NULL AS INT), CAST(NULL AS " + NAME + ")" + ARGUMENT_NULLS + ", 'N', 1 FROM TABLE(" + SCHEMA + ".PROCEDURE_COLUMNS()) c "
                // a function's parameters, its return value at position 0 without a name
                + "UNION ALL SELECT FUNCTION_SCHEM, FUNCTION_NAME, CAST(NULL AS " + NAME + "), NULLIF(COLUMN_NAME, ''), ORDINAL_POSITION, "
                + "ORDINAL_POSITION, 0, TYPE_NAME, CASE COLUMN_TYPE WHEN 1 THEN 'IN' WHEN 2 THEN 'IN/OUT' ELSE 'OUT' END, "
                + "CAST(NULL AS VARCHAR(4000)), CAST(NULL AS INT), CAST(NULL AS INT), CAST(NULL AS INT), CAST(NULL AS INT), CAST(NULL AS "
                + NAME + ")" + ARGUMENT_NULLS + ", 'N', 1 FROM TABLE(" + SCHEMA + ".FUNCTION_COLUMNS()) f WHERE COLUMN_TYPE <> 5 "
                + "UNION ALL SELECT OWNER, OBJECT_NAME, PACKAGE_NAME, ARGUMENT_NAME, POSITION, SEQUENCE, 0, DATA_TYPE, "
                + "IN_OUT, DEFAULT_VALUE, LENGTH(DEFAULT_VALUE), DATA_LENGTH, DATA_PRECISION, DATA_SCALE, DATA_TYPE"
                + ARGUMENT_NULLS.replace("CAST(NULL AS VARCHAR(40))", "OVERLOAD") + ", CASE WHEN DEFAULT_VALUE IS NULL THEN 'N' ELSE 'Y' END, "
                // a package's subprogram's number: its place among the package's subprograms as the package declares them
                + "SUBPROGRAM_ID FROM " + SCHEMA + ".ARGUMENTS a",
        // the session's NLS settings: the maker's defaults for AMERICAN_AMERICA
        "CREATE VIEW " + SCHEMA + ".NLS_SESSION_PARAMETERS (PARAMETER, VALUE) AS VALUES (CAST('NLS_LANGUAGE' AS " + NAME + "), "
                + "CAST('AMERICAN' AS VARCHAR(64))), "
                + "('NLS_TERRITORY', 'AMERICA'), ('NLS_CURRENCY', '$'), ('NLS_ISO_CURRENCY', 'AMERICA'), ('NLS_NUMERIC_CHARACTERS', '.,'), "
                + "('NLS_CALENDAR', 'GREGORIAN'), ('NLS_DATE_FORMAT', 'DD-MON-RR'), ('NLS_DATE_LANGUAGE', 'AMERICAN'), "
                + "('NLS_SORT', 'BINARY'), ('NLS_TIME_FORMAT', 'HH.MI.SSXFF AM'), ('NLS_TIMESTAMP_FORMAT', 'DD-MON-RR HH.MI.SSXFF AM'), "
                + "('NLS_TIME_TZ_FORMAT', 'HH.MI.SSXFF AM TZR'), ('NLS_TIMESTAMP_TZ_FORMAT', 'DD-MON-RR HH.MI.SSXFF AM TZR'), "
                + "('NLS_DUAL_CURRENCY', '$'), ('NLS_COMP', 'BINARY'), ('NLS_LENGTH_SEMANTICS', 'BYTE'), ('NLS_NCHAR_CONV_EXCP', 'FALSE')",
        // the database's NLS settings: the session's, and the character sets of JavaDB's text (Unicode)
        "CREATE VIEW " + SCHEMA + ".NLS_DATABASE_PARAMETERS (PARAMETER, VALUE) AS SELECT PARAMETER, VALUE FROM " + SCHEMA
                + ".NLS_SESSION_PARAMETERS UNION ALL VALUES (CAST('NLS_CHARACTERSET' AS " + NAME + "), "
                + "CAST('AL32UTF8' AS VARCHAR(64))), ('NLS_NCHAR_CHARACTERSET', 'AL16UTF16')",
        // the PL/SQL units' compilation errors: none (the emulator keeps a unit's source as written and compiles none of it)
        none("ALL_ERRORS", "OWNER, NAME, TYPE, SEQUENCE INT, LINE INT, POSITION INT, TEXT, ATTRIBUTE, MESSAGE_NUMBER INT"),
        // the scheduler's other objects: none (the columns its screens name; a number's column says INT); its jobs, programs,
        // schedules, chains and job classes are OracleEmulatorScheduler's
        none("ALL_SCHEDULER_NOTIFICATIONS", "OWNER, JOB_NAME, RECIPIENT, SENDER, SUBJECT, BODY, FILTER_CONDITION, EVENT"),
        none("ALL_SCHEDULER_CREDENTIALS", "OWNER, CREDENTIAL_NAME, USERNAME, COMMENTS"),
        none("ALL_SCHEDULER_DB_DESTS", "OWNER, DESTINATION_NAME, CONNECT_INFO, AGENT, ENABLED, COMMENTS"),
        none("ALL_SCHEDULER_EXTERNAL_DESTS", "DESTINATION_NAME, HOSTNAME, PORT, AGENT, ENABLED, COMMENTS"),
        none("ALL_SCHEDULER_DESTS", "OWNER, DESTINATION_NAME, DESTINATION_TYPE, ENABLED, COMMENTS"),
        none("ALL_SCHEDULER_GROUPS", "OWNER, GROUP_NAME, GROUP_TYPE, ENABLED, NUMBER_OF_MEMBERS INT, COMMENTS"),
        none("ALL_SCHEDULER_GROUP_MEMBERS", "OWNER, GROUP_NAME, MEMBER_NAME"),
        none("ALL_SCHEDULER_FILE_WATCHERS", "OWNER, FILE_WATCHER_NAME, ENABLED, DESTINATION_OWNER, DESTINATION, DIRECTORY_PATH, FILE_NAME, "
                + "CREDENTIAL_OWNER, CREDENTIAL_NAME, MIN_FILE_SIZE INT, STEADY_STATE_DURATION, COMMENTS"),
        none("ALL_SCHEDULER_WINDOWS", "OWNER, WINDOW_NAME, RESOURCE_PLAN, SCHEDULE_OWNER, SCHEDULE_NAME, REPEAT_INTERVAL, WINDOW_PRIORITY, "
                + "ENABLED, COMMENTS"),
        none("ALL_SCHEDULER_WINDOW_GROUPS", "WINDOW_GROUP_NAME, ENABLED, NUMBER_OF_WINDOWS INT, COMMENTS"),
        // JavaDB has no services and no resource manager: no services, consumer groups or plans (the scheduler's job
        // classes and windows name them)
        none("ALL_SERVICES", "NAME, NETWORK_NAME"),
        none("DBA_RSRC_CONSUMER_GROUPS", "CONSUMER_GROUP, COMMENTS"),
        none("DBA_RSRC_PLANS", "PLAN, COMMENTS"),
        // the roles: DBA, which the database's owner holds (JavaDB's owner may do all), and those made by CREATE ROLE, with
        // the grants of roles (no TABLE_NAME) and of privileges on objects (OracleEmulatorRoles: JavaDB keeps them only
        // with SQL authorization, which the emulator's database has not on)
        "CREATE TABLE " + SCHEMA + ".ROLES (ROLE " + NAME + " PRIMARY KEY, ORACLE_MAINTAINED VARCHAR(1) NOT NULL)",
        "INSERT INTO " + SCHEMA + ".ROLES VALUES ('DBA', 'Y'), ('CONNECT', 'Y'), ('RESOURCE', 'Y')",
        "CREATE TABLE " + SCHEMA + ".GRANTS (GRANTEE " + NAME + " NOT NULL, PRIVILEGE " + NAME + " NOT NULL, OWNER " + NAME + ", "
                + "TABLE_NAME " + NAME + ", GRANTOR " + NAME + ", ADMIN_OPTION VARCHAR(3) NOT NULL)",
        "CREATE VIEW " + SCHEMA + ".DBA_ROLES (ROLE, ORACLE_MAINTAINED) AS SELECT ROLE, ORACLE_MAINTAINED FROM " + SCHEMA + ".ROLES",
        "CREATE VIEW " + SCHEMA + ".DBA_ROLE_PRIVS (GRANTEE, GRANTED_ROLE, ADMIN_OPTION, DEFAULT_ROLE) AS SELECT AUTHORIZATIONID, "
                + "CAST('DBA' AS " + NAME + "), 'YES', 'YES' FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = 'SYS' UNION ALL SELECT GRANTEE, "
                + "PRIVILEGE, ADMIN_OPTION, 'YES' FROM " + SCHEMA + ".GRANTS WHERE TABLE_NAME IS NULL",
        "CREATE VIEW " + SCHEMA + ".DBA_TAB_PRIVS (GRANTEE, OWNER, TABLE_NAME, GRANTOR, PRIVILEGE, GRANTABLE) AS SELECT GRANTEE, "
                + "OWNER, TABLE_NAME, GRANTOR, PRIVILEGE, ADMIN_OPTION FROM " + SCHEMA + ".GRANTS WHERE TABLE_NAME IS NOT NULL",
        // the roles of the session's user and of PUBLIC, and the roles granted to those
        "CREATE VIEW " + SCHEMA + ".SESSION_ROLES (ROLE) AS SELECT GRANTED_ROLE FROM " + SCHEMA + ".DBA_ROLE_PRIVS "
                + "WHERE GRANTEE IN (CURRENT_USER, 'PUBLIC') UNION SELECT n.GRANTED_ROLE FROM " + SCHEMA + ".DBA_ROLE_PRIVS d JOIN "
                + SCHEMA + ".DBA_ROLE_PRIVS n ON n.GRANTEE = d.GRANTED_ROLE WHERE d.GRANTEE IN (CURRENT_USER, 'PUBLIC')",
        // the system privileges the program asks about: each user has them all (OracleEmulatorRoles takes a grant of one and keeps none)
        "CREATE VIEW " + SCHEMA + ".SESSION_PRIVS (PRIVILEGE) AS SELECT CAST(RTRIM(PRIVILEGE) AS " + NAME + ") FROM (VALUES 'CREATE SESSION', "
                + "'CREATE TABLE', 'CREATE VIEW', 'CREATE SEQUENCE', 'CREATE PROCEDURE', 'CREATE TRIGGER', 'CREATE TYPE', 'CREATE SYNONYM', "
                + "'CREATE PUBLIC SYNONYM', 'DROP PUBLIC SYNONYM', 'CREATE ROLE', 'CREATE USER', 'UNLIMITED TABLESPACE', 'ADVISOR', "
                + "'ADMINISTER SQL TUNING SET', 'SELECT ANY DICTIONARY') p (PRIVILEGE)",
        // the system privileges granted to the session's user (each it has) and to its roles (DBA holds them all)
        "CREATE VIEW " + SCHEMA + ".USER_SYS_PRIVS (USERNAME, PRIVILEGE, ADMIN_OPTION) AS SELECT CAST(CURRENT_USER AS " + NAME + "), "
                + "PRIVILEGE, 'NO' FROM " + SCHEMA + ".SESSION_PRIVS",
        "CREATE VIEW " + SCHEMA + ".ROLE_SYS_PRIVS (ROLE, PRIVILEGE, ADMIN_OPTION) AS SELECT r.ROLE, p.PRIVILEGE, 'NO' FROM " + SCHEMA
                + ".SESSION_ROLES r, " + SCHEMA + ".SESSION_PRIVS p WHERE r.ROLE = 'DBA'",
        // the roles granted to the session's user and to PUBLIC
        "CREATE VIEW " + SCHEMA + ".USER_ROLE_PRIVS (USERNAME, GRANTED_ROLE, ADMIN_OPTION, DEFAULT_ROLE) AS SELECT GRANTEE, "
                + "GRANTED_ROLE, ADMIN_OPTION, DEFAULT_ROLE FROM " + SCHEMA + ".DBA_ROLE_PRIVS WHERE GRANTEE IN (CURRENT_USER, 'PUBLIC')",
        "CREATE VIEW " + SCHEMA + ".DBA_USERS (USERNAME, USER_ID, CREATED, ORACLE_MAINTAINED) AS SELECT USERNAME, USER_ID, CREATED, "
                + "ORACLE_MAINTAINED FROM " + SCHEMA + ".ALL_USERS",
        // the database's tablespaces, those it is made with and those CREATE TABLESPACE adds (OracleEmulatorRoles)
        "CREATE TABLE " + SCHEMA + ".TABLESPACES (TABLESPACE_NAME " + NAME + " PRIMARY KEY, CONTENTS VARCHAR(21) NOT NULL, "
                + "STATUS VARCHAR(9) NOT NULL, ENCRYPTED VARCHAR(3) NOT NULL)",
        "INSERT INTO " + SCHEMA + ".TABLESPACES VALUES ('SYSTEM', 'PERMANENT', 'ONLINE', 'NO'), ('SYSAUX', 'PERMANENT', 'ONLINE', 'NO'), "
                + "('USERS', 'PERMANENT', 'ONLINE', 'NO'), ('TEMP', 'TEMPORARY', 'ONLINE', 'NO')",
        "CREATE VIEW " + SCHEMA + ".DBA_TABLESPACES AS SELECT * FROM " + SCHEMA + ".TABLESPACES",
        "CREATE VIEW " + SCHEMA + ".USER_TABLESPACES AS SELECT * FROM " + SCHEMA + ".TABLESPACES",
        // JavaDB's synonyms (each of a schema: JavaDB has no public ones), the object of each read from JavaDB's alias
        "CREATE FUNCTION " + SCHEMA + ".SYNONYM_TARGET(SCHEMA_NAME " + NAME + ", NAME " + NAME + ", PART VARCHAR(5)) RETURNS " + NAME
                + " LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA RETURNS NULL ON NULL INPUT EXTERNAL NAME '"
                + OracleEmulatorDictionary.class.getName() + ".synonymTarget'",
        "CREATE VIEW " + SCHEMA + ".ALL_SYNONYMS (OWNER, SYNONYM_NAME, TABLE_OWNER, TABLE_NAME, DB_LINK) AS SELECT s.SCHEMANAME, a.ALIAS, "
                + SCHEMA + ".SYNONYM_TARGET(s.SCHEMANAME, a.ALIAS, 'OWNER'), " + SCHEMA + ".SYNONYM_TARGET(s.SCHEMANAME, a.ALIAS, 'NAME'), "
                + "CAST(NULL AS " + NAME + ") FROM SYS.SYSALIASES a JOIN SYS.SYSSCHEMAS s ON a.SCHEMAID = s.SCHEMAID WHERE a.ALIASTYPE = 'S'",
        "CREATE FUNCTION " + SCHEMA + ".REPLACE(TEXT VARCHAR(32672), SEARCH VARCHAR(32672), REPLACEMENT VARCHAR(32672)) "
                + "RETURNS VARCHAR(32672) LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL CALLED ON NULL INPUT "
                + "EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".replace'",
        "CREATE SCHEMA DBMS_METADATA",
        "CREATE FUNCTION DBMS_METADATA.GET_DDL(TRANSFORM VARCHAR(2000), OBJECT_TYPE " + NAME + ", NAME " + NAME + ", OBJECT_SCHEMA "
                + NAME + ") RETURNS VARCHAR(32672) LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA CALLED ON NULL INPUT "
                + "EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".getDdl'",
        "CREATE FUNCTION DBMS_METADATA.GET_SXML(TRANSFORM VARCHAR(2000), OBJECT_TYPE " + NAME + ", NAME " + NAME + ", OBJECT_SCHEMA "
                + NAME + ") RETURNS VARCHAR(32672) LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA CALLED ON NULL INPUT "
                + "EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".getSxml'",
        "CREATE FUNCTION DBMS_METADATA.GET_DEPENDENT_DDL(TRANSFORM VARCHAR(2000), OBJECT_TYPE " + NAME + ", BASE_OBJECT_NAME " + NAME
                + ") RETURNS VARCHAR(32672) LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA "
                + "CALLED ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".getDependentDdl'",
        "CREATE SCHEMA UTL_RAW",
        "CREATE FUNCTION UTL_RAW.CAST_TO_RAW(C VARCHAR(32672)) RETURNS VARCHAR(32672) FOR BIT DATA LANGUAGE JAVA PARAMETER STYLE JAVA "
                + "NO SQL RETURNS NULL ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".castToRaw'",
        "CREATE SCHEMA UTL_ENCODE",
        "CREATE FUNCTION UTL_ENCODE.UUENCODE(R VARCHAR(32672) FOR BIT DATA, TYPE VARCHAR(10), FILENAME VARCHAR(128)) RETURNS "
                + "VARCHAR(32672) FOR BIT DATA LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL RETURNS NULL ON NULL INPUT "
                + "EXTERNAL NAME '" + OracleEmulatorDictionary.class.getName() + ".uuencode'",
    };

    /** A view of no rows with the named columns (text, or of the type a column names after a space). */
    private static String none(String view, String columns) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (String column : columns.split(",\\s*")) {
            String[] part = column.split(" ");
            names.append(names.length() == 0 ? "" : ", ").append(part[0]);
            values.append(values.length() == 0 ? "" : ", ").append("CAST(NULL AS ").append(part.length > 1 ? part[1] : "VARCHAR(4000)").append(')');
        }
        return "CREATE VIEW " + SCHEMA + "." + view + " (" + names + ") AS SELECT " + values + " FROM SYSIBM.SYSDUMMY1 WHERE 1 = 0";
    }

    /** ALL_TAB_PRIVS: a row for each privilege a table's grant holds (Y: with the grant option). */
    private static String privileges() {
        StringBuilder sql = new StringBuilder("CREATE VIEW " + SCHEMA + ".ALL_TAB_PRIVS (GRANTOR, GRANTEE, TABLE_SCHEMA, "
                + "TABLE_NAME, PRIVILEGE, GRANTABLE, HIERARCHY, COMMON, TYPE, INHERITED) AS ");
        String[] privileges = { "SELECT", "DELETE", "INSERT", "UPDATE", "REFERENCES", "TRIGGER" };
        for (int i = 0; i < privileges.length; i++) {
            String column = "p." + privileges[i] + "PRIV";
            sql.append(i == 0 ? "" : " UNION ALL ").append("SELECT p.GRANTOR, p.GRANTEE, s.SCHEMANAME, t.TABLENAME, '")
                    .append(privileges[i]).append("', CASE ").append(column).append(" WHEN 'Y' THEN 'YES' ELSE 'NO' END, 'NO', ")
                    .append("'NO', CASE t.TABLETYPE WHEN 'V' THEN 'VIEW' ELSE 'TABLE' END, 'NO' FROM SYS.SYSTABLEPERMS p ")
                    .append("JOIN SYS.SYSTABLES t ON p.TABLEID = t.TABLEID JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID ")
                    .append("WHERE ").append(column).append(" <> 'N'");
        }
        return sql.append(" UNION ALL SELECT GRANTOR, GRANTEE, OWNER, TABLE_NAME, PRIVILEGE, GRANTABLE, 'NO', 'NO', CAST(NULL AS "
                + "VARCHAR(24)), 'NO' FROM " + SCHEMA + ".DBA_TAB_PRIVS").toString(); // the grants the emulator keeps
    }

    /**
     * ALL_TAB_COLUMNS' type columns from a column's type descriptor: TYPE its name ("VARCHAR", "DECIMAL"), PRECISION and
     * SCALE a number's sizes, LENGTH any other type's size; null where the type has none.
     */
    public static String columnType(String descriptor, String part) {
        String text = descriptor.endsWith(" NOT NULL") ? descriptor.substring(0, descriptor.length() - " NOT NULL".length()) : descriptor;
        int open = text.indexOf('(');
        int close = text.indexOf(')', open + 1);
        String name = open < 0 || close < 0 ? text.trim() : (text.substring(0, open).trim() + " " + text.substring(close + 1).trim()).trim();
        String[] sizes = open < 0 || close < 0 ? new String[0] : text.substring(open + 1, close).split(",");
        boolean number = name.equals("DECIMAL") || name.equals("NUMERIC");
        switch (part) {
        case "TYPE": // a binary, long or geometry column by Oracle's name of its type (as the emulator makes it)
            return name.equals("VARCHAR FOR BIT DATA") ? "RAW" : name.equals("LONG VARCHAR FOR BIT DATA") ? "LONG RAW"
                    : name.equals("LONG VARCHAR") ? "LONG" : name.equals(OracleEmulatorSpatial.DERBY_TYPE) ? "SDO_GEOMETRY" : name;
        case "LENGTH":
            return number || sizes.length == 0 ? null : sizes[0].trim();
        case "PRECISION":
            return number && sizes.length > 0 ? sizes[0].trim() : null;
        case "SCALE":
            return number && sizes.length > 1 ? sizes[1].trim() : number ? "0" : null;
        default:
            return null;
        }
    }

    /** An object's number, ALL_OBJECTS' OBJECT_ID (and NAME_RESOLVE's): the hash of its owner, name and type. */
    public static int objectNumber(String owner, String name, String type) {
        return (owner + "." + name + "." + type.trim()).hashCode() & Integer.MAX_VALUE; // a CASE's CHAR pads "VIEW"
    }

    /** The place (from 1) of the column of the number in an index descriptor's list ("UNIQUE BTREE (2, 1)"); null where it is not there. */
    public static Integer keyPosition(String descriptor, int column) {
        Matcher m = Pattern.compile("\\d+").matcher(descriptor.substring(descriptor.indexOf('(') + 1));
        for (int position = 1; m.find(); position++) {
            if (Integer.parseInt(m.group()) == column) {
                return position;
            }
        }
        return null;
    }

    /** ALL_SYNONYMS' TABLE_OWNER (PART OWNER) or TABLE_NAME of a synonym: JavaDB's alias names its object as "SCHEMA"."TABLE". */
    public static String synonymTarget(String schema, String name, String part) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection"); PreparedStatement ps = conn.prepareStatement(
                "SELECT a.ALIASINFO FROM SYS.SYSALIASES a JOIN SYS.SYSSCHEMAS s ON a.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ? "
                + "AND a.ALIAS = ? AND a.ALIASTYPE = 'S'")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                Matcher m = Pattern.compile("\"((?:[^\"]|\"\")*)\"\\.\"((?:[^\"]|\"\")*)\"").matcher(rs.next() ? String.valueOf(rs.getObject(1)) : "");
                return m.matches() ? m.group("OWNER".equals(part) ? 1 : 2).replace("\"\"", "\"") : null;
            }
        }
    }

    /**
     * A statement whose rows end at a ROWNUM (a condition "rownum < n", "<= n" or "= 1" of a WHERE clause, alone or among
     * others joined by AND) with JavaDB's FETCH FIRST of as many rows, the condition left out: at the end of its query, or,
     * where the query is a branch of a set operator or ORDER BY follows it (the maker's database numbers the rows first), in
     * a derived table of its own; a query that groups its rows (an aggregate, GROUP BY) reads them from a derived table
     * of its first rows, as the maker's database numbers the rows it reads before it groups them.
     */
    static String rownum(String sql) {
        int n = 0;
        for (Matcher m = ROWNUM.matcher(sql); m.find();) {
            long rows = Long.parseLong(m.group(3)) - (m.group(2).equals("<") ? 1 : 0);
            if (m.group(2).equals("=") && rows != 1 || rows < 1) {
                continue;
            }
            String rest = sql.substring(0, m.start()) + (m.group(4) == null ? "" : " " + m.group(1)) + sql.substring(m.end());
            int begin = m.start(), end = m.start();
            for (int depth = 0; begin > 0 && !(rest.charAt(begin - 1) == '(' && depth-- == 0); begin--) { // back to the query's start
                char c = rest.charAt(begin - 1);
                depth += c == ')' ? 1 : 0;
                begin = c == '\'' ? Math.max(rest.lastIndexOf('\'', begin - 2), 0) + 1 : begin;
                Matcher set = SET_OPERATOR.matcher(rest).region(begin - 1, m.start()).useTransparentBounds(true);
                if (depth == 0 && set.lookingAt()) {
                    begin = set.end();
                    break;
                }
            }
            for (int depth = 0; end < rest.length() && !(rest.charAt(end) == ')' && depth-- == 0); end++) { // on to its end
                char c = rest.charAt(end);
                depth += c == '(' ? 1 : 0;
                end = c == '\'' ? Math.max(rest.indexOf('\'', end + 1), end) : end;
                if (depth == 0 && QUERY_GOES_ON.matcher(rest).region(end, rest.length()).useTransparentBounds(true).lookingAt()) {
                    break;
                }
            }
            int from = topLevel(rest, FROM, begin, end), tail = from < 0 ? -1 : topLevel(rest, GROUPED, from, end);
            if (from >= 0 && (tail >= 0 || AGGREGATE.matcher(rest.substring(begin, from)).find())) { // rows read first, then grouped
                tail = tail < 0 ? end : tail;
                String source = rest.substring(from + 4, tail).strip(), outer = rest.substring(begin, from) + "\0" + rest.substring(tail, end);
                Matcher table = ONE_TABLE.matcher(source);
                String read = "SELECT * FROM " + source + " FETCH FIRST " + rows + " ROWS ONLY", name = table.matches()
                        ? (table.group(2) == null ? table.group(1) : table.group(2)) : "ROWNUM___" + ++n;
                if (NUMBERED.matcher(outer).find()) { // the row's number kept for the query's own ROWNUM
                    read = "SELECT ROWNUM___" + ++n + ".*, ROWNUM ROWNUM___ FROM (" + read + ") ROWNUM___" + n;
                    outer = NUMBERED.matcher(outer).replaceAll(name + ".ROWNUM___");
                }
                sql = rest.substring(0, begin) + outer.replace("\0", "FROM (" + read + ") " + name + " ") + rest.substring(end);
                m = ROWNUM.matcher(sql);
                continue;
            }
            String limited = rest.substring(begin, end).stripTrailing() + " FETCH FIRST " + rows + " ROWS ONLY";
            boolean alone = (end == rest.length() || rest.charAt(end) == ')') && (begin == 0 || rest.charAt(begin - 1) == '(');
            sql = rest.substring(0, begin) + (alone ? limited : " SELECT * FROM (" + limited.strip() + ") ROWNUM___" + ++n + " ") + rest.substring(end);
            m = ROWNUM.matcher(sql);
        }
        return sql;
    }

    private static final Pattern ROWNUM = Pattern.compile("(?i)\\s+(where|and)\\s+rownum\\s*(<=|<|=)\\s*(\\d+)(?![\\w$#.])(\\s+and\\b)?");

    /** The FROM of a query; its GROUP BY or HAVING; a select list's aggregate (its ROWNUM counts the rows before they are grouped). */
    private static final Pattern FROM = Pattern.compile("(?i)(?<![\\w$#.])from\\b");
    private static final Pattern GROUPED = Pattern.compile("(?i)(?<![\\w$#.])(?:group\\s+by|having)\\b");
    private static final Pattern AGGREGATE = Pattern.compile("(?i)(?<![\\w$#.\"])(?:count|sum|avg|min|max|listagg|stddev|variance|median)\\s*\\(");

    /** A FROM clause of one table ([schema.]name [alias]) and its WHERE, whose table the derived table of its first rows stands for. */
    private static final Pattern ONE_TABLE = Pattern.compile("(?is)(?:[\\w$#]+\\s*\\.\\s*)?([\\w$#]+)(?:\\s+(?!where\\b)([\\w$#]+))?(?:\\s+where\\b.*)?");

    /** A ROWNUM of the query's select list, GROUP BY or ORDER BY. */
    private static final Pattern NUMBERED = Pattern.compile("(?i)(?<![\\w$#.'\"])rownum\\b");

    /** Where a word stands in sql's part [from, to) outside parentheses and literals, or -1. */
    private static int topLevel(String sql, Pattern word, int from, int to) {
        for (int i = from, depth = 0; i < to; i++) {
            char c = sql.charAt(i);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            i = c == '\'' ? Math.max(sql.indexOf('\'', i + 1), i) : i;
            if (depth == 0 && word.matcher(sql).region(i, to).useTransparentBounds(true).lookingAt()) {
                return i;
            }
        }
        return -1;
    }

    /** A set operator, which begins the query after it. */
    private static final Pattern SET_OPERATOR = Pattern.compile("(?i)(?<![\\w$#])(?:union(?:\\s+all)?|intersect|minus|except)\\b");

    /** A word after a query that goes on with the statement: a set operator, ORDER BY. */
    private static final Pattern QUERY_GOES_ON = Pattern.compile("(?i)(?<![\\w$#])(?:union|intersect|minus|except|order\\s+by)\\b");

    /** REPLACE: the text with each occurrence of the search string replaced (removed where the replacement is null). */
    public static String replace(String text, String search, String replacement) {
        return text == null || search == null || search.isEmpty() ? text : text.replace(search, replacement == null ? "" : replacement);
    }

    /** UTL_RAW.CAST_TO_RAW: the text's bytes (the database's character set is UTF-8). */
    public static byte[] castToRaw(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * UTL_ENCODE.UUENCODE: the bytes uuencoded, lines of 45 bytes each led by their length; type 1 (a complete
     * file) between a "begin 0 name" and an "end" line, 2 the header and the lines, 3 the lines, 4 the lines and the end;
     * refused where the encoding is longer than the function's VARCHAR FOR BIT DATA result holds.
     */
    public static byte[] uuencode(byte[] data, String type, String filename) throws SQLException {
        int kind = type == null ? 1 : Integer.parseInt(type.trim());
        StringBuilder out = new StringBuilder(kind <= 2 ? "begin 0 " + (filename == null ? "uuencode.txt" : filename) + "\n" : "");
        for (int line = 0; line < data.length; line += 45) {
            int n = Math.min(45, data.length - line);
            out.append(uuChar(n));
            for (int i = line; i < line + n; i += 3) {
                int group = (data[i] & 0xff) << 16 | (i + 1 < line + n ? (data[i + 1] & 0xff) << 8 : 0) | (i + 2 < line + n ? data[i + 2] & 0xff : 0);
                for (int shift = 18; shift >= 0; shift -= 6) {
                    out.append(uuChar(group >> shift & 0x3f));
                }
            }
            out.append('\n');
        }
        if (kind == 1 || kind == 4) {
            out.append(uuChar(0)).append("\nend\n");
        }
        if (out.length() > 32672) { // the most a RAW value holds here (JavaDB would cut it short)
            throw new SQLException("UTL_ENCODE.UUENCODE: the encoding is longer than 32672 bytes", "22001");
        }
        return out.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** A six-bit value as its uuencoding character (a zero as the grave accent, so no line ends in spaces). */
    private static char uuChar(int value) {
        return value == 0 ? '`' : (char) (' ' + value);
    }

    /** DICTIONARY.NEXTVAL: a sequence's next value, kept as the session's current value of it. */
    public static long nextValue(int session, String sequence, long value) {
        OracleEmulatorConnection s = OracleEmulatorConnection.session(session);
        if (s != null) {
            s.sequences.put(sequence, value);
        }
        return value;
    }

    /** Each row's values as last seen and its change number, by its table and key. */
    private static final Map<String, Object[]> ROW_SCNS = new java.util.concurrent.ConcurrentHashMap<String, Object[]>();

    /** The last change number given. */
    private static final java.util.concurrent.atomic.AtomicLong SCN = new java.util.concurrent.atomic.AtomicLong();

    /** ORA_ROWSCN of a row (OracleEmulatorConnection.row: its key's and values' text, its table): a call of DICTIONARY.ROW_SCN. */
    static String rowScn(Connection conn, String[] row) throws SQLException {
        create(conn);
        return SCHEMA + ".ROW_SCN('" + row[2].replace("'", "''") + "', " + row[0] + ", " + row[1] + ")";
    }

    /** DICTIONARY.ROW_SCN: the row's change number, a greater one than any given before each time its values are seen changed. */
    public static long rowScn(String table, String key, String values) {
        return (Long) ROW_SCNS.compute(table + "\n" + key,
                (k, seen) -> seen != null && java.util.Objects.equals(seen[0], values) ? seen : new Object[] { values, SCN.incrementAndGet() })[1];
    }

    /** DICTIONARY.CURRVAL: the value of the sequence the session took last; ORA-08002 where it took none yet. */
    public static long currentValue(int session, String sequence) throws SQLException {
        OracleEmulatorConnection s = OracleEmulatorConnection.session(session);
        Long value = s == null ? null : s.sequences.get(sequence);
        if (value == null) {
            throw new SQLException("ORA-08002: sequence " + sequence.substring(sequence.indexOf('.') + 1) + ".CURRVAL is not yet defined in this session", "72000", 8002);
        }
        return value;
    }

    /** V$SESSION's rows: the sessions open on the emulator, as OracleEmulatorConnection keeps their facts (the asking one ACTIVE). */
    public static ResultSet sessions(int asking) throws SQLException {
        String row = "(CAST(? AS INT), CAST(? AS INT), CAST(? AS " + NAME + "), CAST(? AS VARCHAR(8)), CAST(? AS " + NAME + "), CAST(? AS "
                + NAME + "), CAST(? AS " + NAME + "), CAST(? AS " + NAME + "), CAST(? AS " + NAME + "), CAST(? AS " + NAME + "), CAST(? AS TIMESTAMP))";
        List<Object[]> rows = OracleEmulatorConnection.sessions(asking);
        boolean none = rows.isEmpty(); // the asking connection one of JavaDB's own
        if (none) {
            rows.add(new Object[11]);
        }
        PreparedStatement ps = DriverManager.getConnection("jdbc:default:connection").prepareStatement("SELECT * FROM (VALUES "
                + String.join(", ", java.util.Collections.nCopies(rows.size(), row)) + ") s" + (none ? " WHERE 1 = 0" : ""));
        for (int i = 0; i < rows.size(); i++) {
            for (int c = 0; c < 11; c++) {
                ps.setObject(i * 11 + c + 1, rows.get(i)[c]);
            }
        }
        return ps.executeQuery();
    }

    /** The parameters of the database's procedures, as JDBC describes them (ALL_ARGUMENTS reads them). */
    public static ResultSet procedureColumns() throws SQLException {
        return DriverManager.getConnection("jdbc:default:connection").getMetaData().getProcedureColumns(null, null, "%", "%");
    }

    /** The parameters and return values of the database's functions, as JDBC describes them (ALL_ARGUMENTS reads them). */
    public static ResultSet functionColumns() throws SQLException {
        return DriverManager.getConnection("jdbc:default:connection").getMetaData().getFunctionColumns(null, null, "%", "%");
    }

    /**
     * DBMS_METADATA.GET_DDL: the DDL of a table, view, index, foreign key (REF_CONSTRAINT), sequence or trigger, built from the
     * catalog, or of a PL/SQL procedure, function or package (its spec, its body or both), from the source the dictionary keeps.
     */
    public static String getDdl(String transform, String type, String name, String schema) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection")) {
            schema = schema == null ? conn.getSchema() : schema;
            boolean emitSchema = !"false".equalsIgnoreCase(param(transform, "EMIT_SCHEMA"));
            String qualified = (emitSchema ? quote(schema) + "." : "") + quote(name);
            String ddl;
            if ("TABLE".equals(type)) {
                ddl = table(conn, transform, schema, name, qualified);
            } else if ("VIEW".equals(type)) {
                ddl = view(conn, schema, name, qualified);
            } else if ("INDEX".equals(type)) {
                ddl = index(conn, schema, name, qualified, emitSchema);
            } else if ("REF_CONSTRAINT".equals(type)) {
                ddl = foreignKey(conn, schema, name, emitSchema);
            } else if ("SEQUENCE".equals(type)) {
                ddl = sequence(conn, schema, name, qualified);
            } else if ("TRIGGER".equals(type)) {
                ddl = trigger(conn, schema, name, qualified, emitSchema);
            } else if ("SYNONYM".equals(type)) { // a public one's schema is PUBLIC
                String owner = synonymTarget(schema, name, "OWNER");
                if (owner == null) {
                    throw notFound(type, name, schema);
                }
                ddl = "CREATE OR REPLACE " + ("PUBLIC".equals(schema) ? "PUBLIC SYNONYM " + quote(name) : "SYNONYM " + qualified) + " FOR "
                        + quote(owner) + "." + quote(synonymTarget(schema, name, "NAME"));
            } else if (String.valueOf(type).matches("PROCEDURE|FUNCTION|(?:PACKAGE|TYPE)(?:_SPEC|_BODY)?")) {
                ddl = OracleEmulatorProcedures.ddl(conn, type, schema, name, qualified);
                if (ddl == null) {
                    throw notFound(type, name, schema);
                }
            } else {
                throw new SQLException("ORA-31600: invalid input value " + type + " for parameter OBJECT_TYPE in function GET_DDL", "42000", 31600);
            }
            // a PL/SQL unit's source ends with its own ";": its terminator is the "/" that runs it (after a package's spec and its body)
            boolean terminator = "true".equalsIgnoreCase(param(transform, "SQLTERMINATOR"));
            if (terminator && String.valueOf(type).matches("PROCEDURE|FUNCTION|(?:PACKAGE|TYPE)(?:_SPEC|_BODY)?")) {
                return "\n  " + ddl.replace("\n  CREATE OR REPLACE " + type + " BODY ", "\n/\n  CREATE OR REPLACE " + type + " BODY ") + "\n/\n";
            }
            return "\n  " + ddl + (terminator && !ddl.endsWith(";") ? ";" : "") + "\n";
        }
    }

    /** DBMS_METADATA.GET_SXML: the object's schema and name (a table's with its columns, their types, its primary and foreign keys; a view's, index's or sequence's elements, OracleEmulatorSxml). */
    public static String getSxml(String transform, String type, String name, String schema) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection")) {
            schema = schema == null ? conn.getSchema() : schema;
            String ddl = getDdl(transform, type, name, schema); // an object GET_DDL does not find (ORA-31603) has no SXML either
            StringBuilder xml = new StringBuilder("  <" + type + " xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\n   <SCHEMA>"
                    + schema + "</SCHEMA>\n   <NAME>" + name + "</NAME>\n");
            if ("TABLE".equals(type)) {
                xml.append("   <RELATIONAL_TABLE>\n      <COL_LIST>\n");
                for (String[] column : columns(conn, schema, name)) {
                    xml.append("         <COL_LIST_ITEM>\n            <NAME>").append(column[0]).append("</NAME>\n            <DATATYPE>")
                            .append(column[1]).append("</DATATYPE>\n").append(column[3] == null ? "" : "            <NOT_NULL></NOT_NULL>\n")
                            .append("         </COL_LIST_ITEM>\n");
                }
                xml.append("      </COL_LIST>\n").append(OracleEmulatorSxml.primaryKey(ddl))
                        .append(OracleEmulatorSxml.foreignKeys(ddl, schema)).append("   </RELATIONAL_TABLE>\n");
            }
            return xml.append(OracleEmulatorSxml.elements(type, ddl)).append("</").append(type).append(">").toString();
        }
    }

    /** DBMS_METADATA.GET_DEPENDENT_DDL: a table's (of the current schema) foreign keys (REF_CONSTRAINT), each as the ALTER TABLE that adds it. */
    public static String getDependentDdl(String transform, String type, String table) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection")) {
            String schema = conn.getSchema();
            boolean emitSchema = !"false".equalsIgnoreCase(param(transform, "EMIT_SCHEMA"));
            if (!"REF_CONSTRAINT".equals(type)) {
                throw new SQLException("ORA-31600: invalid input value " + type + " for parameter OBJECT_TYPE in function GET_DEPENDENT_DDL", "42000", 31600);
            }
            StringBuilder ddl = new StringBuilder();
            for (String key : foreignKeys(conn, schema, table, null, emitSchema)) {
                ddl.append("\n  ALTER TABLE ").append(emitSchema ? quote(schema) + "." : "").append(quote(table)).append(" ADD ").append(key)
                        .append("true".equalsIgnoreCase(param(transform, "SQLTERMINATOR")) ? ";" : "").append('\n');
            }
            if (ddl.length() == 0) {
                throw new SQLException("ORA-31608: specified object of type REF_CONSTRAINT not found", "42000", 31608);
            }
            return ddl.toString();
        }
    }

    private static String param(String transform, String name) {
        for (String setting : transform == null ? new String[0] : transform.split(";")) {
            if (setting.startsWith(name + "=")) {
                return setting.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** A name as the catalog holds it: a quoted one as written, another in upper case. */
    static String identifier(String name) {
        return name.startsWith("\"") ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name.toUpperCase(Locale.ROOT);
    }

    /** Whether a row of JavaDB's getColumns is of the schema, table (and column) named: it takes names as LIKE patterns, no escape (A_B's finds AXB's). */
    static boolean named(ResultSet rs, String schema, String table, String column) throws SQLException {
        return rs.getString("TABLE_SCHEM").equals(schema) && rs.getString("TABLE_NAME").equals(table) && (column == null || rs.getString("COLUMN_NAME").equals(column));
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static SQLException notFound(String type, String name, String schema) {
        return new SQLException("ORA-31603: object \"" + name + "\" of type " + type + " not found in schema \"" + schema + "\"", "42000", 31603);
    }

    /**
     * Each column: name, type, default, NOT NULL (or null). Read from the catalog, not DatabaseMetaData.getColumns: that
     * query is a stored statement, and export's workers recompiling it at once inside their GET_DDL calls deadlocked.
     */
    private static List<String[]> columns(Connection conn, String schema, String table) throws SQLException {
        List<String[]> columns = new ArrayList<String[]>();
        try (PreparedStatement ps = conn.prepareStatement("SELECT c.COLUMNNAME, CAST(c.COLUMNDATATYPE AS VARCHAR(200)), CASE WHEN "
                + "c.AUTOINCREMENTINC IS NOT NULL THEN 'GENERATED ' || CASE WHEN c.COLUMNDEFAULT IS NULL THEN 'ALWAYS' ELSE 'BY DEFAULT' END || ' AS IDENTITY (START WITH ' "
                + "|| RTRIM(CHAR(c.AUTOINCREMENTSTART)) || ' INCREMENT BY ' || RTRIM(CHAR(c.AUTOINCREMENTINC)) || ')' ELSE CAST(c.COLUMNDEFAULT AS VARCHAR(254)) END FROM SYS.SYSCOLUMNS c "
                + "JOIN SYS.SYSTABLES t ON c.REFERENCEID = t.TABLEID JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = ? AND t.TABLENAME = ? ORDER BY c.COLUMNNUMBER")) {
            ps.setString(1, schema);
            ps.setString(2, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String descriptor = rs.getString(2);
                    boolean notNull = descriptor.endsWith(" NOT NULL");
                    String type = notNull ? descriptor.substring(0, descriptor.length() - " NOT NULL".length()) : descriptor;
                    String name = columnType(descriptor, "TYPE");
                    if (!(name.endsWith("CHAR") || name.contains("CHAR ") || name.equals("RAW") || name.equals("DECIMAL") || name.equals("NUMERIC"))) {
                        type = name;
                    }
                    columns.add(new String[] { rs.getString(1), type, rs.getString(3), notNull ? "NOT NULL" : null });
                }
            }
        }
        return columns;
    }

    private static String table(Connection conn, String transform, String schema, String name, String qualified) throws SQLException {
        List<String[]> columns = columns(conn, schema, name);
        if (columns.isEmpty()) {
            throw notFound("TABLE", name, schema);
        }
        StringBuilder ddl = new StringBuilder("CREATE TABLE " + qualified + " \n   (");
        String separator = "\t";
        for (String[] column : columns) {
            ddl.append(separator).append(quote(column[0])).append(' ').append(column[1])
                    .append(column[2] == null ? "" : (column[2].startsWith("GENERATED ") ? " " : " DEFAULT ") + column[2]).append(column[3] == null ? "" : " " + column[3]);
            separator = ", \n\t";
        }
        if (!"false".equalsIgnoreCase(param(transform, "CONSTRAINTS"))) {
            // the keys and checks, each with the columns of the index that holds it
            try (PreparedStatement ps = conn.prepareStatement("SELECT c.CONSTRAINTNAME, c.TYPE, CAST(g.DESCRIPTOR AS VARCHAR(1000)), "
                    + "ch.CHECKDEFINITION FROM SYS.SYSCONSTRAINTS c JOIN SYS.SYSTABLES t ON c.TABLEID = t.TABLEID "
                    + "JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID LEFT JOIN SYS.SYSKEYS k ON k.CONSTRAINTID = c.CONSTRAINTID "
                    + "LEFT JOIN SYS.SYSCONGLOMERATES g ON g.CONGLOMERATEID = k.CONGLOMERATEID "
                    + "LEFT JOIN SYS.SYSCHECKS ch ON ch.CONSTRAINTID = c.CONSTRAINTID "
                    + "WHERE s.SCHEMANAME = ? AND t.TABLENAME = ? AND c.TYPE IN ('P', 'U', 'C') ORDER BY c.TYPE DESC, c.CONSTRAINTNAME")) {
                ps.setString(1, schema);
                ps.setString(2, name);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String constraint = rs.getString(1);
                        ddl.append(separator).append(constraint.matches("SQL\\d+.*") ? "" : " CONSTRAINT " + quote(constraint) + " ");
                        String kind = rs.getString(2);
                        if ("C".equals(kind)) {
                            ddl.append("CHECK ").append(rs.getString(4).trim().startsWith("(") ? rs.getString(4).trim() : "(" + rs.getString(4).trim() + ")");
                        } else {
                            ddl.append("P".equals(kind) ? "PRIMARY KEY " : "UNIQUE ").append(indexColumns(rs.getString(3), columns));
                        }
                    }
                }
            }
        }
        if (!"false".equalsIgnoreCase(param(transform, "REF_CONSTRAINTS"))) {
            for (String key : foreignKeys(conn, schema, name, null, !"false".equalsIgnoreCase(param(transform, "EMIT_SCHEMA")))) {
                ddl.append(separator).append(key);
            }
        }
        return ddl.append("\n   )").toString();
    }

    /** The columns of an index (its descriptor names their positions: "UNIQUE BTREE (2, 1)"). */
    private static String indexColumns(String descriptor, List<String[]> columns) {
        StringBuilder names = new StringBuilder("(");
        Matcher m = Pattern.compile("(\\d+)( DESC)?").matcher(descriptor.substring(descriptor.indexOf('(')));
        while (m.find()) {
            names.append(names.length() > 1 ? ", " : "").append(quote(columns.get(Integer.parseInt(m.group(1)) - 1)[0])).append(m.group(2) == null ? "" : " DESC");
        }
        return names.append(")").toString();
    }

    private static String view(Connection conn, String schema, String name, String qualified) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT v.VIEWDEFINITION FROM SYS.SYSVIEWS v JOIN SYS.SYSTABLES t "
                + "ON v.TABLEID = t.TABLEID JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ? AND t.TABLENAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw notFound("VIEW", name, schema);
                }
                // JavaDB keeps the statement that made the view: its query follows the AS after the name (its parts quoted or not) and columns
                Matcher m = Pattern.compile("(?is)\\s*create\\s+view\\s+(?:\"(?:[^\"]|\"\")*\"|[^\\s(\"]+)+(?:\\s*\\([^)]*\\))?\\s+as\\s+(.*)").matcher(rs.getString(1));
                String query = m.matches() ? m.group(1) : rs.getString(1);
                StringBuilder names = new StringBuilder();
                for (String[] column : columns(conn, schema, name)) {
                    names.append(names.length() == 0 ? "" : ", ").append(quote(column[0]));
                }
                return "CREATE OR REPLACE VIEW " + qualified + " (" + names + ") AS \n  " + query.trim();
            }
        }
    }

    private static String index(Connection conn, String schema, String name, String qualified, boolean emitSchema) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT t.TABLENAME, CAST(g.DESCRIPTOR AS VARCHAR(1000)) FROM "
                + "SYS.SYSCONGLOMERATES g JOIN SYS.SYSTABLES t ON g.TABLEID = t.TABLEID JOIN SYS.SYSSCHEMAS s "
                + "ON t.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ? AND g.CONGLOMERATENAME = ? AND g.ISINDEX")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw notFound("INDEX", name, schema);
                }
                String table = rs.getString(1);
                String descriptor = rs.getString(2);
                return "CREATE " + (descriptor.startsWith("UNIQUE") ? "UNIQUE " : "") + "INDEX " + qualified + " ON "
                        + (emitSchema ? quote(schema) + "." : "") + quote(table) + " " + indexColumns(descriptor, columns(conn, schema, table));
            }
        }
    }

    private static String foreignKey(Connection conn, String schema, String name, boolean emitSchema) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT t.TABLENAME FROM SYS.SYSCONSTRAINTS c JOIN SYS.SYSTABLES t "
                + "ON c.TABLEID = t.TABLEID JOIN SYS.SYSSCHEMAS s ON c.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ? "
                + "AND c.CONSTRAINTNAME = ? AND c.TYPE = 'F'")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw notFound("REF_CONSTRAINT", name, schema);
                }
                String table = rs.getString(1);
                return "ALTER TABLE " + (emitSchema ? quote(schema) + "." : "") + quote(table) + " ADD "
                        + foreignKeys(conn, schema, table, name, emitSchema).get(0);
            }
        }
    }

    /**
     * A sequence's DDL: it starts at the value it hands out next (read on a connection of its own: JavaDB's peek locks the
     * sequence until the transaction ends, and a reader holds up no other session in the maker's database).
     */
    private static String sequence(Connection conn, String schema, String name, String qualified) throws SQLException {
        try (Connection own = DriverManager.getConnection(conn.getMetaData().getURL());
                PreparedStatement ps = own.prepareStatement("SELECT q.SEQUENCEDATATYPE, COALESCE(SYSCS_UTIL.SYSCS_PEEK_AT_SEQUENCE("
                + "s.SCHEMANAME, q.SEQUENCENAME), q.STARTVALUE), q.INCREMENT, q.MAXIMUMVALUE, q.MINIMUMVALUE, q.CYCLEOPTION "
                + "FROM SYS.SYSSEQUENCES q JOIN SYS.SYSSCHEMAS s ON q.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ? AND q.SEQUENCENAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw notFound("SEQUENCE", name, schema);
                }
                return "CREATE SEQUENCE " + qualified + " AS " + rs.getString(1) + " START WITH " + rs.getString(2) + " INCREMENT BY "
                        + rs.getString(3) + " MAXVALUE " + rs.getString(4) + " MINVALUE " + rs.getString(5)
                        + ("Y".equals(rs.getString(6)) ? " CYCLE" : " NO CYCLE");
            }
        }
    }

    /** A trigger's DDL: its time, event (an update's columns), table, transition names, level, condition and the action JavaDB keeps. */
    private static String trigger(Connection conn, String schema, String name, String qualified, boolean emitSchema) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT ts.SCHEMANAME, t.TABLENAME, r.FIRINGTIME, r.EVENT, r.TYPE, "
                + "r.REFERENCEDCOLUMNS, r.OLDREFERENCINGNAME, r.NEWREFERENCINGNAME, r.WHENCLAUSETEXT, r.TRIGGERDEFINITION "
                + "FROM SYS.SYSTRIGGERS r JOIN SYS.SYSSCHEMAS s ON r.SCHEMAID = s.SCHEMAID JOIN SYS.SYSTABLES t ON r.TABLEID = t.TABLEID "
                + "JOIN SYS.SYSSCHEMAS ts ON t.SCHEMAID = ts.SCHEMAID WHERE s.SCHEMANAME = ? AND r.TRIGGERNAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw notFound("TRIGGER", name, schema);
                }
                boolean row = "R".equals(rs.getString(5));
                String event = rs.getString(4);
                StringBuilder ddl = new StringBuilder("CREATE OR REPLACE TRIGGER " + qualified + ("B".equals(rs.getString(3)) ? " NO CASCADE BEFORE " : " AFTER ")
                        + ("I".equals(event) ? "INSERT" : "D".equals(event) ? "DELETE" : "UPDATE"));
                if (rs.getString(6) != null && rs.getString(6).startsWith("(")) { // an update's columns; "NULL" for the other events
                    String columns = indexColumns(rs.getString(6), columns(conn, rs.getString(1), rs.getString(2)));
                    ddl.append(" OF ").append(columns, 1, columns.length() - 1);
                }
                ddl.append(" ON ").append(emitSchema ? quote(rs.getString(1)) + "." : "").append(quote(rs.getString(2)));
                if (rs.getString(7) != null || rs.getString(8) != null) {
                    ddl.append(" REFERENCING").append(rs.getString(7) == null ? "" : (row ? " OLD AS " : " OLD TABLE AS ") + rs.getString(7))
                            .append(rs.getString(8) == null ? "" : (row ? " NEW AS " : " NEW TABLE AS ") + rs.getString(8));
                }
                ddl.append(row ? " FOR EACH ROW" : " FOR EACH STATEMENT").append(rs.getString(9) == null ? "" : " WHEN (" + rs.getString(9) + ")");
                // JavaDB keeps the action with its names qualified: without the schema, as the object's own name
                return ddl.append(' ').append(emitSchema ? rs.getString(10) : rs.getString(10).replace(quote(schema) + ".", "")).toString();
            }
        }
    }

    /** A table's foreign keys (only the named one, where a name is given), each as its constraint clause. */
    private static List<String> foreignKeys(Connection conn, String schema, String table, String only, boolean emitSchema) throws SQLException {
        Map<String, String[]> keys = new java.util.LinkedHashMap<String, String[]>(); // clause, columns, referenced columns
        try (ResultSet rs = conn.getMetaData().getImportedKeys(null, schema, table)) {
            while (rs.next()) {
                String fk = rs.getString("FK_NAME");
                if (only != null && !only.equals(fk) || !rs.getString("FKTABLE_SCHEM").equals(schema)) { // JavaDB's schema is a LIKE pattern
                    continue;
                }
                String[] key = keys.get(fk);
                if (key == null) {
                    key = new String[] { (fk.matches("SQL\\d+.*") ? "" : "CONSTRAINT " + quote(fk) + " ") + "FOREIGN KEY (@1) REFERENCES "
                            + (emitSchema ? quote(rs.getString("PKTABLE_SCHEM")) + "." : "") + quote(rs.getString("PKTABLE_NAME"))
                            + " (@2)" + (rs.getInt("DELETE_RULE") == DatabaseMetaData.importedKeyCascade ? " ON DELETE CASCADE"
                            : rs.getInt("DELETE_RULE") == DatabaseMetaData.importedKeySetNull ? " ON DELETE SET NULL" : ""), "", "" };
                    keys.put(fk, key);
                }
                key[1] += (key[1].isEmpty() ? "" : ", ") + quote(rs.getString("FKCOLUMN_NAME"));
                key[2] += (key[2].isEmpty() ? "" : ", ") + quote(rs.getString("PKCOLUMN_NAME"));
            }
        }
        List<String> clauses = new ArrayList<String>();
        for (String[] key : keys.values()) {
            clauses.add(key[0].replace("@1", key[1]).replace("@2", key[2]));
        }
        return clauses;
    }
}
