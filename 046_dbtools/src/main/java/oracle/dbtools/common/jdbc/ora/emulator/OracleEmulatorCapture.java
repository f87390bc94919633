package oracle.dbtools.common.jdbc.ora.emulator;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialClob;

/**
 * The capture package of the LB command's generate-schema (SQLCL_LB_CAPTURE, its PL/SQL in 007's cmQueries.xml) on the
 * emulator: JavaDB holds no PL/SQL, so the package's DDL makes its calls as Java routines in a schema of the package's
 * name, doing the package's work over the emulator's dictionary: the spec makes the routines, the body keeps the name of
 * its changelog table (a view of the schema), dropping the package drops them.
 */
public final class OracleEmulatorCapture {

    private static final String PACKAGE = "SQLCL_LB_CAPTURE";

    private static final String TABLE = "DATABASECHANGELOG_EXPORT";

    static final Pattern CREATE = Pattern.compile("(?is)\\s*create\\s+(?:or\\s+replace\\s+)?package\\s+(body\\s+)?\"?" + PACKAGE + "\"?\\s.*");

    static final Pattern DROP = Pattern.compile("(?is)\\s*drop\\s+package\\s+\"?" + PACKAGE + "\"?\\s*;?\\s*");

    private static final Pattern CHANGELOG = Pattern.compile("(?is)changelog_table\\s+constant\\s+\\w+\\s*\\(\\s*\\d+\\s*\\)\\s*:=\\s*'([^']*)'");

    private static final String JAVA = " LANGUAGE JAVA PARAMETER STYLE JAVA ";

    private static final String[] ROUTINES = {
        "PROCEDURE " + PACKAGE + ".LOAD_CAPTURE(OTYPE VARCHAR(128), OBJECT_RANK INT, INHERIT VARCHAR(30), SQLTERMINATOR VARCHAR(30), "
                + "SPECIFICATION VARCHAR(30), SIZE_BYTE_KEYWORD VARCHAR(30), PRETTY VARCHAR(30), FORCE_VIEW VARCHAR(30), INSERTS VARCHAR(30), "
                + "BODY VARCHAR(30), CONSTRAINTS_AS_ALTER VARCHAR(30), REF_CONSTRAINTS VARCHAR(30), FILTER VARCHAR(4000))" + JAVA
                + "MODIFIES SQL DATA EXTERNAL NAME '" + OracleEmulatorCapture.class.getName() + ".loadCapture'",
        "PROCEDURE " + PACKAGE + ".CHECK_RECURSION()" + JAVA + "MODIFIES SQL DATA EXTERNAL NAME '"
                + OracleEmulatorCapture.class.getName() + ".checkRecursion'",
        "PROCEDURE " + PACKAGE + ".SORT_CAPTURE()" + JAVA + "MODIFIES SQL DATA EXTERNAL NAME '"
                + OracleEmulatorCapture.class.getName() + ".sortCapture'",
        "FUNCTION " + PACKAGE + ".SXMLTODDL11(SXML CLOB, OTYPE VARCHAR(128)) RETURNS CLOB" + JAVA
                + "NO SQL CALLED ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorCapture.class.getName() + ".sxmlToDdl11'",
    };

    /** Each type's objects in the current schema: their names and the table each is of (a table's own name). */
    private static final Map<String, String> OBJECTS = new HashMap<String, String>();
    static {
        for (String type : new String[] { "TABLE", "VIEW", "SEQUENCE" }) {
            OBJECTS.put(type, "SELECT OBJECT_NAME, " + ("TABLE".equals(type) ? "OBJECT_NAME" : "CAST(NULL AS VARCHAR(128))")
                    + " FROM DICTIONARY.ALL_OBJECTS WHERE OWNER = CURRENT SCHEMA AND OBJECT_TYPE = '" + type + "'");
        }
        OBJECTS.put("INDEX", "SELECT INDEX_NAME, TABLE_NAME FROM DICTIONARY.ALL_INDEXES WHERE OWNER = CURRENT SCHEMA");
        OBJECTS.put("TRIGGER", "SELECT TRIGGER_NAME, TABLE_NAME FROM DICTIONARY.ALL_TRIGGERS WHERE OWNER = CURRENT SCHEMA");
        for (String type : new String[] { "PROCEDURE", "FUNCTION", "PACKAGE_SPEC", "PACKAGE_BODY" }) { // the PL/SQL units the dictionary keeps
            OBJECTS.put(type, "SELECT NAME, CAST(NULL AS VARCHAR(128)) FROM DICTIONARY.ALL_SOURCE WHERE OWNER = CURRENT SCHEMA AND LINE = 1 "
                    + "AND TYPE = '" + type.replace("_SPEC", "").replace('_', ' ') + "'");
        }
    }

    private static final List<String> SXML_TYPES = Arrays.asList("TABLE", "VIEW", "INDEX", "SEQUENCE");

    private OracleEmulatorCapture() {
    }

    /** The package's DDL in the form JavaDB runs (its other statements run here first); null for any other statement. */
    static String define(Connection conn, String sql) throws SQLException {
        Matcher create = CREATE.matcher(sql);
        boolean made = create.matches();
        if (!made && !DROP.matcher(sql).matches()) {
            return null;
        }
        try (Statement st = conn.createStatement()) {
            if (made && create.group(1) != null) { // the body: its changelog table's name
                Matcher m = CHANGELOG.matcher(sql);
                drop(st, "VIEW " + PACKAGE + ".CHANGELOG");
                return "CREATE VIEW " + PACKAGE + ".CHANGELOG (NAME) AS VALUES '" + (m.find() ? m.group(1) : "DATABASECHANGELOG").replace("'", "''") + "'";
            }
            for (String routine : ROUTINES) { // a new spec replaces the package
                drop(st, routine.substring(0, routine.indexOf('(')));
            }
            drop(st, "VIEW " + PACKAGE + ".CHANGELOG");
            if (!made) {
                return "DROP SCHEMA " + PACKAGE + " RESTRICT";
            }
            for (int i = 0; i < ROUTINES.length - 1; i++) {
                st.executeUpdate("CREATE " + ROUTINES[i]);
            }
            return "CREATE " + ROUTINES[ROUTINES.length - 1];
        }
    }

    private static void drop(Statement st, String object) throws SQLException {
        try {
            st.executeUpdate("DROP " + object);
        } catch (SQLException e) {
            if (!"42Y55".equals(e.getSQLState()) && !"42Y07".equals(e.getSQLState()) && !"X0X05".equals(e.getSQLState())) { // none there
                throw e;
            }
        }
    }

    private static String on(String value) {
        return String.valueOf("ON".equalsIgnoreCase(value));
    }

    /**
     * load_capture: each object of the type in the current schema (not the changelog's tables, their indexes and triggers;
     * only the names the filter takes, a name expression) a row of the capture table, its SXML or DDL with the transforms.
     */
    public static void loadCapture(String type, int rank, String inherit, String sqlterminator, String specification, String sizeByteKeyword,
            String pretty, String force, String inserts, String body, String constraintsAsAlter, String refConstraints, String filter)
            throws SQLException {
        String objects = OBJECTS.get(type);
        if (objects == null) { // a type JavaDB has not
            return;
        }
        String transform = "EMIT_SCHEMA=false;SQLTERMINATOR=" + on(sqlterminator) + ";REF_CONSTRAINTS=" + on(refConstraints) + ";";
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection"); Statement st = conn.createStatement()) {
            String changelog;
            try (ResultSet rs = st.executeQuery("SELECT NAME FROM " + PACKAGE + ".CHANGELOG")) {
                changelog = rs.next() ? rs.getString(1) : "DATABASECHANGELOG";
            }
            List<String> names = new ArrayList<String>();
            try (ResultSet rs = st.executeQuery("SELECT * FROM (" + objects + ") o (NAME, BASE)"
                    + (filter == null || filter.trim().isEmpty() ? "" : " WHERE NAME " + filter) + " ORDER BY NAME")) {
                while (rs.next()) {
                    if (rs.getString(2) == null || !rs.getString(2).startsWith(changelog)) {
                        names.add(rs.getString(1));
                    }
                }
            }
            for (String name : names) {
                String source = SXML_TYPES.contains(type) ? OracleEmulatorDictionary.getSxml(transform, type, name, null)
                        : OracleEmulatorDictionary.getDdl(transform, type, name, null);
                int seq;
                try (ResultSet rs = st.executeQuery("SELECT COALESCE(MAX(SEQ), 0) + 1 FROM " + TABLE)) {
                    rs.next();
                    seq = rs.getInt(1);
                }
                try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + TABLE + " (RANK, OTYPE, SEQ, SOURCE) VALUES (?, ?, ?, ?)")) {
                    ps.setInt(1, rank);
                    ps.setString(2, type);
                    ps.setInt(3, seq);
                    ps.setString(4, source);
                    ps.executeUpdate();
                }
            }
        }
    }

    /** Each row's object name and the names it depends on. */
    private static Map<String, Set<String>> dependencies(Statement st) throws SQLException {
        Map<String, Set<String>> deps = new HashMap<String, Set<String>>();
        try (ResultSet rs = st.executeQuery("SELECT ONAME, DEPS FROM " + TABLE + " WHERE ONAME IS NOT NULL")) {
            while (rs.next()) {
                Set<String> names = deps.computeIfAbsent(rs.getString(1), k -> new HashSet<String>());
                if (rs.getString(2) != null && !rs.getString(2).isEmpty()) {
                    names.addAll(Arrays.asList(rs.getString(2).split(",")));
                }
            }
        }
        return deps;
    }

    /** check_recursion: marks (RECURSIVE) each table that an object it depends on, directly or not, depends on. */
    public static void checkRecursion() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection"); Statement st = conn.createStatement()) {
            Map<String, Set<String>> deps = dependencies(st);
            List<String> tables = new ArrayList<String>();
            try (ResultSet rs = st.executeQuery("SELECT ONAME FROM " + TABLE + " WHERE OTYPE = 'TABLE' AND DEPS IS NOT NULL")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String table : tables) {
                Set<String> reached = new HashSet<String>();
                List<String> next = new ArrayList<String>(deps.getOrDefault(table, new HashSet<String>()));
                while (!next.isEmpty() && !reached.contains(table)) {
                    String name = next.remove(next.size() - 1);
                    if (reached.add(name)) {
                        next.addAll(deps.getOrDefault(name, new HashSet<String>()));
                    }
                }
                if (reached.contains(table)) {
                    try (PreparedStatement ps = conn.prepareStatement("UPDATE " + TABLE + " SET RECURSIVE = 'Y' WHERE OTYPE = 'TABLE' AND ONAME = ?")) {
                        ps.setString(1, table);
                        ps.executeUpdate();
                    }
                }
            }
        }
    }

    /**
     * sort_capture: numbers the rows in the order they are written (SORT_ORDER): by rank and seq, each after the rows whose
     * objects it depends on; of rows that wait on each other, the first.
     */
    public static void sortCapture() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection"); Statement st = conn.createStatement()) {
            List<String[]> rows = new ArrayList<String[]>(); // type, seq, name, dependencies
            try (ResultSet rs = st.executeQuery("SELECT OTYPE, SEQ, ONAME, DEPS FROM " + TABLE + " ORDER BY RANK, SEQ")) {
                while (rs.next()) {
                    rows.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) == null ? "" : rs.getString(4) });
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("UPDATE " + TABLE + " SET SORT_ORDER = ? WHERE OTYPE = ? AND SEQ = ?")) {
                for (int n = 1; !rows.isEmpty(); n++) {
                    int pick = 0;
                    for (int i = 0; i < rows.size(); i++) {
                        List<String> deps = Arrays.asList(rows.get(i)[3].split(","));
                        boolean waits = false;
                        for (int j = 0; j < rows.size() && !waits; j++) {
                            waits = j != i && deps.contains(rows.get(j)[2]);
                        }
                        if (!waits) {
                            pick = i;
                            break;
                        }
                    }
                    String[] row = rows.remove(pick);
                    ps.setInt(1, n);
                    ps.setString(2, row[0]);
                    ps.setInt(3, Integer.parseInt(row[1]));
                    ps.executeUpdate();
                }
            }
        }
    }

    /** sxmlToDDL11: the SXML document as its DDL. */
    public static Clob sxmlToDdl11(Clob sxml, String type) throws SQLException {
        return sxml == null ? null : new SerialClob(OracleEmulatorSxml.ddl(sxml.getSubString(1, (int) sxml.length())).toCharArray());
    }
}
