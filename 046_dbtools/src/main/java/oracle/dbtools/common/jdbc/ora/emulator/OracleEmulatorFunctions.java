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
 * TO_CHAR(value [, format]), TO_DATE(text [, format]) and TO_NUMBER(text [, format]) take their value as its text (JavaDB's
 * CHAR of it: JavaDB has no overloading), which tells a date or time stamp from a number; a format left out is NULL.
 * ROUND and TRUNC ([, places]) of a number are its functions of that name, of a date (a format given, a date's value, or a
 * column that the catalog holds as a date or time stamp; [, format], the day by default) those named ..._DATE. CHR(n) of a
 * number written out is that character's literal. TIMESTAMPADD(interval, count, value) is JavaDB's JDBC escape of it, of a date
 * a date.
 */
public final class OracleEmulatorFunctions {

    private static final Pattern CALL = Pattern.compile("(?i)(?<![\\w$#.\"])(instr|regexp_like|decode|coalesce|tz_offset|sys_guid|sys_context|to_char|to_date|to_timestamp|to_number|round|trunc|timestampadd)(?=\\s*\\()");

    /** A date's or time stamp's value as the translated statement writes it (the day, now, a literal, a conversion, a rounded date). */
    private static final Pattern DATE_VALUE = Pattern.compile("(?is)\\s*(?:current_date|current_timestamp|(?:date|timestamp|to_date|standard\\.(?:to|round|trunc)_date)\\s*\\(.*"
            + "|cast\\s*\\(\\s*(?:\\{fn timestampadd.*|\\?\\s+as\\s+date\\s*\\)))");

    /** CHR(n) of a number written out (as a migration's data move joins its statement's lines with CHR(10)): the character. */
    private static final Pattern CHR = Pattern.compile("(?i)(?<![\\w$#.\"'])chr\\s*\\(\\s*(\\d+)\\s*\\)");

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
        Matcher chr = CHR.matcher(sql);
        StringBuffer chars = new StringBuffer();
        while (chr.find()) {
            chr.appendReplacement(chars, Matcher.quoteReplacement("'" + String.valueOf((char) Integer.parseInt(chr.group(1))).replace("'", "''") + "'"));
        }
        sql = chr.appendTail(chars).toString();
        Matcher m = CALL.matcher(sql);
        List<Integer> calls = new ArrayList<Integer>();
        while (m.find()) {
            calls.add(m.start());
        }
        if (calls.isEmpty()) {
            return dates(conn, sql, sql);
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
            if (Character.toLowerCase(out.charAt(start)) == 'c') { // NVL's and COALESCE's bare NULLs, which JavaDB refuses, left out: they give nothing
                items.removeIf(item -> item.equalsIgnoreCase("null"));
                out.replace(start, Math.min(close + 1, out.length()), items.isEmpty() ? "CAST(NULL AS CHAR(1))"
                        : items.size() == 1 ? "(" + items.get(0) + ")" : "COALESCE(" + String.join(", ", items) + ")");
                continue;
            }
            if (out.substring(start, open).trim().equalsIgnoreCase("timestampadd")) { // JavaDB's is a JDBC escape; of a date, a date
                if (items.size() != 3 || out.substring(0, start).matches("(?is).*\\{fn\\s*")) {
                    continue;
                }
                String value = items.get(2).trim();
                boolean date = value.matches("(?is)current_date|to_date\\s*\\(.*") || OracleEmulatorConcat.date(conn, sql, value);
                String add = "{fn TIMESTAMPADD(" + items.get(0).trim() + ", " + (items.get(1).trim().equals("?") ? "CAST(? AS INT)" : items.get(1))
                        + ", " + value + ")}";
                out.replace(start, Math.min(close + 1, out.length()), date ? "CAST(" + add + " AS DATE)" : add);
                continue;
            }
            if (!made) {
                create(conn);
                made = true;
            }
            String name = out.substring(start, open).trim().toUpperCase(java.util.Locale.ROOT);
            String value = items.get(0).startsWith(":") || items.get(0).equals("?") || items.get(0).equalsIgnoreCase("null") ? "CAST(" + items.get(0) + " AS VARCHAR(4000))"
                    : "RTRIM(CHAR(" + items.get(0) + "))";
            if (name.equals("ROUND") || name.equals("TRUNC")) { // of a date (a format, or a date's value or column) or of a number (to places)
                boolean date = items.size() > 1 ? items.get(1).startsWith("'")
                        : DATE_VALUE.matcher(items.get(0)).matches() || OracleEmulatorConcat.date(conn, sql, items.get(0).trim());
                if (date) { // a text read in the session's NLS_DATE_FORMAT
                    OracleEmulatorDictionary.create(conn);
                }
                out.replace(start, Math.min(close + 1, out.length()), "STANDARD." + name + (date ? "_DATE(" : "(") + value + ", "
                        + (items.size() > 1 ? items.get(1) : date ? "'DD'" : "0") + ")");
                continue;
            }
            if (name.startsWith("TO_")) { // the value as its text (a bind's as given), the format or NULL; the NLS settings read from the dictionary
                OracleEmulatorDictionary.create(conn);
                out.replace(start, Math.min(close + 1, out.length()), "STANDARD." + name + "(" + value + ", " + (items.size() > 1 ? items.get(1) : "NULL") + ")");
                continue;
            }
            if (name.equals("SYS_CONTEXT")) {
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
        return dates(conn, sql, out.toString());
    }

    /** A time stamp's value as the translated statement writes it (now, a literal, the sum below of one). */
    private static final Pattern TIMESTAMP_VALUE = Pattern.compile("(?is)\\s*(?:current_timestamp|timestamp\\s*\\(.*|cast\\s*\\(\\s*(?:\\{fn timestampadd.*\\b|\\?\\s+)as\\s+timestamp\\s*\\))");

    /**
     * The text (of the statement, or a part of it) with the maker's date arithmetic in JavaDB's form: a date minus a date the days
     * between (a fraction for the time of day), a date plus or minus a number of days (a term of * and / too) the date so many days
     * on (a time stamp's so many seconds on: JavaDB's date holds no time), left to right; and so inside each parenthesis and CASE.
     */
    static String dates(Connection conn, String sql, String text) throws SQLException {
        if (text.indexOf('-') < 0 && text.indexOf('+') < 0) {
            return text;
        }
        List<int[]> tokens = new ArrayList<int[]>(); // each token's start and end, blanks and comments left out
        StringBuilder inner = new StringBuilder();
        for (int i = 0, end; i < text.length(); i = end) {
            String token = text.substring(i, end = OracleEmulatorConcat.next(text, i));
            if (token.length() > 1 && token.startsWith("(")) {
                token = "(" + dates(conn, sql, token.substring(1, token.length() - 1)) + ")";
            } else if (token.length() > 4 && token.regionMatches(true, 0, "case", 0, 4)
                    && !Character.isLetterOrDigit(token.charAt(4)) && "_$#.\"".indexOf(token.charAt(4)) < 0) {
                token = token.substring(0, 4) + dates(conn, sql, token.substring(4, token.length() - 3)) + token.substring(token.length() - 3);
            }
            if (!token.isBlank() && !token.startsWith("--") && !token.startsWith("/*")) {
                tokens.add(new int[] { inner.length(), inner.length() + token.length() });
            }
            inner.append(token);
        }
        text = inner.toString();
        for (int k = 1; k + 1 < tokens.size(); k++) {
            String operator = text.substring(tokens.get(k)[0], tokens.get(k)[1]);
            if (!operator.equals("+") && !operator.equals("-")) {
                continue;
            }
            int first = k >= 2 && text.charAt(tokens.get(k - 1)[0]) == '(' && Character.isLetter(text.charAt(tokens.get(k - 2)[0]))
                    && tokens.get(k - 2)[1] == tokens.get(k - 1)[0] ? k - 2 : k - 1; // a call's name and parenthesis
            int left = temporal(conn, sql, text.substring(tokens.get(first)[0], tokens.get(k - 1)[1]));
            if (left == java.sql.Types.NULL) {
                continue;
            }
            int last = k + 2 < tokens.size() && text.charAt(tokens.get(k + 2)[0]) == '(' && Character.isLetter(text.charAt(tokens.get(k + 1)[0]))
                    && tokens.get(k + 1)[1] == tokens.get(k + 2)[0] ? k + 2 : k + 1;
            String a = text.substring(tokens.get(first)[0], tokens.get(k - 1)[1]), b = text.substring(tokens.get(k + 1)[0], tokens.get(last)[1]);
            String value;
            if (operator.equals("-") && temporal(conn, sql, b) != java.sql.Types.NULL) {
                value = "(CAST({fn TIMESTAMPDIFF(SQL_TSI_SECOND, " + a + ", " + b + ")} AS DECIMAL(20)) / -86400)"; // to 11 places; a before b, as their binds are
            } else {
                while (last + 2 < tokens.size() && text.substring(tokens.get(last + 1)[0], tokens.get(last + 1)[1]).matches("[*/]")) { // a term's next factor
                    last += 2;
                }
                b = operator + "(" + text.substring(tokens.get(k + 1)[0], tokens.get(last)[1]) + ")";
                boolean binds = a.contains("?") && b.contains("?"); // binds on both sides, taken in order: the date's first
                String date = binds ? "DAYS.D" : a, days = binds ? "DAYS.N" : b;
                value = left == java.sql.Types.DATE ? "CAST({fn TIMESTAMPADD(SQL_TSI_DAY, CAST(FLOOR(" + days + ") AS INT), " + date + ")} AS DATE)"
                        : "CAST({fn TIMESTAMPADD(SQL_TSI_SECOND, CAST(" + days + " * 86400 AS INT), " + date + ")} AS TIMESTAMP)";
                value = binds ? "(SELECT " + value + " FROM (VALUES (" + a + ", " + b + ")) AS DAYS(D, N))" : value;
            }
            return dates(conn, sql, text.substring(0, tokens.get(first)[0]) + value + text.substring(tokens.get(last)[1]));
        }
        return text;
    }

    /** The type of a date's or time stamp's value (java.sql.Types' DATE or TIMESTAMP), else NULL. */
    private static int temporal(Connection conn, String sql, String operand) throws SQLException {
        if (operand.startsWith("(") && OracleEmulatorConcat.next(operand, 0) == operand.length()) { // (a date)
            return temporal(conn, sql, operand.substring(1, operand.length() - 1).trim());
        } else if (TIMESTAMP_VALUE.matcher(operand).matches()) {
            return java.sql.Types.TIMESTAMP;
        } else if (DATE_VALUE.matcher(operand).matches()) {
            return java.sql.Types.DATE;
        }
        int type = OracleEmulatorConcat.type(conn, sql, operand);
        return type == java.sql.Types.DATE || type == java.sql.Types.TIMESTAMP ? type : java.sql.Types.NULL;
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
            String format = "VALUE VARCHAR(4000), FORMAT VARCHAR(4000)) RETURNS ";
            String java = " LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA CALLED ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorFunctions.class.getName();
            st.executeUpdate("CREATE FUNCTION STANDARD.TO_CHAR(" + format + "VARCHAR(75)" + java + ".toChar'");
            st.executeUpdate("CREATE FUNCTION STANDARD.TO_DATE(" + format + "DATE" + java + ".toDate'");
            st.executeUpdate("CREATE FUNCTION STANDARD.TO_TIMESTAMP(" + format + "TIMESTAMP" + java + ".toTimestamp'");
            st.executeUpdate("CREATE FUNCTION STANDARD.TO_NUMBER(" + format + "DOUBLE" + java + ".toNumber'");
            for (String name : new String[] { "round", "trunc" }) { // JavaDB names them in capitals
                st.executeUpdate("CREATE FUNCTION STANDARD." + name + "(VALUE VARCHAR(4000), PLACES INTEGER) RETURNS DOUBLE LANGUAGE JAVA PARAMETER STYLE "
                        + "JAVA NO SQL RETURNS NULL ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorFunctions.class.getName() + "." + name + "'");
                st.executeUpdate("CREATE FUNCTION STANDARD." + name + "_date(" + format + "DATE" + java + "." + name + "Date'");
            }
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
        // the POSIX classes of the database's patterns ([[:upper:]]) as Java writes them (\p{Upper})
        for (String name : new String[] { "Alpha", "Digit", "Alnum", "Upper", "Lower", "Space", "Punct", "Print", "Cntrl", "Blank", "Graph", "XDigit" }) {
            pattern = pattern.replace("[:" + name.toLowerCase(java.util.Locale.ROOT) + ":]", "\\p{" + name + "}");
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

    /** The value of a query on the session that calls the function, its parameters set. */
    private static String value(String sql, String... parameters) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection"); java.sql.PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                ps.setString(i + 1, parameters[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The session's NLS setting of the name, as NLS_SESSION_PARAMETERS holds it. */
    private static String nls(String parameter) throws SQLException {
        return value("SELECT VALUE FROM DICTIONARY.NLS_SESSION_PARAMETERS WHERE PARAMETER = ?", parameter);
    }

    /** JavaDB's text of a date (yyyy-mm-dd) or a time stamp (yyyy-mm-dd hh:mm:ss.f). */
    private static final Pattern DATE_TEXT = Pattern.compile("\\d{4}-\\d{2}-\\d{2}(?: \\d{2}:\\d{2}:\\d{2}(?:\\.\\d{1,9})?)?");

    /** A date format's element (a quoted text, FM, a date's or time's part), or another letter (no element). */
    private static final Pattern ELEMENT = Pattern.compile("(?i)\"[^\"]*\"|FM|YYYY|YY|RR|MONTH|MON|MM|MI|DAY|DY|DD|HH24|HH12|HH|SS|FF[1-9]?|AM|PM|X|[A-Z]");

    /** A number format: FM, digits (9, 0) and group separators (, G), a decimal point (. D) and the fraction's digits. */
    private static final Pattern NUMBER_FORMAT = Pattern.compile("(?i)(FM)?([90,G]*)(?:([.D])([90]*))?");

    /**
     * TO_CHAR: a date or time stamp in the format (YYYY YY RR MM MON MONTH DD DY DAY HH HH12 HH24 MI SS FF[n] AM PM X, FM,
     * "text"; other signs as they are), by default the session's NLS_DATE_FORMAT (a time stamp's NLS_TIMESTAMP_FORMAT); a
     * number in the format (9 0 . , D G, FM), by default as its plain text; other text as it is. The empty text is null.
     */
    public static String toChar(String value, String format) throws SQLException {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (DATE_TEXT.matcher(value).matches()) {
            java.time.LocalDateTime time = java.time.LocalDateTime.parse(value.length() == 10 ? value + "T00:00" : value.replace(' ', 'T'));
            return dateText(time, format != null ? format : nls(value.length() == 10 ? "NLS_DATE_FORMAT" : "NLS_TIMESTAMP_FORMAT"));
        }
        java.math.BigDecimal number;
        try {
            number = new java.math.BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            if (format == null) {
                return value;
            }
            throw invalidNumber();
        }
        return format == null ? number.stripTrailingZeros().toPlainString().replaceFirst("^(-?)0\\.", "$1.") : numberText(number, format);
    }

    private static String dateText(java.time.LocalDateTime t, String format) throws SQLException {
        StringBuilder out = new StringBuilder();
        boolean fm = false;
        Matcher m = ELEMENT.matcher(format);
        int at = 0;
        java.util.Locale us = java.util.Locale.US;
        for (; m.find(); at = m.end()) {
            out.append(format, at, m.start());
            String e = m.group();
            String u = e.toUpperCase(java.util.Locale.ROOT);
            if (u.startsWith("FF")) { // the fraction of a second (of 6 digits by default)
                out.append(String.format("%09d", t.getNano()), 0, u.length() > 2 ? u.charAt(2) - '0' : 6);
                continue;
            }
            switch (u) {
            case "FM": // leading zeros and blanks left out from here (or again kept)
                fm = !fm;
                break;
            case "YYYY":
                out.append(digits(t.getYear(), 4, fm));
                break;
            case "YY":
            case "RR":
                out.append(digits(t.getYear() % 100, 2, fm));
                break;
            case "MM":
                out.append(digits(t.getMonthValue(), 2, fm));
                break;
            case "MON":
            case "MONTH":
                String month = t.getMonth().getDisplayName(u.length() == 3 ? java.time.format.TextStyle.SHORT : java.time.format.TextStyle.FULL, us);
                out.append(cased(fm || u.length() == 3 ? month : String.format("%-9s", month), e));
                break;
            case "DD":
                out.append(digits(t.getDayOfMonth(), 2, fm));
                break;
            case "DY":
            case "DAY":
                String day = t.getDayOfWeek().getDisplayName(u.length() == 2 ? java.time.format.TextStyle.SHORT : java.time.format.TextStyle.FULL, us);
                out.append(cased(fm || u.length() == 2 ? day : String.format("%-9s", day), e));
                break;
            case "HH":
            case "HH12":
                out.append(digits((t.getHour() + 11) % 12 + 1, 2, fm));
                break;
            case "HH24":
                out.append(digits(t.getHour(), 2, fm));
                break;
            case "MI":
                out.append(digits(t.getMinute(), 2, fm));
                break;
            case "SS":
                out.append(digits(t.getSecond(), 2, fm));
                break;
            case "AM":
            case "PM":
                out.append(cased(t.getHour() < 12 ? "AM" : "PM", e));
                break;
            case "X":
                out.append('.');
                break;
            default:
                if (!u.startsWith("\"")) {
                    throw new SQLException("ORA-01821: date format not recognized", "22007", 1821);
                }
                out.append(e, 1, e.length() - 1);
            }
        }
        return out.append(format.substring(at)).toString();
    }

    /** The number with at least the count of digits (leading zeros), or as it is in fill mode. */
    private static String digits(int n, int count, boolean fm) {
        return fm ? String.valueOf(n) : String.format("%0" + count + "d", n);
    }

    /** A name in the case of the element that asks for it: lower (mon), capitalized (Mon) or upper (MON). */
    private static String cased(String name, String element) {
        return Character.isLowerCase(element.charAt(0)) ? name.toLowerCase(java.util.Locale.ROOT)
                : element.length() > 1 && Character.isUpperCase(element.charAt(1)) ? name.toUpperCase(java.util.Locale.ROOT) : name;
    }

    /**
     * A number in a number format: its digits right-aligned at the format's digit places, a 0 place and those right of it
     * kept as zeros, the others blank (a zero's whole part shown as 0 where the format has no fraction); a group separator
     * where a digit is left of it; the sign (a blank where positive) before the first digit; the fraction rounded to the
     * format's places. FM leaves out the leading blanks and the fraction's trailing zeros at 9 places. Too many digits: #s.
     */
    private static String numberText(java.math.BigDecimal number, String format) throws SQLException {
        Matcher m = NUMBER_FORMAT.matcher(format);
        if (!m.matches()) {
            throw new SQLException("ORA-01481: invalid number format model", "22023", 1481);
        }
        String whole = m.group(2).toUpperCase(java.util.Locale.ROOT), fraction = m.group(4) == null ? "" : m.group(4);
        String separators = format.matches("(?i).*[DG].*") ? nls("NLS_NUMERIC_CHARACTERS") : ".,";
        java.math.BigDecimal rounded = number.abs().setScale(fraction.length(), java.math.RoundingMode.HALF_UP);
        String digits = rounded.toBigInteger().toString();
        digits = !digits.equals("0") ? digits : m.group(3) == null ? "0" : "";
        int places = whole.replaceAll("[,G]", "").length();
        if (digits.length() > places) {
            return "#".repeat(format.length() - (m.group(1) == null ? 0 : 2) + 1);
        }
        int zero = whole.indexOf('0'); // the place from which zeros are shown
        int first = Math.min(zero < 0 ? places : whole.substring(0, zero).replaceAll("[,G]", "").length(), places - digits.length());
        StringBuilder out = new StringBuilder();
        int place = 0;
        for (char c : whole.toCharArray()) {
            if (c == '9' || c == '0') {
                int k = place - (places - digits.length());
                out.append(k >= 0 ? digits.charAt(k) : place >= first ? '0' : ' ');
                place++;
            } else {
                out.append(place > first ? (c == 'G' ? separators.charAt(1) : ',') : ' ');
            }
        }
        int lead = 0;
        while (lead < out.length() && out.charAt(lead) == ' ') {
            lead++;
        }
        out.insert(lead, number.signum() < 0 && rounded.signum() != 0 ? '-' : ' ');
        if (m.group(3) != null) {
            String text = rounded.toPlainString(), kept = text.substring(text.length() - fraction.length());
            int end = kept.length();
            while (m.group(1) != null && end > 0 && fraction.charAt(end - 1) == '9' && kept.charAt(end - 1) == '0') {
                end--;
            }
            out.append(m.group(3).equalsIgnoreCase("D") ? separators.charAt(0) : '.').append(kept, 0, end);
        }
        return m.group(1) != null ? out.toString().replaceFirst("^ +", "") : out.toString();
    }

    private static SQLException invalidNumber() {
        return new SQLException("ORA-01722: invalid number", "22018", 1722);
    }

    /**
     * TO_NUMBER: the number the text writes (its group separators left out, its decimal character read as the point where a
     * format is given; more digits than the format has places: ORA-01722, as for a text that is no number). The empty text is null.
     */
    public static Double toNumber(String value, String format) throws SQLException {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();
        if (format != null) {
            Matcher m = NUMBER_FORMAT.matcher(format);
            if (!m.matches()) {
                throw new SQLException("ORA-01481: invalid number format model", "22023", 1481);
            }
            String separators = format.matches("(?i).*[DG].*") ? nls("NLS_NUMERIC_CHARACTERS") : ".,";
            text = text.replace(String.valueOf(m.group(2).isEmpty() ? '\u0000' : separators.charAt(1)), "");
            String[] parts = text.replaceFirst("^[+-]", "").split(Pattern.quote(String.valueOf(separators.charAt(0))), -1);
            if (parts.length > 2 || parts[0].length() > m.group(2).replaceAll("[,Gg]", "").length()
                    || parts.length > 1 && (m.group(4) == null || parts[1].length() > m.group(4).length())) {
                throw invalidNumber();
            }
            text = text.replace(separators.charAt(0), '.');
        }
        try {
            return new java.math.BigDecimal(text).doubleValue();
        } catch (NumberFormatException e) {
            throw invalidNumber();
        }
    }

    /** ROUND of a number: to the places right of the point (left of it where negative), half away from zero. The empty text is null. */
    public static Double round(String value, int places) throws SQLException {
        return value.trim().isEmpty() ? null : number(value).setScale(places, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /** TRUNC of a number: to the places right of the point (left of it where negative), the rest cut off. The empty text is null. */
    public static Double trunc(String value, int places) throws SQLException {
        return value.trim().isEmpty() ? null : number(value).setScale(places, java.math.RoundingMode.DOWN).doubleValue();
    }

    private static java.math.BigDecimal number(String value) throws SQLException {
        try {
            return new java.math.BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            throw invalidNumber();
        }
    }

    public static java.sql.Date roundDate(String value, String format) throws SQLException {
        return date(value, format, true);
    }

    public static java.sql.Date truncDate(String value, String format) throws SQLException {
        return date(value, format, false);
    }

    /**
     * ROUND and TRUNC of a date or time stamp (JavaDB's text of it, or a text in the session's NLS_DATE_FORMAT) to the format's unit:
     * the day (DD), the month (MM, MON, MONTH) or the year (YYYY, YEAR); ROUND takes the next one from its half (noon, the 16th, July).
     */
    private static java.sql.Date date(String value, String format, boolean round) throws SQLException {
        if (value == null || value.trim().isEmpty() || format == null) {
            return null;
        }
        java.time.LocalDateTime t = DATE_TEXT.matcher(value).matches()
                ? java.time.LocalDateTime.parse(value.length() == 10 ? value + "T00:00" : value.replace(' ', 'T'))
                : toDate(value, null).toLocalDate().atStartOfDay();
        java.time.LocalDate day = t.toLocalDate();
        switch (format.trim().toUpperCase(java.util.Locale.ROOT)) {
        case "DD":
            return java.sql.Date.valueOf(round && t.getHour() >= 12 ? day.plusDays(1) : day);
        case "MM":
        case "MON":
        case "MONTH":
            return java.sql.Date.valueOf(day.withDayOfMonth(1).plusMonths(round && day.getDayOfMonth() >= 16 ? 1 : 0));
        case "YYYY":
        case "YEAR":
            return java.sql.Date.valueOf(day.withDayOfYear(1).plusYears(round && day.getMonthValue() >= 7 ? 1 : 0));
        default:
            throw new SQLException("ORA-01821: date format not recognized", "22007", 1821);
        }
    }

    /**
     * TO_DATE: the day the text writes in the format (its elements as TO_CHAR's; the time's read and not kept: JavaDB's date
     * holds none), by default the session's NLS_DATE_FORMAT; a year, month or day not written is this year, this month, the
     * first. A sign or blank of the format takes any sign or blank of the text; RR's two digits are of the century nearest now.
     */
    public static java.sql.Date toDate(String value, String format) throws SQLException {
        java.sql.Timestamp t = toTimestamp(value, format != null ? format : nls("NLS_DATE_FORMAT"));
        return t == null ? null : java.sql.Date.valueOf(t.toLocalDateTime().toLocalDate());
    }

    /** TO_TIMESTAMP: the day and time the text writes in the format (as TO_DATE's), by default the session's NLS_TIMESTAMP_FORMAT. */
    public static java.sql.Timestamp toTimestamp(String value, String format) throws SQLException {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim(), f = format != null ? format : nls("NLS_TIMESTAMP_FORMAT");
        java.time.LocalDate today = java.time.LocalDate.now();
        int year = today.getYear(), month = today.getMonthValue(), day = 1, i = 0, at = 0, hour = 0, minute = 0, second = 0, nanos = 0;
        Boolean pm = null;
        Matcher m = ELEMENT.matcher(f);
        while (i < text.length()) {
            if (!m.find()) {
                i = literal(text, i, f.substring(at));
                break;
            }
            i = literal(text, i, f.substring(at, m.start()));
            at = m.end();
            String e = m.group(), u = e.toUpperCase(java.util.Locale.ROOT);
            int end = i;
            if (i >= text.length() || u.equals("FM")) {
                continue;
            } else if (u.startsWith("\"")) {
                if (!text.regionMatches(true, i, e, 1, e.length() - 2)) {
                    throw new SQLException("ORA-01861: literal does not match format string", "22007", 1861);
                }
                end = i + e.length() - 2;
            } else if (u.matches("MONTH|MON|DAY|DY|AM|PM|X")) { // a word (a day's name, AM or PM read and not kept)
                while (end < text.length() && (Character.isLetter(text.charAt(end)) || text.charAt(end) == '.' && !u.matches("MON.*|D.*"))) {
                    end++;
                }
                String word = text.substring(i, end).toUpperCase(java.util.Locale.ROOT);
                pm = u.matches("AM|PM") ? (Boolean) word.startsWith("P") : pm;
                if (u.startsWith("MON")) { // a month's name or its abbreviation
                    month = 0;
                    for (java.time.Month candidate : java.time.Month.values()) {
                        String name = candidate.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US).toUpperCase(java.util.Locale.ROOT);
                        month = word.equals(name) || word.equals(name.substring(0, 3)) ? candidate.getValue() : month;
                    }
                }
            } else if (u.matches("YYYY|YY|RR|MM|DD|HH|HH12|HH24|MI|SS|FF\\d?")) {
                while (end < text.length() && end - i < (u.equals("YYYY") || u.equals("RR") ? 4 : u.startsWith("FF") ? 9 : 2) && Character.isDigit(text.charAt(end))) {
                    end++;
                }
                if (end == i) {
                    throw new SQLException("ORA-01858: a non-numeric character was found where a numeric was expected", "22007", 1858);
                }
                int n = Integer.parseInt(text.substring(i, end)), now = today.getYear() % 100;
                if (u.equals("YYYY") || u.equals("RR") && end - i > 2) {
                    year = n;
                } else if (u.equals("YY") || u.equals("RR")) { // RR: the century nearest now
                    year = today.getYear() - now + n + (u.equals("YY") ? 0 : now < 50 && n >= 50 ? -100 : now >= 50 && n < 50 ? 100 : 0);
                } else if (u.equals("MM")) {
                    month = n;
                } else if (u.equals("DD")) {
                    day = n;
                } else if (u.startsWith("HH") && n > (u.equals("HH24") ? 23 : 12) || !u.startsWith("HH") && !u.startsWith("FF") && n > 59) {
                    throw new SQLException("ORA-01850: " + (u.startsWith("HH") ? "hour" : u.equals("MI") ? "minutes" : "seconds") + " out of range", "22008", 1850);
                } else if (u.startsWith("HH")) {
                    hour = n;
                } else if (u.equals("MI") || u.equals("SS")) {
                    minute = u.equals("MI") ? n : minute;
                    second = u.equals("SS") ? n : second;
                } else if (u.startsWith("FF")) {
                    nanos = Integer.parseInt((text.substring(i, end) + "00000000").substring(0, 9));
                }
            } else {
                throw new SQLException("ORA-01821: date format not recognized", "22007", 1821);
            }
            i = end;
        }
        if (i < text.length()) {
            throw new SQLException("ORA-01830: date format picture ends before converting entire input string", "22007", 1830);
        }
        if (month < 1 || month > 12) {
            throw new SQLException("ORA-01843: not a valid month", "22008", 1843);
        }
        if (day < 1 || day > java.time.YearMonth.of(year, month).lengthOfMonth()) {
            throw new SQLException("ORA-01847: day of month must be between 1 and last day of month", "22008", 1847);
        }
        hour = pm == null ? hour : hour % 12 + (pm ? 12 : 0); // HH or HH12 of AM or PM
        return java.sql.Timestamp.valueOf(java.time.LocalDate.of(year, month, day).atTime(hour, minute, second, nanos));
    }

    /** The place in the text after a format's signs and blanks: each the same sign or blank, or any other sign, where there is one. */
    private static int literal(String text, int i, String signs) throws SQLException {
        for (char c : signs.toCharArray()) {
            while (Character.isWhitespace(c) && i < text.length() && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (i < text.length() && !Character.isWhitespace(c) && (text.charAt(i) == c || !Character.isLetterOrDigit(text.charAt(i)))) {
                i++;
            } else if (i < text.length() && !Character.isWhitespace(c)) {
                throw new SQLException("ORA-01861: literal does not match format string", "22007", 1861);
            }
        }
        return i;
    }
}
