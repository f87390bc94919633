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
import java.util.Collections;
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
 * OUT bind, {@code execute immediate}, nested blocks, loops (a range, while, exit, a cursor's rows), explicit cursors (open, fetch, close), and the calls of the web toolkit the REST
 * pipeline makes (OWA's CGI environment and htp's page buffer, kept per connection) and the session's
 * application info (DBMS_APPLICATION_INFO's module, action and client info); any other call
 * is a JavaDB {@code CALL}. The block reading the page ({@code OWA.GET_PAGE}) gives the buffer's text
 * to its {@code text} bind ({@code lob} null, {@code is_file} FALSE: no document download here).
 */
final class OracleEmulatorBlock implements InvocationHandler {

    /** The web toolkit's session state of one connection: its CGI environment and page buffer. */
    static final class Owa {
        final Map<String, String> env = new HashMap<String, String>();
        final StringBuilder page = new StringBuilder();
        /** The session's module, action and client info (DBMS_APPLICATION_INFO's). */
        final Map<String, Object> application = new HashMap<String, Object>();
        /** The session's packages' variables, by the package's name in its making (OracleEmulatorProcedures.packaged's). */
        final Map<String, Map<String, Object>> packages = new HashMap<String, Map<String, Object>>();
        /** DBMS_OUTPUT's buffer size while it is enabled (0: unlimited; null: disabled), its lines not yet read and the line being put. */
        Integer output;
        final java.util.Deque<String> lines = new java.util.ArrayDeque<String>();
        String line;
    }

    static boolean isBlock(String sql) {
        return BLOCK.matcher(sql).matches();
    }

    /** The block as a callable statement whose binds are kept until it executes. */
    static Object call(Connection conn, String sql, Owa owa, OracleEmulatorDictionary dictionary, Translation translate) {
        return call(conn, sql, new ArrayList<String>(), owa, dictionary, translate);
    }

    /** The block whose binds are the names given in order (:NAME), each also set by its name. */
    static Object call(Connection conn, String sql, List<String> names, Owa owa, OracleEmulatorDictionary dictionary, Translation translate) {
        OracleEmulatorBlock block = new OracleEmulatorBlock(conn, sql, names, owa, translate);
        block.dictionary = dictionary;
        return Proxy.newProxyInstance(OracleEmulatorBlock.class.getClassLoader(),
                new Class[] { oracle.jdbc.OracleCallableStatement.class }, block);
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        String name = m.getName();
        if (name.startsWith("set") && a != null && a.length >= 2 && a[1] instanceof oracle.sql.Datum) { // an Oracle value: its JDBC value
            a[1] = ((oracle.sql.Datum) a[1]).toJdbc();
        }
        if (name.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
            values.put((Integer) a[0], "setNull".equals(name) ? null : a[1]);
            return null;
        } else if (name.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof String) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase((String) a[0])) {
                    values.put(i + 1, name.startsWith("setNull") ? null : a[1]);
                }
            }
            return null;
        }
        switch (name) {
        case "execute":
        case "executeUpdate":
            // the block is one statement: its work undone when it fails, committed at its end in auto-commit
            updated = 0;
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
                throw e instanceof SQLException ? OracleEmulatorDictionary.oracleError((SQLException) e) : e;
            } finally {
                conn.setAutoCommit(auto);
            }
            return "execute".equals(name) ? (Object) Boolean.FALSE : (Object) Integer.valueOf(updated);
        case "getObject":
        case "getString":
            if (a[0] instanceof Integer) {
                Object value = outs.containsKey(a[0]) ? outs.get(a[0]) : values.get(a[0]); // an IN OUT bind the block did not set keeps its value
                wasNull = value == null;
                if (a.length > 1 && a[1] == oracle.sql.json.OracleJsonValue.class && value != null) { // JSON text as its value
                    return new oracle.sql.json.OracleJsonFactory().createJsonTextValue(new java.io.StringReader(value.toString()));
                }
                return "getString".equals(name) && value != null ? String.valueOf(value)
                        : value instanceof Double ? OracleEmulatorConnection.number((Double) value) : value; // a NUMBER read into it (JavaDB's double)
            }
            break;
        case "getInt":
            Object number = outs.containsKey(a[0]) ? outs.get(a[0]) : values.get(a[0]);
            wasNull = number == null;
            return number == null ? 0 : new java.math.BigDecimal(number.toString()).intValue();
        case "getRAW": // a RAW (its hex) and a date the block set, as their types
        case "getDate":
            Object set = outs.containsKey(a[0]) ? outs.get(a[0]) : values.get(a[0]);
            wasNull = set == null;
            return set == null ? null : "getRAW".equals(name) ? oracle.sql.RAW.newRAW(set)
                    : new java.sql.Date(((java.util.Date) set).getTime());
        case "getBigDecimal": // a number, a clob and a cursor, a bfile the block set, as their types
        case "getBfile":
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
            return owner != null ? owner : conn;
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
        Map<String, Object> kept = this.kept; // a package's variables, kept by the session: not declared again
        java.util.Set<String> own = this.own;
        this.kept = null;
        java.util.Set<String> declared = new java.util.HashSet<String>();
        Map<String, Integer> overloads = new HashMap<String, Integer>();
        String text = block.replaceFirst("(?s)^" + COMMENTS, "").trim().replaceFirst(";\\s*$", "");
        if (GET_PAGE.matcher(text).find()) {
            getPage(text);
            return;
        }
        int begin = 0;
        if (text.regionMatches(true, 0, "declare", 0, 7)) {
            begin = blockBegin(text);
            for (String declaration : split(text.substring(7, begin))) {
                Matcher d = DECLARATION.matcher(declaration);
                Matcher pragma = EXCEPTION_INIT.matcher(declaration);
                Matcher subprogram = SUBPROGRAM.matcher(declaration);
                if (FORWARD.matcher(declaration).matches() && forward(declaration, 0)) { // a subprogram declared ahead: its body follows
                    continue;
                } else if (subprogram.matches()) { // a local function or procedure: its parameters and its body as a block (an overload: name#2, ...)
                    String name = called(subprogram.group(1));
                    int overload = overloads.merge(name, 1, Integer::sum);
                    if (overload == 1) {
                        subprograms.keySet().removeIf(k -> k.startsWith(name + "#")); // an enclosing block's of the name hidden
                    }
                    subprograms.put(overload == 1 ? name : name + "#" + overload,
                            new String[] { subprogram.group(2), "declare " + subprogram.group(3) + " end" });
                } else if (CURSOR_DECLARATION.matcher(declaration).matches()) { // a cursor: its query, for a loop
                    Matcher c = CURSOR_DECLARATION.matcher(declaration);
                    c.matches();
                    cursors.put(c.group(1).toLowerCase(Locale.ROOT), c.group(2));
                } else if (pragma.matches()) { // the exception's error code
                    exceptions.put(pragma.group(1).toLowerCase(Locale.ROOT), Math.abs(Integer.parseInt(pragma.group(2))));
                } else if (EXCEPTION.matcher(declaration).matches()) {
                    exceptions.put(declaration.trim().split("\\s+")[0].toLowerCase(Locale.ROOT), null);
                } else if (OracleEmulatorTypes.local(declaration) != null) { // a type of the block's: a record, a collection
                    types.put(OracleEmulatorTypes.local(declaration).name, OracleEmulatorTypes.local(declaration));
                } else if (d.matches()) {
                    String variable = d.group(1).toLowerCase(Locale.ROOT);
                    if (kept != null && !declared.add(variable)) { // the subprogram's own declaration after its package's of the name
                        own.add(variable);
                    } else if (kept != null && own.contains(variable)) { // the package's, under a parameter of the name: the parameter's stays
                        continue;
                    }
                    String word = declaration.trim().split("\\s+")[1];
                    OracleEmulatorTypes.Type type = types.containsKey(word.toLowerCase(Locale.ROOT)) ? types.get(word.toLowerCase(Locale.ROOT))
                            : OracleEmulatorTypes.type(conn, word); // a record's fields are there; an object is null until it is made
                    if (type != null && type.attributes != null && !type.record) {
                        objects.add(variable);
                    }
                    variables.put(variable, kept != null && kept.containsKey(variable) && !own.contains(variable) ? kept.get(variable) : d.group(2) == null
                            ? type == null ? null : OracleEmulatorTypes.initial(type) : OracleEmulatorTypes.copy(eval(d.group(2))));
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
            SQLException error = OracleEmulatorDictionary.oracleError(e);
            List<String> handled = handler(handler == null ? "" : handler, error);
            if (handled == null) {
                throw e;
            }
            variables.put("sqlcode", java.math.BigDecimal.valueOf(-Math.abs(error.getErrorCode()))); // the handler's error
            variables.put("sqlerrm", error.getMessage());
            for (String statement : handled) {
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
        String previous = "begin";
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
                depth += nesting(w, previous); // a case expression's end too
                if (w.equals("end") && depth == 0) {
                    return i;
                }
                previous = w;
                i = end - 1;
            }
        }
        return text.toLowerCase(Locale.ROOT).lastIndexOf("end");
    }

    /**
     * The statements of the handler's first {@code when name [or name] then} clause that names the
     * error: {@code others}, an exception declared with {@code pragma exception_init} (its code) or
     * a predefined one; null where none does.
     */
    private List<String> handler(String handler, SQLException e) {
        List<String> statements = null;
        boolean found = false;
        for (String part : split(handler)) {
            Matcher when = WHEN.matcher(part);
            if (when.matches()) {
                if (found) {
                    break;
                }
                for (String name : when.group(1).trim().toLowerCase(Locale.ROOT).split("\\s+or\\s+")) {
                    Integer code = exceptions.containsKey(name) ? exceptions.get(name) : PREDEFINED.get(name);
                    found |= name.equals("others") || code != null && code == Math.abs(e.getErrorCode());
                }
                statements = new ArrayList<String>();
                part = when.group(2);
            }
            if (statements != null && !part.trim().isEmpty()) {
                statements.add(part.trim());
            }
        }
        return found ? statements : null;
    }

    private void execute(String statement) throws SQLException {
        String lower = statement.toLowerCase(Locale.ROOT);
        Matcher m;
        if (lower.matches("(?s)(begin|declare)\\b.*")) {
            run(statement);
        } else if (lower.equals("null")) {
            // nothing
        } else if (lower.matches("(?s)return\\b.*")) {
            throw new Return(lower.equals("return") ? null : eval(statement.substring(6)));
        } else if (lower.matches("(?s)if\\b.*")) {
            branch(statement);
        } else if ((m = LOOP.matcher(statement)).matches()) {
            loop(m.group(1), m.group(2), split(m.group(3)));
        } else if (lower.matches("(?s)exit(\\s+when\\s.*)?")) {
            if (lower.equals("exit") || condition(statement.substring(statement.toLowerCase(Locale.ROOT).indexOf("when") + 4))) {
                throw new Exit();
            }
        } else if (lower.equals("commit") || lower.equals("rollback")) { // JavaDB ends a transaction through JDBC
            if (lower.equals("commit")) {
                conn.commit();
            } else {
                conn.rollback();
            }
        } else if ((m = CURSOR_STATEMENT.matcher(statement)).matches()) {
            cursor(m.group(1).toLowerCase(Locale.ROOT), m.group(2).toLowerCase(Locale.ROOT), m.group(3));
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
        } else if ((m = RAISE_APPLICATION_ERROR.matcher(statement)).matches()) { // the built-in procedure: the error of its code (-20000 to -20999) and message
            List<String> args = split(m.group(1), ',');
            int code = Math.abs(new java.math.BigDecimal(String.valueOf(eval(args.get(0))).trim()).intValue());
            throw new SQLException("ORA-" + code + ": " + (args.size() > 1 ? eval(args.get(1)) : ""), "72000", code);
        } else if ((m = CALL.matcher(statement)).matches() && !SQL.matcher(statement).lookingAt()) {
            call(called(m.group(1)), m.group(2), statement); // "APP"."P"(..) as app.p
        } else {
            sql(statement);
        }
    }

    /**
     * A local function's value (null for a procedure): its body run with its parameters as variables, the arguments by
     * position and then by name ({@code name => value}), a name the unit has not refused (PLS-00306).
     */
    private Object invoke(String name, List<String> arguments) throws SQLException {
        String[] subprogram = subprograms.get(overload(name, arguments));
        List<String> parameters = subprogram[0] == null ? new ArrayList<String>() : split(subprogram[0], ',');
        List<String> args = new ArrayList<String>(); // each parameter's argument, in the parameters' order (null: left out)
        for (String arg : arguments) {
            Matcher named = NAMED.matcher(arg);
            int place = args.size();
            if (named.matches()) {
                place = 0;
                while (place < parameters.size() && !parameters.get(place).trim().split("\\s+")[0].equalsIgnoreCase(named.group(1))) {
                    place++;
                }
                if (place == parameters.size()) {
                    throw new SQLException("ORA-06550: PLS-00306: wrong number or types of arguments in call to '"
                            + name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT) + "'", "42000", 6550);
                }
                arg = named.group(2);
            }
            while (args.size() <= place) {
                args.add(null);
            }
            args.set(place, arg);
        }
        List<Object> values = new ArrayList<Object>();
        for (String arg : args) {
            values.add(arg == null ? null : eval(arg));
        }
        Map<String, Object> outer = new HashMap<String, Object>(variables);
        Map<String, String[]> callers = new HashMap<String, String[]>(subprograms); // those its body declares are its own
        for (int i = 0; i < parameters.size(); i++) {
            Matcher value = DEFAULT.matcher(parameters.get(i)); // a parameter left out: its default
            variables.put(parameters.get(i).trim().split("\\s+")[0].toLowerCase(Locale.ROOT), i < args.size() && args.get(i) != null // a text as the parameter's type
                    ? OracleEmulatorProcedures.typed(parameters.get(i).trim().replaceFirst(PARAMETER_MODES, ""), values.get(i)) : value.find() ? eval(value.group(1)) : null);
        }
        boolean done = false;
        String schema = conn.getSchema(); // a unit the schema keeps runs in its owner's schema
        Map<String, Object> state = null;
        java.util.Set<String> ownNames = new java.util.HashSet<String>();
        for (String parameter : parameters) {
            ownNames.add(parameter.trim().split("\\s+")[0].toLowerCase(Locale.ROOT));
        }
        try {
            if (subprogram.length > 2) {
                conn.setSchema(subprogram[2]);
            }
            kept = state = subprogram.length > 3 ? state(subprogram[3], subprogram[4]) : null;
            own = ownNames; // its parameters, then its declarations that hide its package's of the name
            run(subprogram[1]);
            done = true;
            return null;
        } catch (Return r) {
            done = true;
            return r.value;
        } finally {
            conn.setSchema(schema);
            Map<String, Object> inner = new HashMap<String, Object>(variables);
            if (state != null) { // the package's variables as the call left them, for the session's next call
                state.replaceAll((variable, value) -> ownNames.contains(variable) ? value : inner.getOrDefault(variable, value));
            }
            variables.clear();
            variables.putAll(outer);
            if (subprogram.length == 2) { // a local subprogram: the enclosing variables it set, neither its parameters nor its own
                List<String> declared = new ArrayList<String>(parameters);
                int begin = blockBegin(subprogram[1]);
                declared.addAll(begin < 0 ? List.of() : split(subprogram[1].substring(7, begin)));
                java.util.Set<String> own = new java.util.HashSet<String>();
                for (String declaration : declared) {
                    own.add(declaration.trim().split("\\s+")[0].toLowerCase(Locale.ROOT));
                }
                outer.keySet().stream().filter(v -> inner.containsKey(v) && !own.contains(v)).forEach(v -> variables.put(v, inner.get(v)));
            }
            subprograms.clear();
            subprograms.putAll(callers);
            for (int i = 0; done && i < parameters.size() && i < args.size(); i++) { // an OUT parameter's value to its argument
                String[] words = parameters.get(i).trim().split("\\s+");
                if (args.get(i) != null && words.length > 2 && (words[1].equalsIgnoreCase("out") || words[2].equalsIgnoreCase("out"))) {
                    assign(args.get(i), inner.get(words[0].toLowerCase(Locale.ROOT)));
                }
            }
        }
    }

    /**
     * The name of the subprogram's overload (name, name#2, ...) that takes the arguments: the first whose parameters take as
     * many by position, each named one, and have a default for each left out, and whose types are of the arguments' kinds (a
     * literal's, a variable's or bind's value's: a number, text, a date, a boolean; else the first that takes them); the name
     * where it has no overloads. None taking them is refused (PLS-00306).
     */
    private String overload(String name, List<String> arguments) throws SQLException {
        if (!subprograms.containsKey(name + "#2")) {
            return name;
        }
        String taking = null;
        for (int k = 1; subprograms.containsKey(k == 1 ? name : name + "#" + k); k++) {
            String key = k == 1 ? name : name + "#" + k;
            List<String> parameters = subprograms.get(key)[0] == null ? new ArrayList<String>() : split(subprograms.get(key)[0], ',');
            boolean[] given = new boolean[parameters.size()];
            boolean takes = true;
            boolean typed = true;
            int position = 0;
            for (String arg : arguments) {
                Matcher named = NAMED.matcher(arg);
                int place = named.matches() ? -1 : position++;
                for (int i = 0; named.matches() && i < parameters.size(); i++) {
                    place = parameters.get(i).trim().split("\\s+")[0].equalsIgnoreCase(named.group(1)) ? i : place;
                }
                takes &= arg.isBlank() || place >= 0 && place < given.length && !given[place];
                if (!arg.isBlank() && takes) {
                    given[place] = true;
                    String kind = kind(named.matches() ? named.group(2) : arg);
                    String type = OracleEmulatorProcedures.kind(parameters.get(place).trim().replaceFirst(PARAMETER_MODES, ""));
                    typed &= kind == null || type == null || kind.equals(type);
                }
            }
            for (int i = 0; takes && i < given.length; i++) {
                takes = given[i] || DEFAULT.matcher(parameters.get(i)).find();
            }
            if (takes && typed) {
                return key;
            }
            taking = takes && taking == null ? key : taking;
        }
        if (taking != null) {
            return taking;
        }
        throw new SQLException("ORA-06550: PLS-00306: wrong number or types of arguments in call to '"
                + name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT) + "'", "42000", 6550);
    }

    /** The kind of an argument's value (N a number, C text, D a date, B a boolean) as a literal or a variable's or bind's value shows it; null where unknown. */
    private String kind(String arg) {
        String e = arg.trim().replaceFirst("^/\\*[^*]*\\*/\\s*", "");
        Object value = e.matches("\\?\\d+") ? values.get(Integer.valueOf(e.substring(1))) : variables.get(e.toLowerCase(Locale.ROOT));
        String kind = OracleEmulatorProcedures.literal(e);
        return kind != null ? kind : value instanceof Number ? "N" : value instanceof String || value instanceof java.sql.Clob ? "C"
                : value instanceof java.util.Date ? "D" : value instanceof Boolean ? "B" : null;
    }

    /**
     * A function the schema keeps, called from a statement: its body run on the statement's connection in its session's state
     * (none where the session is gone), its arguments the values.
     */
    static Object function(Connection conn, String routine, Object[] args, OracleEmulatorConnection session, Translation translate) throws SQLException {
        OracleEmulatorBlock block = new OracleEmulatorBlock(conn, "", new ArrayList<String>(), session == null ? new Owa() : session.owa, translate);
        block.dictionary = session == null ? new OracleEmulatorDictionary() : session.dictionary;
        List<String> places = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            block.values.put(i + 1, args[i]);
            places.add("?" + (i + 1));
        }
        if (!block.subprogram(routine)) {
            throw new SQLException("ORA-00904: " + routine + ": invalid identifier", "42Y03", 904);
        }
        return block.invoke(routine, places);
    }

    /**
     * A package's variables in the session: at its first use (and its first after it is made again) its declarations and
     * its body's own statements (the block given) run, their variables then kept.
     */
    private Map<String, Object> state(String block, String key) throws SQLException {
        Map<String, Object> state = owa.packages.get(key);
        if (state == null) {
            OracleEmulatorBlock first = new OracleEmulatorBlock(conn, "", new ArrayList<String>(), owa, translate);
            first.dictionary = dictionary;
            owa.packages.keySet().removeIf(k -> k.startsWith(key.substring(0, key.lastIndexOf(' ') + 1))); // of an earlier making
            owa.packages.put(key, first.variables);
            try {
                first.run(block);
            } catch (SQLException | RuntimeException e) {
                owa.packages.remove(key);
                throw e;
            }
            state = first.variables;
        }
        return state;
    }

    /** Whether the routine is a local function or procedure, or one the schema keeps (then the block's, from its first call). */
    private boolean subprogram(String routine) throws SQLException {
        if (subprograms.containsKey(routine)) {
            return true;
        }
        List<String[]> units = OracleEmulatorProcedures.subprogram(conn, routine);
        int overload = 0; // a package's subprogram declared more than once: routine, routine#2, ...
        for (String[] unit : units == null ? List.<String[]>of() : units) {
            Matcher s = SUBPROGRAM.matcher(unit[1]);
            if (s.matches()) {
                subprograms.put(overload++ == 0 ? routine : routine + "#" + overload, unit.length > 2
                        ? new String[] { s.group(2), "declare " + s.group(3) + " end", unit[0], unit[2], unit[3] }
                        : new String[] { s.group(2), "declare " + s.group(3) + " end", unit[0] });
            }
        }
        return overload > 0;
    }

    /**
     * {@code [for i in [reverse] a .. b | for r in (select ..) | for r in cursor | while c] loop .. end loop}:
     * the statements again, until the range or the rows end, the condition fails or {@code exit [when c]};
     * a row's columns are the variables {@code r.column}.
     */
    private void loop(String kind, String control, List<String> body) throws SQLException {
        List<String> names = new ArrayList<String>();
        try {
            if (kind == null) {
                for (;;) {
                    run(body);
                }
            } else if (kind.equalsIgnoreCase("while")) {
                while (condition(control)) {
                    run(body);
                }
                return;
            }
            Matcher f = FOR.matcher(control);
            f.matches();
            String name = f.group(1).toLowerCase(Locale.ROOT);
            String range = f.group(3).trim();
            int dots = range.indexOf("..");
            if (dots >= 0) {
                names.add(name);
                long from = new java.math.BigDecimal(String.valueOf(eval(range.substring(0, dots)))).longValue();
                long to = new java.math.BigDecimal(String.valueOf(eval(range.substring(dots + 2)))).longValue();
                for (long i = f.group(2) == null ? from : to; f.group(2) == null ? i <= to : i >= from; i += f.group(2) == null ? 1 : -1) {
                    variables.put(name, java.math.BigDecimal.valueOf(i));
                    run(body);
                }
                return;
            }
            String query = cursors.getOrDefault(range.toLowerCase(Locale.ROOT), range.replaceFirst("(?s)^\\((.*)\\)$", "$1"));
            for (Map<String, Object> row : rows(query, name)) {
                names.addAll(row.keySet());
                variables.putAll(row);
                run(body);
            }
        } catch (Exit exit) {
            // the loop ends
        } finally {
            for (String name : names) {
                variables.remove(name);
            }
        }
    }

    /** A query's rows, read first (the statements using them may use the connection): each column as {@code name.column}, in order. */
    private List<Map<String, Object>> rows(String query, String name) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<Object> args = new ArrayList<Object>();
        try (PreparedStatement st = conn.prepareStatement(translate.apply(binds(query, args)))) {
            bind(st, args);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> row = new java.util.LinkedHashMap<String, Object>();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                        row.put(name + "." + rs.getMetaData().getColumnLabel(c).toLowerCase(Locale.ROOT), rs.getObject(c));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * {@code open c} (the declared cursor's rows), {@code fetch c into a, b} (the next row's columns to the
     * variables, or to a record's fields {@code r.column}), {@code close c}; {@code c%found} and
     * {@code c%notfound} are variables, null until the first fetch.
     */
    private void cursor(String verb, String name, String targets) throws SQLException {
        if (verb.equals("open")) {
            opened.put(name, rows(cursors.get(name), name).iterator());
            variables.put(name + "%found", null);
            variables.put(name + "%notfound", null);
            return;
        } else if (verb.equals("close")) {
            opened.remove(name);
            variables.keySet().removeIf(k -> k.startsWith(name + "%"));
            return;
        }
        java.util.Iterator<Map<String, Object>> rows = opened.get(name);
        if (rows == null) {
            throw new SQLException("ORA-01001: invalid cursor", "24000", 1001);
        }
        boolean found = rows.hasNext();
        variables.put(name + "%found", found);
        variables.put(name + "%notfound", !found);
        List<String> into = split(targets, ',');
        List<Map.Entry<String, Object>> row = found ? new ArrayList<Map.Entry<String, Object>>(rows.next().entrySet()) : List.of();
        for (int i = 0; i < row.size(); i++) {
            if (into.size() == 1 && row.size() > 1) { // a record
                variables.put(into.get(0).trim().toLowerCase(Locale.ROOT) + row.get(i).getKey().substring(name.length()), row.get(i).getValue());
            } else if (i < into.size()) {
                assign(into.get(i), row.get(i).getValue());
            }
        }
    }

    private void run(List<String> statements) throws SQLException {
        for (String statement : statements) {
            execute(statement);
        }
    }

    /** {@code exit}: the loop it is in ends. */
    private static final class Exit extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Exit() {
            super(null, null, false, false);
        }
    }

    /** {@code if c then .. [elsif c then ..] [else ..] end if}: the statements of the first branch whose condition holds. */
    private void branch(String statement) throws SQLException {
        String s = statement.replaceFirst("(?is)\\s*end\\s+if\\s*$", "");
        for (int at = 2;;) {
            int then = find(s, "then", at);
            int elsif = find(s, "elsif", then);
            int other = find(s, "else", then);
            int next = elsif < 0 ? other : other < 0 ? elsif : Math.min(elsif, other);
            if (condition(s.substring(at, then))) {
                for (String st : split(s.substring(then + 4, next < 0 ? s.length() : next))) {
                    execute(st);
                }
                return;
            } else if (next < 0) {
                return;
            } else if (next == elsif) {
                at = elsif + 5;
            } else {
                for (String st : split(s.substring(other + 4))) {
                    execute(st);
                }
                return;
            }
        }
    }

    /** Whether a condition holds: a boolean value, or else JavaDB's reading of it (null does not hold). */
    private boolean condition(String condition) throws SQLException {
        String c = condition.trim();
        String name = c.toLowerCase(Locale.ROOT);
        if (c.matches("\\?\\d+|(?i)true|false") || variables.containsKey(name) || LOCAL_CALL.matcher(c).matches()
                && subprogram(c.replaceFirst("(?s)\\s*\\(.*", "").toLowerCase(Locale.ROOT))) {
            Object value = eval(c);
            return Boolean.TRUE.equals(value) || "TRUE".equalsIgnoreCase(String.valueOf(value));
        }
        Matcher composite = IS_NULL.matcher(c);
        if (composite.matches() && composite(c, 0)) { // an object or collection made is not null
            return composite.group(2) != null;
        }
        List<Object> args = new ArrayList<Object>();
        String sql = binds(c, args);
        StringBuilder typed = new StringBuilder(); // a text bind as text of any length (JavaDB types a bind as the other side of its comparison), a boolean as one
        for (int i = 0, k = 0; i < sql.length(); i++) {
            int skip = skip(sql, i);
            if (skip > i) {
                typed.append(sql, i, skip);
                i = skip - 1;
            } else if (sql.charAt(i) == '?') {
                Object arg = args.get(k++);
                typed.append(typed.toString().endsWith("CAST(") ? "?" // typed where binds placed it (a date's in date arithmetic)
                        : arg instanceof String ? "CAST(? AS VARCHAR(32672))" : arg instanceof Boolean ? "CAST(? AS BOOLEAN)" : arg instanceof Number // as two values are compared
                        ? decimal(arg)
                        : arg instanceof java.sql.Timestamp ? "CAST(? AS TIMESTAMP)" : arg instanceof java.sql.Date ? "CAST(? AS DATE)" : "?");
            } else {
                typed.append(sql.charAt(i));
            }
        }
        String when = args.stream().anyMatch(a -> a instanceof java.sql.Timestamp) // a date literal beside a time stamp's bind is one (JavaDB compares no DATE with a TIMESTAMP)
                ? typed.toString().replaceAll("(?i)(?<![\\w$#.\"'])date\\s*'(\\d{4}-\\d{2}-\\d{2})'", "TIMESTAMP('$1 00:00:00')") : typed.toString();
        try (PreparedStatement st = conn.prepareStatement(translate.apply("VALUES CASE WHEN " + when + " THEN 1 ELSE 0 END"))) {
            bind(st, args);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() && rs.getInt(1) == 1;
            }
        }
    }

    /** A function's return, carrying its value out of the statements of its body. */
    private static final class Return extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Object value;

        Return(Object value) {
            super(null, null, false, false);
            this.value = value;
        }
    }

    /** The first row of a query to the variables or binds named. */
    private void into(String query, String targets) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        Matcher bulk = BULK_COLLECT.matcher(query);
        boolean all = bulk.matches();
        try (PreparedStatement st = conn.prepareStatement(translate.apply(binds(all ? bulk.group(1) + bulk.group(2) : query, args)))) {
            bind(st, args);
            try (ResultSet rs = st.executeQuery()) {
                if (all) {
                    collect(rs, split(targets, ','));
                    return;
                } else if (!rs.next()) {
                    throw new SQLException("ORA-01403: no data found", "02000", 1403);
                }
                List<String> into = split(targets, ',');
                for (int i = 0; i < into.size(); i++) {
                    assign(into.get(i), rs.getObject(i + 1));
                }
            }
        }
    }

    /** BULK COLLECT INTO: each column's values to its collection, from 1 (one collection of a row's columns: its rows, each column by its name). */
    private void collect(ResultSet rs, List<String> into) throws SQLException {
        List<OracleEmulatorTypes.Collection> lists = new ArrayList<OracleEmulatorTypes.Collection>();
        for (String target : into) {
            lists.add(OracleEmulatorTypes.empty(variables.get(target.trim().toLowerCase(Locale.ROOT))));
        }
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            for (int i = 0; i < lists.size(); i++) {
                Map<String, Object> row = new java.util.LinkedHashMap<String, Object>();
                for (int c = 1; lists.size() == 1 && columns > 1 && c <= columns; c++) {
                    row.put(rs.getMetaData().getColumnLabel(c).toLowerCase(Locale.ROOT), rs.getObject(c));
                }
                lists.get(i).put(java.math.BigDecimal.valueOf(++lists.get(i).extent), row.isEmpty() ? rs.getObject(i + 1) : row);
            }
        }
        for (int i = 0; i < lists.size(); i++) {
            assign(into.get(i), lists.get(i));
        }
    }

    private void assign(String target, Object value) throws SQLException {
        if (value instanceof java.math.BigDecimal && ((java.math.BigDecimal) value).scale() > 0) { // a number keeps no trailing zeros (a division's 2.50000...)
            java.math.BigDecimal n = ((java.math.BigDecimal) value).stripTrailingZeros();
            value = n.scale() < 0 ? n.setScale(0) : n;
        }
        String t = target.trim().replaceFirst("^/\\*[^*]*\\*/\\s*", "");
        int open = t.endsWith(")") ? t.lastIndexOf('(') : -1; // c(i) := v: the last selector's container and index, or o.a := v: its attribute
        int dot = open < 0 ? t.lastIndexOf('.') : -1;
        String container = open > 0 ? t.substring(0, open).trim() : dot > 0 ? t.substring(0, dot).trim() : null;
        Object[] designated = container == null || !composite(container, 0) ? null
                : container.matches("[\\w$#]+") ? new Object[] { container.length(), variables.get(container.toLowerCase(Locale.ROOT)) } : designator(container, 0);
        if (t.startsWith("?")) {
            outs.put(Integer.valueOf(t.substring(1)), value);
        } else if (designated != null && (Integer) designated[0] == container.length() && open > 0) {
            OracleEmulatorTypes.set(designated[1], eval(t.substring(open + 1, t.length() - 1)), OracleEmulatorTypes.copy(value));
        } else if (designated != null && (Integer) designated[0] == container.length() || dot > 0 && objects.contains(container.toLowerCase(Locale.ROOT))) {
            OracleEmulatorTypes.attribute(designated == null ? null : designated[1], t.substring(dot + 1).trim().toLowerCase(Locale.ROOT), OracleEmulatorTypes.copy(value));
        } else {
            variables.put(t.toLowerCase(Locale.ROOT), OracleEmulatorTypes.copy(value));
        }
    }

    /** A bound array's elements, or a block's collection's (an owa.vc_arr variable) in the order of their indexes. */
    private static Object[] elements(Object value) {
        return value instanceof OracleEmulatorTypes.Collection ? ((OracleEmulatorTypes.Collection) value).values().toArray() : (Object[]) value;
    }

    /** Whether the text at start names a variable whose value is an object's, a record's or a collection's. */
    private boolean composite(String text, int start) {
        int end = start;
        while (end < text.length() && word(text.charAt(end))) {
            end++;
        }
        Object value = variables.get(text.substring(start, end).toLowerCase(Locale.ROOT));
        return value instanceof Map || value instanceof OracleEmulatorTypes.Collection;
    }

    /**
     * The designator at start, of a variable whose value is composite: a collection's element {@code c(i)} or method's value
     * ({@code c.count}, {@code c.exists(i)}, ..), an object's attribute or a record's field {@code o.a}, chained ({@code c(i).a}):
     * its end and its value; null where no selector follows the name.
     */
    private Object[] designator(String text, int start) throws SQLException {
        int end = start;
        while (end < text.length() && word(text.charAt(end))) {
            end++;
        }
        Object value = variables.get(text.substring(start, end).toLowerCase(Locale.ROOT));
        boolean selected = false;
        for (;;) {
            int at = end;
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            if (at < text.length() && text.charAt(at) == '(' && value instanceof OracleEmulatorTypes.Collection) {
                int close = OracleEmulatorListagg.close(text, at);
                value = OracleEmulatorTypes.element(value, eval(text.substring(at + 1, Math.min(close, text.length()))));
                end = close + 1;
            } else if (at < text.length() && text.charAt(at) == '.' && (value instanceof Map || value instanceof OracleEmulatorTypes.Collection)) {
                int from = at + 1;
                while (from < text.length() && Character.isWhitespace(text.charAt(from))) {
                    from++;
                }
                int to = from;
                while (to < text.length() && word(text.charAt(to))) {
                    to++;
                }
                String member = text.substring(from, to).toLowerCase(Locale.ROOT);
                int paren = to;
                while (paren < text.length() && Character.isWhitespace(text.charAt(paren))) {
                    paren++;
                }
                int close = paren < text.length() && text.charAt(paren) == '(' ? OracleEmulatorListagg.close(text, paren) : -1;
                if (value instanceof OracleEmulatorTypes.Instance && !((Map<?, ?>) value).containsKey(member)) { // a member method's value
                    value = member((OracleEmulatorTypes.Instance) value, member, close < 0 ? List.of() : split(text.substring(paren + 1, close), ','));
                    end = close < 0 ? to : close + 1;
                } else if (!(value instanceof OracleEmulatorTypes.Collection)) {
                    if (!((Map<?, ?>) value).containsKey(member)) {
                        break;
                    }
                    value = ((Map<?, ?>) value).get(member);
                    end = to;
                } else {
                    List<Object> args = new ArrayList<Object>();
                    for (String arg : close < 0 ? List.<String>of() : split(text.substring(paren + 1, Math.min(close, text.length())), ',')) {
                        args.add(eval(arg));
                    }
                    Object result = OracleEmulatorTypes.method(value, member, args);
                    if (result == OracleEmulatorTypes.NONE) {
                        break;
                    }
                    value = result;
                    end = close < 0 ? to : close + 1;
                }
            } else {
                break;
            }
            selected = true;
        }
        return selected ? new Object[] { end, value } : null;
    }

    /**
     * A member method of the object run as the block runner runs a local subprogram, with the object's attributes and SELF as
     * its variables: its value (null for a procedure), the attributes it set kept by the object. None of the name: PLS-00302.
     */
    private Object member(OracleEmulatorTypes.Instance self, String method, List<String> args) throws SQLException {
        List<String[]> units = OracleEmulatorProcedures.members(conn, self.owner, self.type, method.toUpperCase(Locale.ROOT));
        if (units == null) {
            throw new SQLException("ORA-06550: PLS-00302: component '" + method.toUpperCase(Locale.ROOT) + "' must be declared", "42000", 6550);
        }
        String key = "self." + method;
        for (int k = 0; k < units.size(); k++) {
            subprograms.put(k == 0 ? key : key + "#" + (k + 1), units.get(k));
        }
        Map<String, Object> caller = new HashMap<String, Object>(variables); // the caller's variables of the attributes' names
        variables.putAll(self);
        variables.put("self", self);
        Map<String, Object> before = new HashMap<String, Object>(self);
        try {
            return invoke(key, args);
        } finally {
            for (String attribute : before.keySet()) {
                if (variables.get(attribute) != before.get(attribute)) { // set as a variable (else perhaps as SELF.attribute)
                    self.put(attribute, variables.get(attribute));
                }
                if (caller.containsKey(attribute)) {
                    variables.put(attribute, caller.get(attribute));
                } else {
                    variables.remove(attribute);
                }
            }
            variables.put("self", caller.get("self"));
            variables.keySet().removeIf(v -> v.equals("self") && !caller.containsKey("self"));
            subprograms.keySet().removeIf(k -> k.equals(key) || k.startsWith(key + "#"));
        }
    }

    /** The type a constructor names: the block's, or one the dictionary keeps; null for another name. */
    private OracleEmulatorTypes.Type type(String name) throws SQLException {
        OracleEmulatorTypes.Type type = types.get(name.toLowerCase(Locale.ROOT));
        return type != null ? type : OracleEmulatorTypes.type(conn, name);
    }

    /** A call of the web toolkit, or else of a JavaDB procedure. */
    private void call(String routine, String arguments, String statement) throws SQLException {
        List<String> args = arguments == null ? new ArrayList<String>() : split(arguments, ',');
        int dot = routine.lastIndexOf('.');
        if (dot > 0 && variables.get(routine.substring(0, dot)) instanceof OracleEmulatorTypes.Instance) { // an object's member procedure
            member((OracleEmulatorTypes.Instance) variables.get(routine.substring(0, dot)), routine.substring(dot + 1), args);
            return;
        } else if (dot > 0 && variables.containsKey(routine.substring(0, dot)) && routine.matches(".*\\.(extend|trim|delete)")) { // a collection's
            List<Object> values = new ArrayList<Object>();
            for (String arg : args) {
                values.add(eval(arg));
            }
            OracleEmulatorTypes.change(variables.get(routine.substring(0, dot)), routine.substring(dot + 1), values);
            return;
        }
        if (subprograms.containsKey(routine)) {
            invoke(routine, args);
            return;
        } else if (OracleEmulatorDataPump.answers(statement)) { // DBMS_DATAPUMP, DBMS_LOB.CONVERTTOCLOB
            OracleEmulatorDataPump.call(conn, statement, this::eval, this::assign);
            return;
        }
        switch (routine) {
        case "owa.init_cgi_env":
            owa.env.clear();
            Object[] names = elements(eval(args.get(1)));
            Object[] values = elements(eval(args.get(2)));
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
        case "dbms_output.enable": // NULL: unlimited; a call again sets the size, its lines kept
            Object size = args.isEmpty() ? java.math.BigDecimal.valueOf(20000) : eval(args.get(0));
            owa.output = size == null ? 0 : new java.math.BigDecimal(size.toString()).intValue();
            return;
        case "dbms_output.disable": // its lines dropped
            owa.output = null;
            owa.lines.clear();
            owa.line = null;
            return;
        case "dbms_output.put":
        case "dbms_output.put_line":
        case "dbms_output.new_line":
            Object item = args.isEmpty() ? null : eval(args.get(0));
            if (owa.output == null) {
                return;
            }
            String text = (owa.line == null ? "" : owa.line) + (item == null ? "" : item instanceof java.math.BigDecimal
                    ? ((java.math.BigDecimal) item).toPlainString() : String.valueOf(item));
            int held = text.length() + owa.lines.stream().mapToInt(String::length).sum();
            if (owa.output > 0 && held > owa.output) {
                throw new SQLException("ORA-20000: ORU-10027: buffer overflow, limit of " + owa.output + " bytes", "72000", 20000);
            }
            owa.line = routine.equals("dbms_output.put") ? text : null;
            if (owa.line == null) {
                owa.lines.add(text);
            }
            return;
        case "dbms_output.get_line": // the first line not read, status 0; none: null, status 1
            assign(args.get(0), owa.lines.peekFirst());
            assign(args.get(1), java.math.BigDecimal.valueOf(owa.lines.isEmpty() ? 1 : 0));
            owa.lines.pollFirst();
            return;
        case "dbms_metadata.set_transform_param": // the session's, for GET_DDL
            dictionary.setTransform(String.valueOf(eval(args.get(1))), eval(args.get(2)));
            return;
        case "dbms_application_info.set_module":
            owa.application.put("module", eval(args.get(0)));
            owa.application.put("action", eval(args.get(1)));
            return;
        case "dbms_application_info.set_action":
        case "dbms_application_info.set_client_info":
            owa.application.put(routine.substring(routine.indexOf("set_") + 4), eval(args.get(0)));
            return;
        case "dbms_application_info.read_module":
            assign(args.get(0), owa.application.get("module"));
            assign(args.get(1), owa.application.get("action"));
            return;
        case "dbms_application_info.read_client_info":
            assign(args.get(0), owa.application.get("client_info"));
            return;
        case "sys.dbms_utility.name_resolve":
        case "dbms_utility.name_resolve":
            nameResolve(args);
            return;
        case "sys.dbms_utility.compile_schema":
        case "dbms_utility.compile_schema": // JavaDB's views and routines stay valid (it drops nothing they use): nothing to compile
            return;
        case "sys.dbms_utility.name_tokenize":
        case "dbms_utility.name_tokenize":
            nameTokenize(args);
            return;
        default:
            if (OracleEmulatorQueues.ROUTINE.matcher(routine).matches() && args.stream().allMatch(arg -> NAMED.matcher(arg).matches())) { // DBMS_AQADM's and DBMS_AQ's, by name
                queues(routine, args);
                return;
            } else if (routine.matches("(?:sys\\.)?dbms_scheduler\\.\\w+")) { // the scheduler's jobs, programs and schedules
                new OracleEmulatorScheduler(conn, this::eval, owa, dictionary, translate).call(routine.replaceFirst(".*\\.", ""), args);
                return;
            } else if (subprogram(routine)) { // a procedure the schema keeps
                invoke(routine, args);
                return;
            }
            Matcher oauth = OracleEmulatorOAuth.CALL.matcher(statement);
            if (oauth.matches()) {
                oauth(oauth.group(1), oauth.group(2));
                return;
            } else if (dot > 0 && !OracleEmulatorDataPump.schemaExists(conn, routine.substring(0, routine.indexOf('.')).toUpperCase(Locale.ROOT))) {
                // a package the database has not (SEM_APIS where no RDF is installed), as the maker's database refuses its call
                throw new SQLException("ORA-06550: PLS-00201: identifier '" + routine.toUpperCase(Locale.ROOT) + "' must be declared", "42000", 6550);
            }
            sql("call " + statement);
        }
    }

    /**
     * DBMS_UTILITY.NAME_RESOLVE(name, context, schema, part1, part2, dblink, part1_type, object_number) from the
     * dictionary's ALL_OBJECTS: [schema.]name of the context's types (0 a table or view, or a synonym's object, 1 a PL/SQL unit, 2 a sequence,
     * 3 a trigger, 7 a type, 9 an index); a procedure or function is part2; part1_type the type's number; the object's number
     * its OBJECT_ID. None: ORA-06564.
     */
    private void nameResolve(List<String> args) throws SQLException {
        List<String> parts = new ArrayList<String>();
        for (String part : split(String.valueOf(eval(args.get(0))).trim(), '.')) {
            part = part.trim();
            parts.add(part.startsWith("\"") ? part.replace("\"", "") : part.toUpperCase(Locale.ROOT));
        }
        String schema = parts.size() > 1 ? parts.get(0) : conn.getSchema();
        String name = parts.get(parts.size() - 1);
        String types = Map.of("0", "'TABLE', 'VIEW', 'SYNONYM'", "1", "'PROCEDURE', 'FUNCTION', 'PACKAGE'", "2", "'SEQUENCE'",
                "3", "'TRIGGER'", "7", "'TYPE'", "9", "'INDEX'").getOrDefault(String.valueOf(eval(args.get(1))), "''");
        String type = null;
        int number = 0;
        try (PreparedStatement st = conn.prepareStatement(translate.apply("SELECT OBJECT_TYPE, OBJECT_ID FROM ALL_OBJECTS WHERE OWNER = ? "
                + "AND OBJECT_NAME = ? AND OBJECT_TYPE IN (" + types + ")"));
                PreparedStatement synonym = conn.prepareStatement(translate.apply("SELECT TABLE_OWNER, TABLE_NAME FROM ALL_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?"))) {
            // a synonym (the schema's, else a public one) resolved to its object, as the database resolves it
            for (int hop = 0; hop < 32 && parts.size() < 3; hop++) {
                st.setString(1, schema);
                st.setString(2, name);
                synonym.setString(1, schema);
                synonym.setString(2, name);
                try (ResultSet rs = st.executeQuery(); ResultSet target = synonym.executeQuery()) {
                    type = rs.next() ? rs.getString(1) : null;
                    number = type == null ? 0 : rs.getInt(2);
                    if ("SYNONYM".equals(type) && target.next()) {
                        schema = target.getString(1);
                        name = target.getString(2);
                    } else if (type == null && hop == 0 && parts.size() == 1) {
                        schema = "PUBLIC";
                    } else {
                        break;
                    }
                }
            }
        }
        if (type == null) {
            throw new SQLException("ORA-06564: object " + String.valueOf(eval(args.get(0))) + " does not exist", "42000", 6564);
        }
        boolean routine = type.equals("PROCEDURE") || type.equals("FUNCTION");
        assign(args.get(2), schema);
        assign(args.get(3), routine ? null : name);
        assign(args.get(4), routine ? name : null);
        assign(args.get(5), null);
        Integer code = Map.of("INDEX", 1, "TABLE", 2, "VIEW", 4, "SYNONYM", 5, "SEQUENCE", 6, "PROCEDURE", 7, "FUNCTION", 8, "PACKAGE", 9,
                "TRIGGER", 12, "TYPE", 13).get(type); // the type's number, of every type as the database gives it
        assign(args.get(6), code == null ? null : java.math.BigDecimal.valueOf(code));
        assign(args.get(7), java.math.BigDecimal.valueOf(number));
    }

    /**
     * DBMS_UTILITY.NAME_TOKENIZE(name, a, b, c, dblink, nextpos): a[.b[.c]][@dblink], each in capitals but a quoted one (as
     * written, without its quotes); nextpos where the name ends. No name: ORA-00931.
     */
    private void nameTokenize(List<String> args) throws SQLException {
        String id = "(\"[^\"]+\"|\\p{L}[\\w$#]*)";
        Matcher m = Pattern.compile("\\s*" + id + "(?:\\s*\\.\\s*" + id + ")?(?:\\s*\\.\\s*" + id + ")?(?:\\s*@\\s*([\\w$#.]+))?")
                .matcher(String.valueOf(eval(args.get(0))));
        if (!m.lookingAt()) {
            throw new SQLException("ORA-00931: missing identifier", "42000", 931);
        }
        for (int i = 1; i <= 4; i++) {
            String part = m.group(i);
            assign(args.get(i), part == null ? null : part.startsWith("\"") ? part.substring(1, part.length() - 1) : part.toUpperCase(Locale.ROOT));
        }
        assign(args.get(5), java.math.BigDecimal.valueOf(m.end()));
    }

    /** A routine of the queue packages (OracleEmulatorQueues): its arguments by name (a record's fields as a map), its OUT values to theirs. */
    private void queues(String routine, List<String> args) throws SQLException {
        Map<String, Object> in = new HashMap<String, Object>();
        Map<String, String> to = new HashMap<String, String>();
        for (String arg : args) {
            Matcher named = NAMED.matcher(arg);
            named.matches();
            String name = named.group(1).toLowerCase(Locale.ROOT), value = named.group(2).trim(), record = value.toLowerCase(Locale.ROOT) + ".";
            Map<String, Object> fields = new HashMap<String, Object>();
            variables.forEach((k, v) -> fields.putAll(k.startsWith(record) ? Collections.singletonMap(k.substring(record.length()), v) : Map.of()));
            in.put(name, fields.isEmpty() ? eval(value) : fields);
            to.put(name, value);
        }
        for (Map.Entry<String, Object> out : OracleEmulatorQueues.call(conn, routine, in).entrySet()) {
            Map<?, ?> fields = out.getValue() instanceof Map ? (Map<?, ?>) out.getValue() : Collections.singletonMap(null, out.getValue());
            for (Map.Entry<?, ?> field : fields.entrySet()) {
                assign(to.get(out.getKey()) + (field.getKey() == null ? "" : "." + field.getKey()), field.getValue());
            }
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
        } else if (e.equalsIgnoreCase("null")) {
            return null;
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
        Matcher queue = OracleEmulatorQueues.EXPRESSION.matcher(e);
        if (queue.matches()) {
            return OracleEmulatorQueues.value(queue, this::eval);
        }
        Matcher simple = SIMPLE_CASE.matcher(e); // of literals: the branch taken, which JavaDB may not read (an agent)
        if (simple.matches()) {
            return eval(java.util.Objects.equals(eval(simple.group(1)), eval(simple.group(2))) ? simple.group(3) : simple.group(4));
        }
        if (OracleEmulatorDataPump.answers(e)) { // DBMS_DATAPUMP.OPEN, its constants, DBMS_LOB's, BFILENAME
            return OracleEmulatorDataPump.call(conn, e, this::eval, this::assign);
        }
        Object[] designated = composite(e, 0) ? designator(e, 0) : null;
        if (designated != null && (Integer) designated[0] == e.length()) { // an element, attribute or method of a variable's value
            return designated[1];
        }
        Matcher quoted = CALL.matcher(e); // "APP"."PKG"."F"(..) as app.pkg.f: its overload by the arguments' kinds, as unquoted
        if (quoted.matches() && quoted.group(1).contains("\"") && subprogram(called(quoted.group(1)))) {
            return invoke(called(quoted.group(1)),
                    quoted.group(2) == null ? new ArrayList<String>() : split(quoted.group(2), ','));
        }
        Matcher local = LOCAL_CALL.matcher(e);
        OracleEmulatorTypes.Type type = local.matches() && local.group(2) != null ? type(local.group(1)) : null;
        if (type != null) { // a constructor: an object of its attributes, a collection of its elements
            List<Object> args = new ArrayList<Object>();
            for (String arg : split(local.group(2), ',')) {
                args.add(OracleEmulatorTypes.copy(eval(arg)));
            }
            return OracleEmulatorTypes.construct(type, args);
        }
        if (local.matches() && subprogram(local.group(1).toLowerCase(Locale.ROOT))) {
            return invoke(local.group(1).toLowerCase(Locale.ROOT), local.group(2) == null ? new ArrayList<String>() : split(local.group(2), ','));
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
    private String binds(String statement, List<Object> args) throws SQLException {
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
                place(out, statement, end, args.get(args.size() - 1));
            } else if (Character.isLetter(c) && (i == 0 || !word(statement.charAt(i - 1)) && statement.charAt(i - 1) != '.')) {
                while (end < statement.length() && word(statement.charAt(end))) {
                    end++;
                }
                String name = statement.substring(i, end).toLowerCase(Locale.ROOT);
                Object[] designated = composite(statement, i) ? designator(statement, i) : null;
                if (designated != null) { // an element, attribute or method of a variable's value
                    args.add(designated[1]);
                    place(out, statement, (Integer) designated[0], designated[1]);
                    i = (Integer) designated[0] - 1;
                    continue;
                }
                int field = end + 1; // a record's field: r.column
                while (end < statement.length() && statement.charAt(end) == '.' && field < statement.length() && word(statement.charAt(field))) {
                    field++;
                }
                if (field > end + 1 && variables.containsKey((name + statement.substring(end, field)).toLowerCase(Locale.ROOT))) {
                    name = (name + statement.substring(end, field)).toLowerCase(Locale.ROOT);
                    end = field;
                }
                if (variables.containsKey(name) && (end >= statement.length() || statement.charAt(end) != '.')) {
                    args.add(variables.get(name));
                    place(out, statement, end, args.get(args.size() - 1));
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

    /**
     * A value's place: one beside {@code ||} or a text a function's first argument is text, and a number beside an arithmetic operator a decimal of its scale
     * (so too a factor of a term that is joined, as in {@code 'q=' || a/b}), a date or time stamp one of its type (as date
     * arithmetic reads it), as JavaDB cannot join or add two places of no type.
     */
    private static void place(StringBuilder out, String statement, int end, Object value) {
        String before = out.toString().trim();
        String after = statement.substring(end).trim();
        boolean number = value instanceof Number || value instanceof String && numeric((String) value); // a text of a number is one in arithmetic, as the maker's database converts it
        boolean arithmetic = (number || value instanceof java.util.Date) && (before.matches("(?s).*[-+*/]") || after.matches("(?s)[-+*/].*"));
        boolean joined = !arithmetic && (before.endsWith("||") || after.startsWith("||") // a text as a function's first argument too (JavaDB's LENGTH takes no place of no type)
                || value instanceof String && before.matches("(?is).*\\b(?!values\\b|in\\b)[a-z_]\\w*\\s*\\("));
        boolean none = value == null && (before.matches("(?s).*[-+*/]") || after.matches("(?s)[-+*/](?!-).*")); // a null in arithmetic: its result is null
        out.append(none ? "CAST(? AS DECIMAL(31, 10))" : joined ? "CAST(? AS VARCHAR(32672))" : !arithmetic ? "?" : number ? decimal(value)
                : value instanceof java.sql.Timestamp ? "CAST(? AS TIMESTAMP)" : "CAST(? AS DATE)");
    }

    /** Whether the text is a number. */
    private static boolean numeric(String text) {
        try {
            new java.math.BigDecimal(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A number's place as a decimal of its digits and scale (so a division keeps JavaDB's scale of 31 digits less the dividend's). */
    private static String decimal(Object value) {
        java.math.BigDecimal n = new java.math.BigDecimal(value.toString()).stripTrailingZeros();
        int scale = Math.max(0, n.scale());
        return "CAST(? AS DECIMAL(" + Math.max(1, Math.max(0, n.precision() - n.scale()) + scale) + ", " + scale + "))";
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
        String previous = null;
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
                depth += nesting(w, previous);
                previous = w;
                i = end - 1;
            }
        }
        return -1;
    }

    /** The change of nesting a word makes: begin, and if, loop or case not after end, open; end closes. */
    private static int nesting(String word, String previous) {
        return word.equals("end") ? -1 : word.equals("begin") || OPENS.contains(word) && !"end".equals(previous) ? 1 : 0;
    }

    /** Whether the function or procedure at from is declared ahead of its body: its heading ends at ';' with no is or as. */
    private static boolean forward(String text, int from) {
        int semicolon = text.indexOf(';', from);
        return !IS_OR_AS.matcher(text.substring(from, semicolon < 0 ? text.length() : semicolon)).find();
    }

    /** Where the block's own begin stands: after its declarations, local functions' and procedures' bodies too. */
    static int blockBegin(String text) {
        int subprograms = 0;
        for (int i = find(text, "begin", 7), from = 7; i >= 0; from = i + 5, i = find(text, "begin", from)) {
            for (int f = find(text, "function", from); f >= 0 && f < i; f = find(text, "function", f + 8)) {
                subprograms += forward(text, f) ? 0 : 1;
            }
            for (int p = find(text, "procedure", from); p >= 0 && p < i; p = find(text, "procedure", p + 9)) {
                subprograms += forward(text, p) ? 0 : 1;
            }
            if (subprograms == 0) {
                return i;
            }
            subprograms--;
            // past the subprogram's body: its begin's end
            int depth = 0;
            String previous = null;
            for (int j = i; j < text.length(); j++) {
                int skip = skip(text, j);
                if (skip > j) {
                    j = skip - 1;
                } else if (Character.isLetter(text.charAt(j)) && !word(text.charAt(j - 1))) {
                    int end = j;
                    while (end < text.length() && word(text.charAt(end))) {
                        end++;
                    }
                    String w = text.substring(j, end).toLowerCase(Locale.ROOT);
                    depth += nesting(w, previous);
                    previous = w;
                    j = end - 1;
                    if (depth == 0) {
                        i = end - 5; // the next search starts after it
                        break;
                    }
                }
            }
        }
        return -1;
    }

    private static List<String> split(String text) {
        return split(text, ';');
    }

    /**
     * The parts of the text between separators at its own level (outside literals, comments, parentheses and nested blocks; a
     * declare's or a subprogram's declarations, from its is, are of the level its begin opens).
     */
    static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        int declared = 0; // the levels opened by a declare or a subprogram's is whose begin is still to come
        boolean header = false; // in a subprogram's header (procedure or function, up to its is or ;)
        String previous = null;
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
                if (w.equals("declare") || header && (w.equals("is") || w.equals("as"))) {
                    declared++;
                    depth++;
                } else if (w.equals("begin") && declared > 0) {
                    declared--;
                } else {
                    depth += nesting(w, previous);
                }
                header = w.equals("procedure") || w.equals("function") || header && !w.equals("is") && !w.equals("as");
                previous = w;
                i = end - 1;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else {
                header &= c != ';';
                if (c == separator && depth == 0) {
                    add(parts, text.substring(start, i));
                    start = i + 1;
                }
            }
        }
        add(parts, text.substring(start));
        return parts;
    }

    private static void add(List<String> parts, String part) {
        if (!part.replaceAll("(?s)--[^\n]*|/\\*.*?\\*/", "").trim().isEmpty()) { // a comment after the last statement is none
            parts.add(part.replaceFirst("(?s)^(?:\\s*--[^\n]*)+", "").trim()); // nor one before a statement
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
    /** The emulator's connection the block was prepared on (its getConnection). */
    Object owner;
    private final String sql;
    private final List<String> names;
    private final Owa owa;
    private final Translation translate;
    /** The session's dictionary (its DBMS_METADATA transform parameters). */
    private OracleEmulatorDictionary dictionary;

    /** The emulator's translation of a statement's SQL (the dictionary's lookups may fail). */
    interface Translation {
        String apply(String sql) throws SQLException;
    }
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();
    private final Map<Integer, Object> outs = new HashMap<Integer, Object>();
    /** The block's variables; DBMS_DB_VERSION's constant of the releases before this database's, as it reads it. */
    private final Map<String, Object> variables = new HashMap<String, Object>(Map.of("dbms_db_version.ver_le_10_1", Boolean.FALSE));
    /** The package's variables the session keeps, for the declarations of the block run next (a package's subprogram's). */
    private Map<String, Object> kept;
    /** The names of the package's subprogram run next that are its own, not its package's (a parameter, a declaration of it). */
    private java.util.Set<String> own;
    /** The block's local functions and procedures: their parameters and their bodies as blocks (and the owner of one a schema keeps). */
    private final Map<String, String[]> subprograms = new HashMap<String, String[]>();
    /** The variables declared of an object type (null until one is made). */
    private final java.util.Set<String> objects = new java.util.HashSet<String>();
    /** The block's types (records, collections), by name. */
    private final Map<String, OracleEmulatorTypes.Type> types = new HashMap<String, OracleEmulatorTypes.Type>();
    /** The declared cursors' queries, by name. */
    private final Map<String, String> cursors = new HashMap<String, String>();
    /** The open cursors' rows not yet fetched, by name. */
    private final Map<String, java.util.Iterator<Map<String, Object>>> opened = new HashMap<String, java.util.Iterator<Map<String, Object>>>();
    /** The block's declared exceptions and their error codes (null: raised only by name). */
    private final Map<String, Integer> exceptions = new HashMap<String, Integer>();
    private int updated;
    private boolean wasNull;
    private boolean closed;

    /** Comments before a block's first word (as the data move's identity block has its own). */
    private static final String COMMENTS = "(?:\\s*/\\*.*?\\*/|\\s*--[^\\n]*\\n)*";
    /** A parameter's name and modes, before its type. */
    private static final String PARAMETER_MODES = "(?is)^[\\w$#]+\\s+(?:in\\s+)?(?:out\\s+)?(?:nocopy\\s+)?";
    private static final Pattern BLOCK = Pattern.compile("(?is)" + COMMENTS + "\\s*(declare\\s.*|begin\\s.*)\\bend\\s*;?\\s*");
    private static final Pattern DECLARATION = Pattern.compile("(?isU)([\\w$#]+)\\s+.*?(?::=\\s*(.*))?");
    private static final Pattern ASSIGNMENT = Pattern.compile("(?sU)(?:/\\*[^*]*\\*/)?\\s*(\\?\\d+|[\\w$#]+(?:\\s*\\([^():=]*\\)|\\.[\\w$#]+)*)\\s*:=\\s*(.*)");
    private static final Pattern EXECUTE_IMMEDIATE = Pattern.compile("(?is)execute\\s+immediate\\s+(.+)");
    private static final Pattern SELECT_INTO = Pattern.compile("(?is)(select\\s.+?)\\s+into\\s+(.+?)\\s+(from\\s.*)");
    private static final Pattern CALL = Pattern.compile("(?sU)((?:[\\w$#]+|\"[^\"]+\")(?:\\.(?:[\\w$#]+|\"[^\"]+\"))*)\\s*(?:\\((.*)\\))?");

    /** A called name as the block keys it: a part unquoted or quoted in upper case in lower case, one quoted of another case as written. */
    private static String called(String name) {
        return Pattern.compile("\"[^\"]*\"|[^\"]+").matcher(name).replaceAll(p -> Matcher.quoteReplacement(p.group().startsWith("\"")
                && !p.group().matches("\"[A-Z0-9_$#]+\"") ? p.group() : p.group().replace("\"", "").toLowerCase(Locale.ROOT)));
    }
    private static final Pattern SQL = Pattern.compile("(?i)(select|insert|update|delete|merge|create|drop|alter|commit|rollback|lock|call|truncate|grant|revoke|set|values|with)\\b");
    private static final Pattern NAMED = Pattern.compile("(?sU)\\s*([\\w$#]+)\\s*=>\\s*(.*)");
    private static final Pattern WHEN = Pattern.compile("(?is)when\\s+(.+?)\\s+then\\b(.*)");
    private static final Pattern RAISE_APPLICATION_ERROR = Pattern.compile("(?is)raise_application_error\\s*\\((.*)\\)");
    private static final Pattern EXCEPTION = Pattern.compile("(?is)[\\w$#]+\\s+exception");
    private static final Pattern EXCEPTION_INIT = Pattern.compile("(?is)pragma\\s+exception_init\\s*\\(\\s*([\\w$#]+)\\s*,\\s*(-?\\d+)\\s*\\)");
    /** The predefined exceptions a handler may name, by their error codes. */
    private static final Map<String, Integer> PREDEFINED = Map.of("no_data_found", 1403, "dup_val_on_index", 1, "too_many_rows", 1422, "zero_divide", 1476,
            "access_into_null", 6530, "collection_is_null", 6531, "subscript_outside_limit", 6532, "subscript_beyond_count", 6533);
    private static final Pattern LOOP = Pattern.compile("(?is)(?:(for|while)\\s+(.+?)\\s+)?loop\\b(.*)\\bend\\s+loop\\s*");
    private static final Pattern FOR = Pattern.compile("(?is)([\\w$#]+)\\s+in\\s+(reverse\\s+)?(.+)");
    private static final Pattern CURSOR_DECLARATION = Pattern.compile("(?is)\\s*cursor\\s+([\\w$#]+)\\s+is\\s+(.+)");
    private static final Pattern CURSOR_STATEMENT = Pattern.compile("(?is)(open|fetch|close)\\s+([\\w$#]+)(?:\\s+into\\s+(.+))?");
    private static final Pattern BULK_COLLECT = Pattern.compile("(?is)(.*?)\\s+bulk\\s+collect(\\s+from\\s.*)");
    private static final Pattern IS_NULL = Pattern.compile("(?is)([\\w$#]+)\\s+is\\s+(not\\s+)?null");
    private static final Pattern END_OF = Pattern.compile("(?i)\\s+(if|loop|case)\\b");
    private static final Pattern GET_PAGE = Pattern.compile("(?i)\\bowa\\.get_page\\s*\\(");
    private static final Pattern OUT_BIND = Pattern.compile("(?i)/\\*(?:in)?out:(\\w+)\\*/\\s*\\?(\\d+)");
    private static final java.util.Set<String> OPENS = java.util.Set.of("if", "loop", "case");
    private static final Pattern FORWARD = Pattern.compile("(?is)\\s*(?:function|procedure)\\s+[\\w$#]+\\b.*");
    private static final Pattern IS_OR_AS = Pattern.compile("(?i)\\b(?:is|as)\\b");
    static final Pattern SUBPROGRAM = Pattern.compile("(?isU)(?:function|procedure)\\s+([\\w$#]+|\"[^\"]+\")\\s*(?:\\((.*?)\\))?\\s*"
            + "(?:return\\s+[\\w.%]+(?:\\s+with(?:\\s+local)?\\s+time\\s+zone)?\\s+)?(?:is|as)\\b(.*?)\\bend(?:\\s+[\\w$#]+)?\\s*");
    private static final Pattern SIMPLE_CASE = Pattern.compile("(?is)case\\s+('(?:[^']|'')*')\\s+when\\s+('(?:[^']|'')*')\\s+then\\s+(.+?)\\s+else\\s+(.+)\\s+end");
    private static final Pattern DEFAULT = Pattern.compile("(?is)(?:\\bdefault\\b|:=)\\s*(.*)");
    /** A call of a local subprogram or of a unit the schema keeps ({@code [schema.][package.]name}). */
    private static final Pattern LOCAL_CALL = Pattern.compile("(?sU)([\\w$#]+(?:\\.[\\w$#]+){0,2})\\s*(?:\\((.*)\\))?");
}
