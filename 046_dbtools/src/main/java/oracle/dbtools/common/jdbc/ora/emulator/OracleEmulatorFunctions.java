package oracle.dbtools.common.jdbc.ora.emulator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The functions INSTR(text, search [, position [, occurrence]]) and REGEXP_LIKE(text, pattern [, flags]), which JavaDB
 * has not: a call is rewritten to the function of the schema STANDARD (made the first time a statement names one), the
 * arguments it leaves out given their defaults. The regular expressions are Java's. DECODE, which JavaDB has not either,
 * is rewritten as the CASE it stands for. TZ_OFFSET(zone) is the zone's offset now; SESSIONTIMEZONE is the JVM's zone and
 * DBTIMEZONE its offset (the database runs in the JVM). SYS_GUID() is a new identifier each call (its 16 bytes as hex).
 * SYS_CONTEXT(namespace, attribute [, length]) is the session's fact (the session's number handed in as a third argument).
 */
public final class OracleEmulatorFunctions {

    private static final Pattern CALL = Pattern.compile("(?i)(?<![\\w$#.\"])(instr|regexp_like|decode|tz_offset|sys_guid|sys_context)(?=\\s*\\()");

    private static final Pattern ZONE = Pattern.compile("(?i)(?<![\\w$#.\"'])(sessiontimezone|dbtimezone)(?![\\w$#])");

    private OracleEmulatorFunctions() {
    }

    /** The statement with each INSTR and REGEXP_LIKE call as the emulator's function, which is made where the database has it not yet. */
    static String translate(Connection conn, String sql) throws SQLException {
        Matcher zone = ZONE.matcher(sql);
        StringBuffer zoned = new StringBuffer();
        while (zone.find()) {
            String id = java.util.TimeZone.getDefault().getID();
            zone.appendReplacement(zoned, "'" + (zone.group(1).equalsIgnoreCase("dbtimezone") ? tzOffset(id) : id) + "'");
        }
        sql = zone.appendTail(zoned).toString();
        Matcher m = CALL.matcher(sql);
        List<Integer> calls = new ArrayList<Integer>();
        while (m.find()) {
            calls.add(m.start());
        }
        if (calls.isEmpty()) {
            return sql;
        }
        StringBuilder out = new StringBuilder(sql);
        boolean made = false;
        for (int k = calls.size() - 1; k >= 0; k--) { // from the last, so the places before stay
            int start = calls.get(k);
            int open = out.indexOf("(", start);
            int close = OracleEmulatorListagg.close(out.toString(), open);
            List<String> items = OracleEmulatorListagg.split(out.substring(open + 1, Math.min(close, out.length())));
            if (Character.toLowerCase(out.charAt(start)) == 'd') {
                out.replace(start, Math.min(close + 1, out.length()), decode(items));
                continue;
            }
            if (!made) {
                create(conn);
                made = true;
            }
            if (out.substring(start, open).trim().equalsIgnoreCase("sys_context")) {
                String session = items.get(0) + ", " + (items.size() > 1 ? items.get(1) : "NULL") + ", " + System.identityHashCode(conn);
                out.replace(start, Math.min(close + 1, out.length()), "STANDARD.SYS_CONTEXT(" + session + ")");
                continue;
            }
            int args = items.size();
            boolean instr = Character.toLowerCase(out.charAt(start)) == 'i';
            String defaults = instr ? (args == 2 ? ", 1, 1" : args == 3 ? ", 1" : "") : args == 2 ? ", NULL" : "";
            out.insert(Math.min(close, out.length()), defaults);
            out.insert(start, "STANDARD.");
        }
        return out.toString();
    }

    /**
     * DECODE(expr, search, result [, search, result]... [, default]): the result of the first search equal to the
     * expression (a NULL search is met by a null expression), else the default or null.
     */
    private static String decode(List<String> items) {
        boolean nulls = false;
        for (int i = 1; i + 1 < items.size(); i += 2) {
            nulls |= items.get(i).equalsIgnoreCase("null");
        }
        StringBuilder out = new StringBuilder(nulls ? "CASE" : "CASE " + items.get(0));
        for (int i = 1; i + 1 < items.size(); i += 2) {
            String when = !nulls ? items.get(i) : "(" + items.get(0) + (items.get(i).equalsIgnoreCase("null") ? ") IS NULL" : ") = " + items.get(i));
            out.append(" WHEN ").append(when).append(" THEN ").append(items.get(i + 1));
        }
        return out.append(items.size() % 2 == 0 ? " ELSE " + items.get(items.size() - 1) : "").append(" END").toString();
    }

    private static synchronized void create(Connection conn) throws SQLException {
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSALIASES a JOIN SYS.SYSSCHEMAS s ON a.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = 'STANDARD' AND a.ALIAS = 'INSTR'", (own, st) -> {
            schema(st);
            String text = "VARCHAR(32672), ";
            st.executeUpdate("CREATE FUNCTION STANDARD.INSTR(TEXT " + text + "SEARCH " + text + "POSITION INTEGER, OCCURRENCE INTEGER) "
                    + "RETURNS INTEGER LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL RETURNS NULL ON NULL INPUT EXTERNAL NAME '"
                    + OracleEmulatorFunctions.class.getName() + ".instr'");
            st.executeUpdate("CREATE FUNCTION STANDARD.REGEXP_LIKE(TEXT " + text + "PATTERN " + text + "FLAGS VARCHAR(30)) "
                    + "RETURNS BOOLEAN LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL CALLED ON NULL INPUT EXTERNAL NAME '"
                    + OracleEmulatorFunctions.class.getName() + ".regexpLike'");
            st.executeUpdate("CREATE FUNCTION STANDARD.TZ_OFFSET(ZONE VARCHAR(64)) RETURNS VARCHAR(6) LANGUAGE JAVA PARAMETER STYLE JAVA "
                    + "NO SQL RETURNS NULL ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorFunctions.class.getName() + ".tzOffset'");
            st.executeUpdate("CREATE FUNCTION STANDARD.SYS_GUID() RETURNS VARCHAR(32) LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL "
                    + "EXTERNAL NAME '" + OracleEmulatorFunctions.class.getName() + ".sysGuid'");
            st.executeUpdate("CREATE FUNCTION STANDARD.SYS_CONTEXT(NAMESPACE VARCHAR(128), ATTRIBUTE VARCHAR(128), SESSION INTEGER) RETURNS "
                    + "VARCHAR(256) LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA CALLED ON NULL INPUT EXTERNAL NAME '"
                    + OracleEmulatorFunctions.class.getName() + ".sysContext'");
        });
    }

    /** Makes the schema STANDARD where the database has it not yet. */
    static void schema(Statement st) throws SQLException {
        try (ResultSet rs = st.executeQuery("SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = 'STANDARD'")) {
            if (rs.next()) {
                return;
            }
        }
        st.executeUpdate("CREATE SCHEMA STANDARD");
    }

    /**
     * INSTR: the place (from 1) of the search string's given occurrence in the text, counted from the position
     * (from the end, searching backwards, where it is negative); 0 where there is none or the position is 0,
     * null for an empty search string (the maker's database reads it as null).
     */
    public static Integer instr(String text, String search, int position, int occurrence) throws SQLException {
        if (occurrence < 1) {
            throw new SQLException("ORA-01428: argument '" + occurrence + "' is out of range", "22003", 1428);
        }
        if (search.isEmpty()) {
            return null;
        }
        if (position == 0 || Math.abs(position) > text.length()) {
            return 0;
        }
        int at = position > 0 ? position - 2 : text.length() + position + 1;
        for (int n = 0; n < occurrence; n++) {
            at = position > 0 ? text.indexOf(search, at + 1) : text.lastIndexOf(search, at - 1);
            if (at < 0) {
                return 0;
            }
        }
        return at + 1;
    }

    /**
     * REGEXP_LIKE: whether the pattern is found in the text; flags i (case ignored), c (case kept: the last of the
     * two counts), n (the dot matches a line end), m (^ and $ at each line), x (blanks in the pattern ignored).
     * Null where the text or the pattern is null.
     */
    public static Boolean regexpLike(String text, String pattern, String flags) {
        if (text == null || pattern == null || pattern.isEmpty()) {
            return null;
        }
        int f = 0;
        for (char c : (flags == null ? "" : flags).toCharArray()) {
            f = c == 'i' ? f | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : c == 'c' ? f & ~(Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    : c == 'n' ? f | Pattern.DOTALL : c == 'm' ? f | Pattern.MULTILINE : c == 'x' ? f | Pattern.COMMENTS : f;
        }
        return Pattern.compile(pattern, f).matcher(text).find();
    }

    /** SYS_GUID: a new identifier, unique to each call. */
    public static String sysGuid() {
        return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase(java.util.Locale.ROOT);
    }

    /** TZ_OFFSET: the offset from UTC (+hh:mi) that the zone (a region's name or an offset) has now. */
    public static String tzOffset(String zone) throws SQLException {
        int seconds;
        try {
            seconds = java.time.ZoneId.of(zone.trim()).getRules().getOffset(java.time.Instant.now()).getTotalSeconds();
        } catch (java.time.DateTimeException e) {
            throw new SQLException("ORA-01882: timezone region not found", "22023", 1882);
        }
        return String.format("%s%02d:%02d", seconds < 0 ? "-" : "+", Math.abs(seconds) / 3600, Math.abs(seconds) / 60 % 60);
    }

    /**
     * SYS_CONTEXT: an attribute of the namespace USERENV, from the session (its users and schema, its number) or the
     * emulator (the database's name, which is also the container's and the service's: no container database, CON_ID 0;
     * the host the JVM runs on); null for another namespace (none is made here), an attribute not kept, and the SQL
     * translation profile (none). No session is connected AS SYSDBA (ISDBA FALSE); LANG is the abbreviation of the
     * session's NLS_LANGUAGE (AMERICAN, as NLS_SESSION_PARAMETERS has it).
     */
    public static String sysContext(String namespace, String attribute, int session) throws SQLException {
        if (namespace == null || attribute == null || !namespace.trim().equalsIgnoreCase("USERENV")) {
            return null;
        }
        switch (attribute.trim().toUpperCase(java.util.Locale.ROOT)) {
        case "SESSION_USER":
        case "SESSION_SCHEMA":
            return value("VALUES SESSION_USER");
        case "CURRENT_USER":
            return value("VALUES CURRENT_USER");
        case "CURRENT_SCHEMA":
            return value("VALUES CURRENT SCHEMA");
        case "DB_NAME":
        case "DB_UNIQUE_NAME":
        case "CON_NAME":
        case "SERVICE_NAME":
            return OracleEmulator.name();
        case "CON_ID":
            return "0";
        case "SID":
            return String.valueOf(session);
        case "ISDBA":
            return "FALSE";
        case "LANG":
            return "US";
        case "HOST":
        case "SERVER_HOST":
            try {
                return java.net.InetAddress.getLocalHost().getHostName();
            } catch (java.io.IOException e) {
                return null;
            }
        default:
            return null;
        }
    }

    /** The value of a query on the session that calls the function. */
    private static String value(String sql) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection"); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
