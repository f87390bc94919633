package oracle.dbtools.common.jdbc.ora.emulator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An anonymous PL/SQL block ({@code [declare ..] begin .. [exception when others then ..] end;})
 * run by the emulator statement by statement, since JavaDB has no PL/SQL: its declarations are
 * variables, its SQL statements run on JavaDB (translated), {@code x := expr} sets a variable or an
 * OUT bind, {@code execute immediate}, nested blocks, and the calls of the web toolkit the REST
 * pipeline makes (OWA's CGI environment and htp's page buffer, kept per connection); any other call
 * is a JavaDB {@code CALL}. The block reading the page ({@code OWA.GET_PAGE}) gives the buffer's text
 * to its {@code text} bind ({@code lob} null, {@code is_file} FALSE: no document download here).
 */
final class OracleEmulatorBlock implements InvocationHandler {

    /** The web toolkit's session state of one connection: its CGI environment and page buffer. */
    static final class Owa {
        final Map<String, String> env = new HashMap<String, String>();
        final StringBuilder page = new StringBuilder();
    }

    static boolean isBlock(String sql) {
        return BLOCK.matcher(sql).matches();
    }

    /**
     * The block as a callable statement whose binds are kept until it executes.
     *
     * @param names the name of each bind in order (a value set by a name is set at each of its places)
     */
    static Object call(Connection conn, String sql, List<String> names, Owa owa, Translation translate) {
        return Proxy.newProxyInstance(OracleEmulatorBlock.class.getClassLoader(),
                new Class[] { oracle.jdbc.OracleCallableStatement.class }, new OracleEmulatorBlock(conn, sql, names, owa, translate));
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        String name = m.getName();
        if (name.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
            values.put((Integer) a[0], "setNull".equals(name) ? null : a[1]);
            return null;
        } else if (name.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof String) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase((String) a[0])) {
                    values.put(i + 1, "setNull".equals(name) ? null : a[1]);
                }
            }
            return null;
        }
        switch (name) {
        case "execute":
        case "executeUpdate":
            // the block is one statement: its work undone when it fails, committed at its end in auto-commit
            boolean auto = conn.getAutoCommit();
            java.sql.Savepoint start = auto ? null : conn.setSavepoint();
            conn.setAutoCommit(false);
            try {
                run(sql);
                if (auto) {
                    conn.commit();
                }
            } catch (SQLException | RuntimeException e) {
                if (auto) {
                    conn.rollback();
                } else {
                    conn.rollback(start);
                }
                throw e;
            } finally {
                conn.setAutoCommit(auto);
            }
            return "execute".equals(name) ? (Object) Boolean.FALSE : (Object) Integer.valueOf(updated);
        case "getObject":
        case "getString":
            if (a[0] instanceof Integer) {
                Object value = outs.containsKey(a[0]) ? outs.get(a[0]) : values.get(a[0]); // an IN OUT bind the block did not set keeps its value
                wasNull = value == null;
                return "getString".equals(name) && value != null ? String.valueOf(value) : value;
            }
            break;
        case "getBigDecimal": // a number, a clob and a cursor the block set, as their types
        case "getClob":
        case "getCursor":
            Object out = outs.containsKey(a[0]) ? outs.get(a[0]) : values.get(a[0]);
            wasNull = out == null;
            if (out != null && "getBigDecimal".equals(name)) {
                return out instanceof java.math.BigDecimal ? out : new java.math.BigDecimal(out.toString());
            }
            return out != null && "getClob".equals(name) && !(out instanceof java.sql.Clob)
                    ? new javax.sql.rowset.serial.SerialClob(out.toString().toCharArray()) : out;
        case "wasNull":
            return wasNull;
        case "getOracleObject": // the caller falls back to getObject
            throw new SQLFeatureNotSupportedException(m.toString());
        case "close":
            closed = true;
            return null;
        case "isClosed":
            return closed;
        case "getConnection":
            return conn;
        case "getUpdateCount":
            return Integer.valueOf(-1);
        case "getMoreResults":
            return Boolean.FALSE;
        case "getResultSet":
        case "getWarnings":
            return null;
        case "unwrap":
            return proxy;
        case "isWrapperFor":
            return ((Class<?>) a[0]).isInstance(proxy);
        case "equals":
            return proxy == a[0];
        case "hashCode":
            return System.identityHashCode(proxy);
        default:
        }
        if (void.class.equals(m.getReturnType())) { // registerOutParameter, setQueryTimeout, clearParameters, ...
            return null;
        }
        throw new UnsupportedOperationException(m.toString());
    }

    /** Runs a block: its declarations, then its statements; an error goes to its others handler. */
    private void run(String block) throws SQLException {
        String text = block.trim().replaceFirst(";\\s*$", "");
        if (GET_PAGE.matcher(text).find()) {
            getPage(text);
            return;
        }
        int begin = 0;
        if (text.regionMatches(true, 0, "declare", 0, 7)) {
            begin = find(text, "begin", 7);
            for (String declaration : split(text.substring(7, begin))) {
                Matcher d = DECLARATION.matcher(declaration);
                if (d.matches()) {
                    variables.put(d.group(1).toLowerCase(Locale.ROOT), d.group(2) == null ? null : eval(d.group(2)));
                }
            }
        }
        int end = end(text, begin + 5);
        String body = text.substring(begin + 5, end);
        String next = text.substring(end + 3).replaceFirst("^\\s*;", ""); // a block after this one
        String handler = null;
        int exception = find(body, "exception", 0);
        if (exception >= 0) {
            handler = body.substring(exception + 9);
            body = body.substring(0, exception);
        }
        try {
            for (String statement : split(body)) {
                execute(statement);
            }
        } catch (SQLException e) {
            Matcher others = OTHERS.matcher(handler == null ? "" : handler);
            if (!others.find()) {
                throw e;
            }
            for (String statement : split(handler.substring(others.end()))) {
                execute(statement);
            }
        }
        if (isBlock(next)) {
            run(next);
        }
    }

    /** The index of the end of the block whose begin ends at from. */
    private static int end(String text, int from) {
        int depth = 1;
        for (int i = from; i < text.length(); i++) {
            int skip = skip(text, i);
            if (skip > i) {
                i = skip - 1;
            } else if (Character.isLetter(text.charAt(i)) && !word(text.charAt(i - 1))) {
                int end = i;
                while (end < text.length() && word(text.charAt(end))) {
                    end++;
                }
                String w = text.substring(i, end).toLowerCase(Locale.ROOT);
                if (w.equals("begin")) {
                    depth++;
                } else if (w.equals("end") && !END_OF.matcher(text.substring(end)).lookingAt() && --depth == 0) {
                    return i;
                }
                i = end - 1;
            }
        }
        return text.toLowerCase(Locale.ROOT).lastIndexOf("end");
    }

    private void execute(String statement) throws SQLException {
        String lower = statement.toLowerCase(Locale.ROOT);
        Matcher m;
        if (lower.matches("(?s)(begin|declare)\\b.*")) {
            run(statement);
        } else if (lower.equals("null")) {
            // nothing
        } else if ((m = EXECUTE_IMMEDIATE.matcher(statement)).matches()) {
            int into = find(m.group(1), "into", 0); // outside the statement's literals
            String sql = String.valueOf(eval(into < 0 ? m.group(1) : m.group(1).substring(0, into)));
            if (into < 0) {
                sql(sql);
            } else {
                into(sql, m.group(1).substring(into + 4));
            }
        } else if ((m = SELECT_INTO.matcher(statement)).matches()) {
            into(m.group(1) + " " + m.group(3), m.group(2));
        } else if ((m = ASSIGNMENT.matcher(statement)).matches()) {
            assign(m.group(1), eval(m.group(2)));
        } else if ((m = CALL.matcher(statement)).matches() && !SQL.matcher(statement).lookingAt()) {
            call(m.group(1).toLowerCase(Locale.ROOT), m.group(2), statement);
        } else {
            sql(statement);
        }
    }

    /** The first row of a query to the variables or binds named. */
    private void into(String query, String targets) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        try (PreparedStatement st = conn.prepareStatement(translate.apply(binds(query, args)))) {
            bind(st, args);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("ORA-01403: no data found", "02000", 1403);
                }
                List<String> into = split(targets, ',');
                for (int i = 0; i < into.size(); i++) {
                    assign(into.get(i), rs.getObject(i + 1));
                }
            }
        }
    }

    private void assign(String target, Object value) {
        String t = target.trim().replaceFirst("^/\\*[^*]*\\*/\\s*", "");
        if (t.startsWith("?")) {
            outs.put(Integer.valueOf(t.substring(1)), value);
        } else {
            variables.put(t.toLowerCase(Locale.ROOT), value);
        }
    }

    /** A call of the web toolkit, or else of a JavaDB procedure. */
    private void call(String routine, String arguments, String statement) throws SQLException {
        List<String> args = arguments == null ? new ArrayList<String>() : split(arguments, ',');
        switch (routine) {
        case "owa.init_cgi_env":
            owa.env.clear();
            Object[] names = (Object[]) eval(args.get(1));
            Object[] values = (Object[]) eval(args.get(2));
            int count = Integer.parseInt(String.valueOf(eval(args.get(0))));
            for (int i = 0; i < count; i++) {
                owa.env.put(String.valueOf(names[i]).toUpperCase(Locale.ROOT), values[i] == null ? null : String.valueOf(values[i]));
            }
            return;
        case "htp.init":
            owa.page.setLength(0);
            return;
        case "htp.p":
        case "htp.print":
        case "htp.prn":
            Object value = args.isEmpty() ? null : eval(args.get(0));
            owa.page.append(value == null ? "" : value).append(routine.equals("htp.prn") ? "" : "\n");
            return;
        default:
            Matcher oauth = OracleEmulatorOAuth.CALL.matcher(statement);
            if (oauth.matches()) {
                oauth(oauth.group(1), oauth.group(2));
                return;
            }
            sql("call " + statement);
        }
    }

    /** The page buffer to the block's text bind; no document download. */
    private void getPage(String block) {
        Matcher out = OUT_BIND.matcher(block);
        while (out.find()) {
            String name = out.group(1).toLowerCase(Locale.ROOT);
            Object value = name.equals("text") ? owa.page.toString() : name.equals("is_file") ? "FALSE" : null;
            outs.put(Integer.valueOf(out.group(2)), value);
        }
    }

    /** Runs a statement on JavaDB with the block's binds and variables at its places. */
    private Object sql(String statement) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        String sql = binds(statement, args);
        try (PreparedStatement st = conn.prepareStatement(translate.apply(sql))) {
            bind(st, args);
            if (st.execute()) {
                try (ResultSet rs = st.getResultSet()) {
                    return rs.next() ? rs.getObject(1) : null;
                }
            }
            updated += Math.max(0, st.getUpdateCount());
            return null;
        }
    }

    private static void bind(PreparedStatement st, List<Object> args) throws SQLException {
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i) == null) {
                st.setNull(i + 1, st.getParameterMetaData().getParameterType(i + 1));
            } else if (args.get(i) instanceof java.io.Reader) {
                st.setCharacterStream(i + 1, (java.io.Reader) args.get(i));
            } else if (args.get(i) instanceof java.io.InputStream) {
                st.setBinaryStream(i + 1, (java.io.InputStream) args.get(i));
            } else {
                st.setObject(i + 1, args.get(i));
            }
        }
    }

    /** A bind, a variable, a literal, the session's SID, or else JavaDB's value of the expression. */
    private Object eval(String expression) throws SQLException {
        String e = expression.trim().replaceFirst("^/\\*[^*]*\\*/\\s*", ""); // a bind's tag
        if (e.matches("\\?\\d+")) {
            return values.get(Integer.valueOf(e.substring(1)));
        } else if (variables.containsKey(e.toLowerCase(Locale.ROOT))) {
            return variables.get(e.toLowerCase(Locale.ROOT));
        } else if (e.matches("'([^']|'')*'")) {
            return e.substring(1, e.length() - 1).replace("''", "'");
        } else if (e.matches("(?i)true|false")) {
            return Boolean.valueOf(e);
        } else if (e.matches("-?\\d+(\\.\\d+)?")) {
            return new java.math.BigDecimal(e);
        } else if (e.matches("(?i)sys_context\\s*\\(\\s*'USERENV'\\s*,\\s*'SID'\\s*\\)")) {
            return String.valueOf(System.identityHashCode(conn));
        }
        Matcher oauth = OracleEmulatorOAuth.CALL.matcher(e);
        if (oauth.matches()) {
            return oauth(oauth.group(1), oauth.group(2));
        }
        return sql("values (" + e + ")");
    }

    /** A routine of the OAuth package, its arguments by position or by name ({@code p_name => value}). */
    private Object oauth(String routine, String arguments) throws SQLException {
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        for (String argument : arguments == null ? new ArrayList<String>() : split(arguments, ',')) {
            Matcher named = NAMED.matcher(argument);
            names.add(named.matches() ? named.group(1) : null);
            values.add(eval(named.matches() ? named.group(2) : argument));
        }
        return OracleEmulatorOAuth.call(conn, routine, names, values);
    }

    /**
     * The statement with its binds ({@code ?n}) and the block's variables as JavaDB's places, their
     * values added in order; literals and comments kept.
     */
    private String binds(String statement, List<Object> args) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < statement.length(); i++) {
            int skip = skip(statement, i);
            if (skip > i) {
                out.append(statement, i, skip);
                i = skip - 1;
                continue;
            }
            char c = statement.charAt(i);
            int end = i + 1;
            if (c == '?') {
                while (end < statement.length() && Character.isDigit(statement.charAt(end))) {
                    end++;
                }
                args.add(values.get(Integer.valueOf(statement.substring(i + 1, end))));
                out.append('?');
            } else if (Character.isLetter(c) && (i == 0 || !word(statement.charAt(i - 1)) && statement.charAt(i - 1) != '.')) {
                while (end < statement.length() && word(statement.charAt(end))) {
                    end++;
                }
                String name = statement.substring(i, end).toLowerCase(Locale.ROOT);
                if (variables.containsKey(name) && (end >= statement.length() || statement.charAt(end) != '.')) {
                    args.add(variables.get(name));
                    out.append('?');
                } else {
                    out.append(statement, i, end);
                }
            } else {
                out.append(c);
            }
            i = end - 1;
        }
        return out.toString();
    }

    /** The block's binds ({@code ?}) numbered in order ({@code ?1}, {@code ?2}, ..) outside literals and comments. */
    private static String number(String sql) {
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (int i = 0; i < sql.length(); i++) {
            int skip = skip(sql, i);
            if (skip > i) {
                out.append(sql, i, skip);
                i = skip - 1;
            } else if (sql.charAt(i) == '?') {
                out.append('?').append(++n);
            } else {
                out.append(sql.charAt(i));
            }
        }
        return out.toString();
    }

    /** The index of a word at the text's own level (outside literals, comments and nested blocks), or -1. */
    private static int find(String text, String word, int from) {
        int depth = 0;
        for (int i = from; i < text.length(); i++) {
            int skip = skip(text, i);
            if (skip > i) {
                i = skip - 1;
            } else if (Character.isLetter(text.charAt(i)) && (i == 0 || !word(text.charAt(i - 1)))) {
                int end = i;
                while (end < text.length() && word(text.charAt(end))) {
                    end++;
                }
                String w = text.substring(i, end).toLowerCase(Locale.ROOT);
                if (depth == 0 && w.equals(word)) {
                    return i;
                }
                depth += w.equals("begin") ? 1 : w.equals("end") && !END_OF.matcher(text.substring(end)).lookingAt() ? -1 : 0;
                i = end - 1;
            }
        }
        return -1;
    }

    private static List<String> split(String text) {
        return split(text, ';');
    }

    /** The parts of the text between separators at its own level (outside literals, comments, parentheses and nested blocks). */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        boolean declare = false;
        for (int i = 0; i < text.length(); i++) {
            int skip = skip(text, i);
            char c = text.charAt(i);
            if (skip > i) {
                i = skip - 1;
            } else if (Character.isLetter(c) && (i == 0 || !word(text.charAt(i - 1)))) {
                int end = i;
                while (end < text.length() && word(text.charAt(end))) {
                    end++;
                }
                String w = text.substring(i, end).toLowerCase(Locale.ROOT);
                declare |= depth == 0 && w.equals("declare");
                if (w.equals("begin")) {
                    depth++;
                    declare = false;
                } else if (w.equals("end") && !END_OF.matcher(text.substring(end)).lookingAt()) {
                    depth--;
                }
                i = end - 1;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == separator && depth == 0 && !declare) {
                add(parts, text.substring(start, i));
                start = i + 1;
            }
        }
        add(parts, text.substring(start));
        return parts;
    }

    private static void add(List<String> parts, String part) {
        if (!part.trim().isEmpty()) {
            parts.add(part.trim());
        }
    }

    /** The end of a literal, quoted name or comment starting at i, or i. */
    private static int skip(String s, int i) {
        char c = s.charAt(i);
        if (c == '\'' || c == '"') {
            int end = s.indexOf(c, i + 1);
            return end < 0 ? s.length() : end + 1;
        } else if (s.startsWith("--", i)) {
            int end = s.indexOf('\n', i);
            return end < 0 ? s.length() : end + 1;
        } else if (s.startsWith("/*", i)) {
            int end = s.indexOf("*/", i + 2);
            return end < 0 ? s.length() : end + 2;
        }
        return i;
    }

    private static boolean word(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private OracleEmulatorBlock(Connection conn, String sql, List<String> names, Owa owa, Translation translate) {
        this.conn = conn;
        this.sql = number(sql);
        this.names = names;
        this.owa = owa;
        this.translate = translate;
    }

    private final Connection conn;
    private final String sql;
    private final List<String> names;
    private final Owa owa;
    private final Translation translate;

    /** The emulator's translation of a statement's SQL (the dictionary's lookups may fail). */
    interface Translation {
        String apply(String sql) throws SQLException;
    }
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();
    private final Map<Integer, Object> outs = new HashMap<Integer, Object>();
    private final Map<String, Object> variables = new HashMap<String, Object>();
    private int updated;
    private boolean wasNull;
    private boolean closed;

    private static final Pattern BLOCK = Pattern.compile("(?is)\\s*(declare\\s.*|begin\\s.*)\\bend\\s*;?\\s*");
    private static final Pattern DECLARATION = Pattern.compile("(?is)([\\w$#]+)\\s+.*?(?::=\\s*(.*))?");
    private static final Pattern ASSIGNMENT = Pattern.compile("(?s)(?:/\\*[^*]*\\*/)?\\s*(\\?\\d+|[\\w$#]+(?:\\.[\\w$#]+)?)\\s*:=\\s*(.*)");
    private static final Pattern EXECUTE_IMMEDIATE = Pattern.compile("(?is)execute\\s+immediate\\s+(.+)");
    private static final Pattern SELECT_INTO = Pattern.compile("(?is)(select\\s.+?)\\s+into\\s+(.+?)\\s+(from\\s.*)");
    private static final Pattern CALL = Pattern.compile("(?s)([\\w$#]+(?:\\.[\\w$#]+)*)\\s*(?:\\((.*)\\))?");
    private static final Pattern SQL = Pattern.compile("(?i)(select|insert|update|delete|merge|create|drop|alter|commit|rollback|lock|call|truncate|grant|revoke|set|values|with)\\b");
    private static final Pattern NAMED = Pattern.compile("(?s)\\s*([\\w$#]+)\\s*=>\\s*(.*)");
    private static final Pattern OTHERS = Pattern.compile("(?i)\\bwhen\\s+others\\s+then\\b");
    private static final Pattern GET_PAGE = Pattern.compile("(?i)\\bowa\\.get_page\\s*\\(");
    private static final Pattern OUT_BIND = Pattern.compile("(?i)/\\*(?:in)?out:(\\w+)\\*/\\s*\\?(\\d+)");
    private static final Pattern END_OF = Pattern.compile("(?i)\\s+(if|loop|case)\\b");
}
