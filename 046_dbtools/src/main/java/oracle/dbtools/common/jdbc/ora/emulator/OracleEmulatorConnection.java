package oracle.dbtools.common.jdbc.ora.emulator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.common.regex.Substitution;
import oracle.dbtools.common.regex.Substitutions;
import oracle.dbtools.common.util.Reflections;
import oracle.jdbc.OracleConnection;

//OracleEmulatorConnection class is used to create a proxy connection java.sql.Connection and oracle.jdbc.OracleConnection
class OracleEmulatorConnection implements InvocationHandler {

    /**
     * The proxy-session methods are answered from local state. For prepareCall and
     * prepareStatement, the SQL is rewritten before delegating. Any other method missing from the
     * wrapped class is a silent no-op if it returns void, and otherwise throws
     * UnsupportedOperationException.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        java.util.List<String> names = null;
        OracleEmulatorOAuth.Cursors cursors = null;
        boolean definition = false;
        try {
            // the proxy is itself (the wrapped connection does not know it)
            if ("equals".equals(method.getName()) && method.getParameterCount() == 1) {
                return proxy == args[0];
            } else if ("hashCode".equals(method.getName()) && method.getParameterCount() == 0) {
                return System.identityHashCode(proxy);
            }
            if ("close".equals(method.getName()) && method.getParameterCount() == 0) {
                SESSIONS.remove(this); // no more a session of V$SESSION
            }
            if (OPEN_PROXY_SESSION.equals(method)) {

                return handleOpenProxySession(proxy, args);

            } else if (IS_PROXY_SESSION.equals(method)) {

                return handleIsProxySession(proxy, args);

            } else if (CLOSE.equals(method)) {

                return handleClose(proxy, args);

            } else if ("close".equals(method.getName()) && method.getParameterCount() == 0 && !conn.isClosed() && !conn.getAutoCommit()) {
                conn.commit(); // the maker's driver commits what is open as it closes (JavaDB refuses to close)
            } else if ("createClob".equals(method.getName()) && method.getParameterCount() == 0) {
                return OracleEmulatorClob.create(); // lasts the session, as the maker's temporary CLOB
            } else if ("getMetaData".equals(method.getName()) && method.getParameterCount() == 0) {
                final java.sql.DatabaseMetaData md = conn.getMetaData(); // its connection the emulator's
                return Proxy.newProxyInstance(OracleEmulatorConnection.class.getClassLoader(), new Class[] { java.sql.DatabaseMetaData.class },
                        (p, m, a) -> {
                            try {
                                return "getConnection".equals(m.getName()) ? proxy : m.invoke(md, a);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        });
            } else if ("createStatement".equals(method.getName())) {
                // a plain statement's query is translated as a prepared one's (a scrolling one's too)
                return plainStatement((java.sql.Statement) method.invoke(conn, args), proxy);
            } else if (PREPARE_CALL.equals(method) || PREPARE_STATEMENT.equals(method)) {
                String original = new String((String) args[0]); // copying
                definition = OracleEmulatorDictionary.definition(original);
                original = OracleEmulatorProcedures.call(conn, original); // a call of a stored procedure or function: a block
                java.util.regex.Matcher end = END_TRANSACTION.matcher(original);
                if (end.matches()) { // JavaDB ends a transaction through JDBC alone, as the block runner does it
                    original = "begin " + end.group(1) + "; end;";
                }
                if (OracleEmulatorBlock.isBlock(original)) {
                    // an anonymous block: run by the emulator, statement by statement (its :NAME binds positional ones)
                    names = new java.util.ArrayList<String>();
                    Object block = OracleEmulatorBlock.call(conn, positionalBinds(original, names), names, owa, dictionary, this::translate);
                    ((OracleEmulatorBlock) Proxy.getInvocationHandler(block)).owner = proxy; // its connection the emulator's
                    return block;
                }
                
                // The match is case- and spacing-sensitive, so other spellings go through
                // translate() instead.
                cursors = OracleEmulatorOAuth.Cursors.of(original); // a query's cursor columns
                if (cursors != null) {
                    original = cursors.sql;
                }
                if (this.isAlterContainer(original)) {
                	// alter session set container is replaced by a harmless derby call
                    args[0] = "CALL SYSCS_UTIL.SYSCS_SET_RUNTIMESTATISTICS(0)";
                } else {
                    if (WITH.matcher(original).lookingAt()) { // its named queries are put in place as often as read: each ? named by its place
                        original = placeNames(original);
                    }
                    String translated = translate(original); // & translate ;-)
                    args[0] = translated;
                }
                // named binds (:NAME) become positional ones, set by name through the statement
                names = new java.util.ArrayList<String>();
                args[0] = positionalBinds((String) args[0], names);
                
            }

            // The lookup covers public methods only, matched by name and exact parameter types, on
            // the wrapped connection's concrete class.
            if (hasMethod(conn, method)) {
                // a query's rows scroll: they answer isBeforeFirst, which the command line's layout asks first
                Object result = PREPARE_STATEMENT.equals(method) && !FOR_UPDATE.matcher((String) args[0]).find()
                        ? PREPARE_SCROLLING.invoke(conn, args[0], java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY)
                        : method.invoke(conn, args);
                if (definition) { // its executions commit as the maker's database does
                    result = committing(result, method.getReturnType());
                }
                if (cursors != null) {
                    result = cursors.statement((PreparedStatement) result, conn, this::translate);
                }
                // a call is an OracleCallableStatement, as the maker's driver gives it
                if (PREPARE_CALL.equals(method)) {
                    return oracleStatement(result, oracle.jdbc.OracleCallableStatement.class, names, proxy, false);
                }
                // and a statement an OraclePreparedStatement
                if (PREPARE_STATEMENT.equals(method)) {
                    return oracleStatement(result, oracle.jdbc.OraclePreparedStatement.class, names, proxy,
                            FOR_UPDATE.matcher((String) args[0]).find());
                }
                return result;
            } else if (method.isDefault()) {
                // an Oracle method written in terms of JDBC runs on this connection
                return java.lang.reflect.InvocationHandler.invokeDefault(proxy, method, args);
            } else if (!void.class.equals(method.getReturnType())) {
                throw new UnsupportedOperationException(method.toString());
            }

            return null;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A SQLException is unwrapped so callers see the driver error directly. Any other
            // cause stays inside InvocationTargetException, which the proxy rethrows as
            // UndeclaredThrowableException.
            if (cause instanceof SQLException) {
                throw OracleEmulatorDictionary.oracleError((SQLException) cause);
            } else {
                throw e;
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * The statement seen as the Oracle statement type: its JDBC methods, and a value set by the name
     * of a bind (setStringAtName, ...) set at each place of that name; the other Oracle-only ones
     * unsupported. Its connection is the emulator's (owner), and the rows' statement this one (owner).
     */
    private static Object oracleStatement(final Object statement, Class<?> type, final java.util.List<String> names, final Object owner,
            final boolean forUpdate) {
        final java.util.Map<Integer, String> arrayTypes = new java.util.HashMap<Integer, String>();
        final int[] row = { 0 }; // the rows' number read so far
        return Proxy.newProxyInstance(OracleEmulatorConnection.class.getClassLoader(),
                new Class[] { type }, (p, m, a) -> {
                    // the row's number on forward-only rows too, as the maker's driver counts them (JavaDB's on scrolling ones alone)
                    if ("next".equals(m.getName()) && a == null && statement instanceof java.sql.ResultSet) {
                        boolean next;
                        try {
                            next = ((java.sql.ResultSet) statement).next();
                        } catch (SQLException e) {
                            throw OracleEmulatorDictionary.oracleError(e);
                        }
                        row[0] = next ? row[0] + 1 : 0;
                        return next;
                    }
                    if ("getRow".equals(m.getName()) && statement instanceof java.sql.ResultSet
                            && ((java.sql.ResultSet) statement).getType() == java.sql.ResultSet.TYPE_FORWARD_ONLY) {
                        return row[0];
                    }
                    if (m.getName().startsWith("set") && m.getName().endsWith("AtName") && a != null && a.length >= 2) {
                        setAtName((java.sql.PreparedStatement) statement, m, a, names);
                        return null;
                    }
                    // a call's value set by the name of its bind (setString("name", ...)): at each place of that name
                    if (m.getName().startsWith("set") && a != null && a.length >= 2 && a[0] instanceof String && names != null
                            && names.contains(((String) a[0]).toUpperCase(java.util.Locale.ROOT))) {
                        setAtName((java.sql.PreparedStatement) statement, m, a, names);
                        return null;
                    }
                    // a collection OUT parameter: JavaDB's routine hands it as a Java object of the
                    // type declared for it (a list), read back as the ARRAY of its rows
                    if ("registerOutParameter".equals(m.getName()) && a.length == 3 && a[2] instanceof String
                            && Integer.valueOf(java.sql.Types.ARRAY).equals(a[1])) {
                        arrayTypes.put((Integer) a[0], (String) a[2]);
                        ((java.sql.CallableStatement) statement).registerOutParameter((Integer) a[0], java.sql.Types.JAVA_OBJECT);
                        return null;
                    }
                    if ("registerOutParameter".equals(m.getName()) && a.length == 2 && a[0] instanceof Integer && a[1] instanceof java.sql.SQLType) {
                        ((java.sql.CallableStatement) statement).registerOutParameter((Integer) a[0], ((java.sql.SQLType) a[1]).getVendorTypeNumber());
                        return null; // JavaDB takes the type's number only
                    }
                    if ("getClob".equals(m.getName()) && statement instanceof java.sql.ResultSet) { // JavaDB's is gone at the commit
                        java.sql.ResultSet rs = (java.sql.ResultSet) statement;
                        int column = a[0] instanceof String ? rs.findColumn((String) a[0]) : (Integer) a[0];
                        if (rs.getMetaData().getColumnType(column) == java.sql.Types.VARCHAR) { // a function's text (GET_DDL's, a CLOB in Oracle)
                            String text = rs.getString(column);
                            return text == null ? null : OracleEmulatorClob.create(text, null);
                        }
                        java.sql.Clob clob = (java.sql.Clob) m.invoke(statement, a);
                        // a row's locked CLOB: written to, it writes the row
                        return clob == null ? null : OracleEmulatorClob.create(clob.getSubString(1, (int) clob.length()),
                                forUpdate ? row((java.sql.ResultSet) statement, a[0]) : null);
                    }
                    if ("getConnection".equals(m.getName()) && a == null || "getStatement".equals(m.getName()) && a == null) {
                        return owner;
                    }
                    if ("getMetaData".equals(m.getName()) && a == null && statement instanceof java.sql.ResultSet) { // a geometry column's STRUCT
                        return OracleEmulatorSpatial.metaData(((java.sql.ResultSet) statement).getMetaData());
                    }
                    if ("unwrap".equals(m.getName()) && ((Class<?>) a[0]).isInstance(p)) { // the Oracle type it is seen as: itself
                        return p;
                    }
                    if ("getRAW".equals(m.getName()) && a.length == 1) { // a call's binary OUT parameter
                        byte[] bytes = ((java.sql.CallableStatement) statement).getBytes((Integer) a[0]);
                        return bytes == null ? null : new oracle.sql.RAW(bytes);
                    }
                    if ("getARRAY".equals(m.getName()) && a.length == 1) {
                        return array(((java.sql.CallableStatement) statement).getObject((Integer) a[0]), arrayTypes.get(a[0]));
                    }
                    if ("getINTERVALDS".equals(m.getName()) && a.length == 1) { // a day to second interval kept as its text, +D HH:MM:SS
                        Object v = ((java.sql.ResultSet) statement).getObject((String) a[0]);
                        return v == null ? null : new oracle.sql.INTERVALDS(v.toString());
                    }
                    if ("getTIMESTAMPTZ".equals(m.getName()) && a.length == 1) { // a result set's time stamp
                        java.sql.ResultSet rs = (java.sql.ResultSet) statement;
                        Object v = a[0] instanceof String ? rs.getObject((String) a[0]) : rs.getObject((Integer) a[0]);
                        if (v instanceof String) { // a date kept as its TO_TIMESTAMP_TZ text: 'yyyy-mm-dd hh:mm:ss[.f] [zone]'
                            String[] t = ((String) v).trim().split(" ");
                            try {
                                return new oracle.sql.TIMESTAMPTZ(java.time.LocalDateTime.parse(t[0] + "T" + t[1])
                                        .atZone(t.length > 2 ? java.time.ZoneId.of(t[2]) : java.time.ZoneId.systemDefault()));
                            } catch (RuntimeException e) { // another text: as JDBC reads it
                            }
                        }
                        java.sql.Timestamp ts = a[0] instanceof String ? rs.getTimestamp((String) a[0]) : rs.getTimestamp((Integer) a[0]);
                        return ts == null ? null : new oracle.sql.TIMESTAMPTZ((Connection) null, ts);
                    }
                    // Oracle's update batching: every execute runs at once, so none is held back to send
                    if ("setExecuteBatch".equals(m.getName()) || "sendBatch".equals(m.getName())) {
                        return "sendBatch".equals(m.getName()) ? Integer.valueOf(0) : null;
                    }
                    if (m.isDefault() && !m.getDeclaringClass().getName().startsWith("java.")) { // an Oracle method written in terms of JDBC
                        return InvocationHandler.invokeDefault(p, m, a);
                    }
                    if (!m.getDeclaringClass().getName().startsWith("java.")) {
                        // a column's Oracle value: its JDBC value as the maker's value type (the row
                        // formatter reads its JDBC value where that is refused)
                        if (("getOracleObject".equals(m.getName()) || "getNUMBER".equals(m.getName())) && a.length == 1) {
                            java.sql.ResultSet rs = (java.sql.ResultSet) statement;
                            return datum(a[0] instanceof String ? rs.getObject((String) a[0]) : rs.getObject((Integer) a[0]), m);
                        }
                        throw new UnsupportedOperationException(m.toString());
                    }
                    if ("setString".equals(m.getName()) && a.length == 2 && a[0] instanceof Integer
                            && statement instanceof java.sql.PreparedStatement && binary((java.sql.PreparedStatement) statement, (Integer) a[0])) {
                        ((java.sql.PreparedStatement) statement).setBytes((Integer) a[0], hex((String) a[1])); // a RAW's text is its hex
                        return null;
                    }
                    if ("setObject".equals(m.getName()) && a.length >= 2) { // a java.time value as JavaDB's JDBC type of it
                        a[1] = time(a[1]);
                    }
                    // a value set at a place that placeNames named (a named query read twice holds it twice): at each
                    if (m.getName().startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer && names != null
                            && names.contains(PLACE + a[0])) {
                        a[0] = PLACE + a[0];
                        setAtName((java.sql.PreparedStatement) statement, m, a, names);
                        return null;
                    }
                    if ("getObject".equals(m.getName()) && a.length == 2 && java.time.OffsetDateTime.class.equals(a[1])) {
                        // a time stamp with its zone: JavaDB's holds its instant (set above), read in this machine's zone
                        java.sql.ResultSet rs = (java.sql.ResultSet) statement;
                        java.sql.Timestamp ts = a[0] instanceof String ? rs.getTimestamp((String) a[0]) : rs.getTimestamp((Integer) a[0]);
                        return ts == null ? null : ts.toInstant().atZone(java.time.ZoneId.systemDefault()).toOffsetDateTime();
                    }
                    try {
                        Object result = m.invoke(statement, a);
                        if ("getObject".equals(m.getName()) && a.length == 1 && result instanceof Double && statement instanceof java.sql.ResultSet) {
                            return number((Double) result); // a NUMBER without precision (JavaDB's double): the maker's driver's decimal
                        }
                        // the rows of a prepared statement or call are an OracleResultSet, as the
                        // maker's driver gives them
                        return result instanceof java.sql.ResultSet && names != null
                                ? oracleStatement(result, oracle.jdbc.OracleResultSet.class, null, p, forUpdate) : result;
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof SQLException ? OracleEmulatorDictionary.oracleError((SQLException) e.getCause()) : e.getCause();
                    }
                });
    }

    /** The row's column (a name or a place) as its table's column of the row of the same primary key, which the query selects. */
    private static OracleEmulatorClob.Row row(java.sql.ResultSet rs, Object column) throws SQLException {
        java.sql.ResultSetMetaData md = rs.getMetaData();
        int at = column instanceof Integer ? (Integer) column : rs.findColumn((String) column);
        String table = "\"" + md.getSchemaName(at) + "\".\"" + md.getTableName(at) + "\"";
        StringBuilder update = new StringBuilder("UPDATE " + table + " SET \"" + md.getColumnName(at) + "\" = ? WHERE 1 = 1");
        java.util.List<Object> key = new java.util.ArrayList<Object>();
        Connection conn = rs.getStatement().getConnection();
        try (java.sql.ResultSet keys = conn.getMetaData().getPrimaryKeys(null, md.getSchemaName(at), md.getTableName(at))) {
            while (keys.next()) {
                if (!keys.getString("TABLE_SCHEM").equals(md.getSchemaName(at))) { // JavaDB's schema is a LIKE pattern
                    continue;
                }
                update.append(" AND \"").append(keys.getString("COLUMN_NAME")).append("\" = ?");
                key.add(rs.getObject(keys.getString("COLUMN_NAME")));
            }
        }
        return text -> {
            try (PreparedStatement ps = conn.prepareStatement(update.toString())) {
                ps.setString(1, text);
                for (int i = 0; i < key.size(); i++) {
                    ps.setObject(i + 2, key.get(i));
                }
                ps.executeUpdate();
            }
        };
    }

    /** A query that locks its rows. */
    private static final java.util.regex.Pattern END_TRANSACTION = java.util.regex.Pattern.compile("(?is)\\s*(commit|rollback)(?:\\s+work)?\\s*;?\\s*");
    private static final java.util.regex.Pattern FOR_UPDATE = java.util.regex.Pattern.compile("(?i)\\bfor\\s+update\\b");

    /** Whether the statement's parameter is of a binary type (a RAW, LONG RAW or BLOB column's value). */
    private static boolean binary(java.sql.PreparedStatement statement, int index) throws SQLException {
        int type = statement.getParameterMetaData().getParameterType(index);
        return type == java.sql.Types.BINARY || type == java.sql.Types.VARBINARY || type == java.sql.Types.LONGVARBINARY || type == java.sql.Types.BLOB;
    }

    /** A RAW's value from its hex digits, as the maker's database reads text given for one (an odd count as led by a 0). */
    private static byte[] hex(String text) throws SQLException {
        try {
            return text == null ? null : java.util.HexFormat.of().parseHex(text.length() % 2 == 0 ? text : "0" + text);
        } catch (IllegalArgumentException e) {
            throw new SQLException("ORA-01465: invalid hex number", "22018", 1465);
        }
    }

    /** A java.time value as the java.sql value JavaDB takes (a time stamp's zone as its instant); any other as it is. */
    private static Object time(Object value) {
        if (value instanceof java.time.OffsetDateTime) {
            return java.sql.Timestamp.from(((java.time.OffsetDateTime) value).toInstant());
        } else if (value instanceof java.time.ZonedDateTime) {
            return java.sql.Timestamp.from(((java.time.ZonedDateTime) value).toInstant());
        } else if (value instanceof java.time.Instant) {
            return java.sql.Timestamp.from((java.time.Instant) value);
        } else if (value instanceof java.time.LocalDateTime) {
            return java.sql.Timestamp.valueOf((java.time.LocalDateTime) value);
        } else if (value instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) value);
        }
        return value;
    }

    /** A NUMBER's value (JavaDB's double) as the decimal it was written as, without trailing zeros (100000, not 1E+5). */
    static java.math.BigDecimal number(Double value) {
        java.math.BigDecimal number = java.math.BigDecimal.valueOf(value).stripTrailingZeros();
        return number.scale() < 0 ? number.setScale(0) : number;
    }

    /** A column's value as the maker's value type of its kind (text, number, date, time stamp, bytes, LOB); another kind (a boolean) as its text. */
    private static oracle.sql.Datum datum(Object value, Method m) throws SQLException {
        if (value == null) {
            return null;
        } else if (value instanceof String) {
            return new oracle.sql.CHAR((String) value, null);
        } else if (value instanceof java.math.BigDecimal) {
            return new oracle.sql.NUMBER(((java.math.BigDecimal) value).stripTrailingZeros()); // Oracle's numbers keep no trailing zeros
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            return new oracle.sql.NUMBER(((Number) value).longValue());
        } else if (value instanceof Double && Double.isFinite((Double) value)) { // a NUMBER without precision (JavaDB's double)
            return new oracle.sql.NUMBER(java.math.BigDecimal.valueOf((Double) value).stripTrailingZeros());
        } else if (value instanceof Double) {
            return new oracle.sql.BINARY_DOUBLE((Double) value);
        } else if (value instanceof Float) {
            return new oracle.sql.BINARY_FLOAT((Float) value);
        } else if (value instanceof java.sql.Timestamp) {
            return new oracle.sql.TIMESTAMP((java.sql.Timestamp) value);
        } else if (value instanceof java.sql.Time) {
            return new oracle.sql.TIMESTAMP((java.sql.Time) value);
        } else if (value instanceof java.sql.Date) {
            return new oracle.sql.DATE((java.sql.Date) value);
        } else if (value instanceof byte[]) {
            return new oracle.sql.RAW((byte[]) value);
        } else if (value instanceof java.sql.Clob) {
            return new oracle.sql.CLOB((java.sql.Clob) value);
        } else if (value instanceof java.sql.Blob) {
            return new oracle.sql.BLOB((java.sql.Blob) value);
        }
        return new oracle.sql.CHAR(String.valueOf(value), null);
    }

    /** The statement with the SQL of its executeQuery calls, and of a query its execute runs, translated; its connection the emulator's (owner). */
    private Object plainStatement(final java.sql.Statement statement, final Object owner) {
        return Proxy.newProxyInstance(OracleEmulatorConnection.class.getClassLoader(),
                new Class[] { java.sql.Statement.class }, (p, m, a) -> {
                    if ("getConnection".equals(m.getName()) && a == null) {
                        return owner;
                    }
                    boolean query = a != null && a.length > 0 && a[0] instanceof String && ("executeQuery".equals(m.getName())
                            || "execute".equals(m.getName()) && QUERY.matcher((String) a[0]).lookingAt());
                    if (query) {
                        a[0] = translate((String) a[0]);
                    }
                    // the session's DBMS_METADATA transform parameters are the dictionary's
                    if ("execute".equals(m.getName()) && a != null && a.length == 1 && dictionary.setTransform((String) a[0])) {
                        return false;
                    }
                    // an anonymous block: run by the emulator, as a call of it is
                    if (("execute".equals(m.getName()) || "executeUpdate".equals(m.getName())) && a != null && a.length == 1
                            && OracleEmulatorBlock.isBlock((String) (a[0] = OracleEmulatorProcedures.call(conn, (String) a[0])))) {
                        PreparedStatement block = (PreparedStatement) OracleEmulatorBlock.call(conn, (String) a[0], owa, dictionary, this::translate);
                        return "execute".equals(m.getName()) ? (Object) block.execute() : (Object) block.executeUpdate();
                    }
                    // a definition in the form JavaDB runs, as a prepared one's (another statement: its names, an INSERT's quoted numbers)
                    boolean definition = false;
                    if (!query && ("execute".equals(m.getName()) || "executeUpdate".equals(m.getName())) && a != null && a[0] instanceof String) {
                        definition = OracleEmulatorDictionary.definition((String) a[0]);
                        commit(definition); // the work before a definition committed, as the maker's database does
                        a[0] = definition ? translate((String) a[0]) : OracleEmulatorSpatial.translate(conn, OracleEmulatorConcat.values(conn, triggered(names((String) a[0]))));
                    }
                    try {
                        Object result = m.invoke(statement, a);
                        return result instanceof java.sql.ResultSet ? rows((java.sql.ResultSet) result, p) : result;
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof SQLException ? OracleEmulatorDictionary.oracleError((SQLException) e.getCause()) : e.getCause();
                    } finally {
                        commit(definition); // and the definition itself (JavaDB holds its catalog's locks until then)
                    }
                });
    }

    /**
     * The plain statement's rows, whose errors as they are read are the maker's, as the statement's are; a geometry column is of
     * type STRUCT (MDSYS.SDO_GEOMETRY), its value's bytes its WKB, and a text's bytes (a ROWID's) its characters', as the maker's
     * driver reads them. Their statement is the plain one (statement).
     */
    private static java.sql.ResultSet rows(java.sql.ResultSet rs, Object statement) {
        return (java.sql.ResultSet) Proxy.newProxyInstance(OracleEmulatorConnection.class.getClassLoader(), new Class[] { java.sql.ResultSet.class }, (p, m, a) -> {
            try {
                if ("getStatement".equals(m.getName())) {
                    return statement;
                }
                if ("getMetaData".equals(m.getName())) {
                    return OracleEmulatorSpatial.metaData(rs.getMetaData());
                }
                int type = "getBytes".equals(m.getName()) ? rs.getMetaData().getColumnType(a[0] instanceof String ? rs.findColumn((String) a[0]) : (Integer) a[0]) : 0;
                if (type == java.sql.Types.JAVA_OBJECT || type == java.sql.Types.CHAR || type == java.sql.Types.VARCHAR) {
                    Object value = a[0] instanceof String ? rs.getObject((String) a[0]) : rs.getObject((Integer) a[0]);
                    if (value instanceof OracleEmulatorSpatial.Geometry || value instanceof String) {
                        return value instanceof String ? ((String) value).getBytes(java.nio.charset.StandardCharsets.UTF_8)
                                : ((OracleEmulatorSpatial.Geometry) value).wkb();
                    }
                }
                Object result = m.invoke(rs, a);
                return "getObject".equals(m.getName()) && a.length == 1 && result instanceof Double ? number((Double) result) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof SQLException ? OracleEmulatorDictionary.oracleError((SQLException) e.getCause()) : e.getCause();
            }
        });
    }

    /** Commits where the statement is a definition and the connection does not commit by itself. */
    private void commit(boolean definition) throws SQLException {
        if (definition && !conn.getAutoCommit()) {
            conn.commit();
        }
    }

    /** The prepared definition, whose executions commit the work before them and themselves, as the maker's database does. */
    private Object committing(final Object statement, Class<?> type) {
        return Proxy.newProxyInstance(OracleEmulatorConnection.class.getClassLoader(), new Class[] { type }, (p, m, a) -> {
            boolean execute = m.getName().startsWith("execute");
            commit(execute);
            try {
                return m.invoke(statement, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            } finally {
                commit(execute);
            }
        });
    }

    /** A routine's list as the ARRAY of the named type: each row (an Object[]) a STRUCT of its values. */
    private static oracle.sql.ARRAY array(Object value, String typeName) throws SQLException {
        if (value == null) {
            return null;
        }
        java.util.List<?> rows = (java.util.List<?>) value;
        Object[] elements = new Object[rows.size()];
        for (int i = 0; i < elements.length; i++) {
            Object row = rows.get(i);
            elements[i] = row instanceof Object[] ? new oracle.sql.STRUCT(null, null, (Object[]) row) : row;
        }
        return new oracle.sql.ARRAY(new oracle.sql.ArrayDescriptor(typeName, null), null, elements);
    }

    /** The name placeNames gives the nth ?. */
    private static final String PLACE = "EMULATOR_PLACE_";

    /** The SQL with each ? (outside quotes and comments) as a bind named by its place (:EMULATOR_PLACE_n). */
    static String placeNames(String sql) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)'[^']*'|\"[^\"]*\"|--[^\n]*|/\\*.*?\\*/|(\\?)").matcher(sql);
        StringBuilder out = new StringBuilder();
        int n = 0;
        while (m.find()) {
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(m.group(1) == null ? m.group() : ":" + PLACE + ++n));
        }
        return m.appendTail(out).toString();
    }

    /** The SQL with each bind name (:NAME, outside quotes and comments) as a ?; the names in order. */
    static String positionalBinds(String sql, java.util.List<String> names) {
        StringBuilder out = new StringBuilder(sql.length());
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') { // a literal or a quoted name
                int end = sql.indexOf(c, i + 1);
                end = end < 0 ? n - 1 : end;
                out.append(sql, i, end + 1);
                i = end;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') { // a line comment
                int end = sql.indexOf('\n', i);
                end = end < 0 ? n - 1 : end;
                out.append(sql, i, end + 1);
                i = end;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') { // a block comment
                int end = sql.indexOf("*/", i + 2);
                end = end < 0 ? n - 1 : end + 1;
                out.append(sql, i, end + 1);
                i = end;
            } else if (c == ':' && i + 1 < n && (Character.isJavaIdentifierStart(sql.charAt(i + 1)) || Character.isDigit(sql.charAt(i + 1)))
                    && (i == 0 || !Character.isJavaIdentifierPart(sql.charAt(i - 1)) && sql.charAt(i - 1) != ':')) {
                int end = i + 1;
                while (end < n && (Character.isJavaIdentifierPart(sql.charAt(end)) || sql.charAt(end) == '#')) {
                    end++;
                }
                names.add(sql.substring(i + 1, end).toUpperCase(java.util.Locale.ROOT));
                out.append('?');
                i = end - 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** setXxxAtName(name, value...): setXxx(place, value...) at each place of the name (a null as a NULL of the place's type). */
    private static void setAtName(java.sql.PreparedStatement st, Method m, Object[] a, java.util.List<String> names) throws Throwable {
        String kind = m.getName().substring(3, m.getName().length() - (m.getName().endsWith("AtName") ? "AtName".length() : 0));
        kind = kind.equals("CLOB") ? "Clob" : kind.equals("BLOB") ? "Blob" : kind;
        Class<?>[] types = m.getParameterTypes().clone();
        types[0] = int.class;
        if (kind.equals("Clob")) {
            types[1] = java.sql.Clob.class;
        }
        Method setter = java.sql.PreparedStatement.class.getMethod("set" + kind, types);
        String name = ((String) a[0]).toUpperCase(java.util.Locale.ROOT);
        for (int i = 0; names != null && i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                Object[] args = a.clone();
                args[0] = i + 1;
                try {
                    // an empty text is null, as the maker's database reads it; a null is of the place's type (JavaDB refuses another)
                    if (a[1] == null || "".equals(a[1]) || kind.equals("Null")) {
                        st.setNull(i + 1, st.getParameterMetaData().getParameterType(i + 1));
                    } else {
                        setter.invoke(st, args);
                    }
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
    }

    private boolean isAlterContainer(String original) {
    	return original.startsWith("alter session set container =");
    }
    
    private boolean hasMethod(final Connection conn, Method method) {
        Class<?> type = conn.getClass();
        // look the method up on the wrapped connection's own class
        try {
            type.getMethod((method.getName()), method.getParameterTypes());
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private Object handleClose(Object proxy, Object[] args) {
        // Only flag 1 ends the proxy session. The Derby connection itself stays open, and other
        // flags do nothing.
        int flag = (Integer) args[0];
        if (1 == flag) {
            // User
            this.proxyUser = null;
        }
        return null;
    }

    private Object handleIsProxySession(Object proxy, Object[] args) {
        // True only after openProxySession has received a PROXY_USER_NAME.
        return proxyUser != null;
    }

    /**
     * The first argument is ignored. Without PROXY_USER_NAME, both the schema and the proxy state
     * stay unchanged.
     */
    private Object handleOpenProxySession(Object proxy, Object[] args) throws SQLException {
        // proxy connection opened, set schema
        Properties props = (Properties) args[1];
        String user = props.getProperty("PROXY_USER_NAME");
        if (null!= user) {
            //derby specific schema
            PreparedStatement ps = null;
            try {
                //switch the derby connection to the proxy user's schema, in upper case
            	ps = conn.prepareCall("set schema ?");
                ps.setString(1, user.toUpperCase(java.util.Locale.ROOT));
                ps.executeUpdate();
                
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
            // The value is stored upper-cased so it matches the schema that was just set.
            this.proxyUser = user.toUpperCase(java.util.Locale.ROOT);
        }
        return null;
    }

    /** V$SESSION: the sessions open on the emulator (OracleEmulatorDictionary.sessions), this one asking. */
    private static final java.util.regex.Pattern V_SESSION = java.util.regex.Pattern.compile("(?i)(?<![\\w$#.\"])v\\$session\\b");

    /** A CREATE SEQUENCE's options JavaDB has not: NOCYCLE, NOMAXVALUE as its NO ...; those that change no value (CACHE n, ORDER, KEEP, NOSCALE, NOMINVALUE) left out. */
    private static final java.util.regex.Pattern SEQUENCE_OPTION = java.util.regex.Pattern.compile(
            "(?i)\\s+(?:no(cycle|maxvalue)|no(?:cache|order|keep|scale|minvalue)|cache\\s+\\d+|order|keep)\\b");

    /** A sequence's next value, or the session's last of it ([schema.]sequence.NEXTVAL, .CURRVAL). */
    private static final java.util.regex.Pattern SEQUENCE_VALUE = java.util.regex.Pattern.compile("(?iU)(?:\\b|(?<![\\w$#\"])(?=\"))(?:(\\w+|\"(?:[^\"]|\"\")*\")\\.)?(\\w+|\"(?:[^\"]|\"\")*\")\\.(next|curr)val\\b");

    /**
     * A CREATE SEQUENCE's options as JavaDB's; a sequence's NEXTVAL as its NEXT VALUE FOR, kept as the session's current value
     * of it, which CURRVAL reads (JavaDB has none: DICTIONARY.NEXTVAL and CURRVAL).
     */
    private String sequences(String sql) throws SQLException {
        if (sql.matches("(?is)\\s*create\\s+sequence\\s.*")) {
            return SEQUENCE_OPTION.matcher(sql).replaceAll(m -> m.group(1) == null ? "" : " NO " + m.group(1));
        }
        java.util.regex.Matcher m = SEQUENCE_VALUE.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        OracleEmulatorDictionary.create(conn);
        String schema = conn.getSchema();
        return m.reset().replaceAll(v -> {
            String name = (v.group(1) == null ? schema : OracleEmulatorDictionary.identifier(v.group(1))) + "." + OracleEmulatorDictionary.identifier(v.group(2)).replace("'", "''");
            return v.group(3).equalsIgnoreCase("next") ? "DICTIONARY.NEXTVAL(" + sid + ", '" + name + "', NEXT VALUE FOR " + v.group().replaceAll("\\.\\w+$", "") + ")"
                    : "DICTIONARY.CURRVAL(" + sid + ", '" + name + "')";
        });
    }

    /** INSERT INTO [schema.]table [(columns)] VALUES (values). */
    private static final java.util.regex.Pattern INSERT_VALUES = java.util.regex.Pattern.compile("(?isU)(\\s*insert\\s+into\\s+(?:(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?"
            + "(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*)(?:\\(([^()]*)\\)\\s*)?values\\s*\\((.*)\\)\\s*");

    /** A table's emulated identity's trigger (OracleEmulatorDictionary.sequenceTrigger): the sequence's schema and name, and the column. */
    private static final java.util.regex.Pattern SEQUENCE_FILL = java.util.regex.Pattern.compile("VALUES \\('NEXTVAL', '((?:[^']|'')*)', '((?:[^']|'')*)', '((?:[^']|'')*)'\\)");

    /**
     * An INSERT's row on a table whose emulated identity's trigger fills a column given no value or NULL: the sequence's next value
     * there, as the maker's database's trigger sets it (JavaDB's BEFORE trigger sets none).
     */
    private String triggered(String sql) throws SQLException {
        java.util.regex.Matcher m = INSERT_VALUES.matcher(sql);
        if (!OracleEmulatorDictionary.sequenceTriggers || !m.matches()) {
            return sql;
        }
        String schema = m.group(2) == null ? conn.getSchema() : OracleEmulatorDictionary.identifier(m.group(2));
        String table = OracleEmulatorDictionary.identifier(m.group(3));
        java.util.List<String> columns = m.group(4) == null ? null : OracleEmulatorListagg.split(m.group(4));
        java.util.List<String> values = OracleEmulatorListagg.split(m.group(5));
        boolean filled = false;
        try (PreparedStatement ps = conn.prepareStatement("SELECT r.TRIGGERDEFINITION FROM SYS.SYSTRIGGERS r JOIN SYS.SYSTABLES t ON r.TABLEID = t.TABLEID"
                + " JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = ? AND t.TABLENAME = ? AND r.EVENT = 'I' AND r.FIRINGTIME = 'B'")) {
            ps.setString(1, schema);
            ps.setString(2, table);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    java.util.regex.Matcher fill = SEQUENCE_FILL.matcher(rs.getString(1));
                    if (!fill.matches()) {
                        continue;
                    }
                    String column = fill.group(3).replace("''", "'");
                    int at = -1;
                    if (columns != null) {
                        for (int i = 0; i < columns.size(); i++) {
                            at = OracleEmulatorDictionary.identifier(columns.get(i)).equals(column) ? i : at;
                        }
                    } else {
                        try (java.sql.ResultSet c = conn.getMetaData().getColumns(null, schema, table, column)) {
                            while (c.next()) {
                                at = OracleEmulatorDictionary.named(c, schema, table, column) ? c.getInt("ORDINAL_POSITION") - 1 : at;
                            }
                        }
                    }
                    String sequence = fill.group(1) + "." + fill.group(2);
                    String next = "DICTIONARY.NEXTVAL(" + sid + ", '" + sequence + "', NEXT VALUE FOR \"" + fill.group(1).replace("''", "'").replace("\"", "\"\"")
                            + "\".\"" + fill.group(2).replace("''", "'").replace("\"", "\"\"") + "\")";
                    if (at < 0 && columns != null) {
                        columns.add("\"" + column.replace("\"", "\"\"") + "\"");
                        values.add(next);
                        filled = true;
                    } else if (at >= 0 && at < values.size() && values.get(at).equalsIgnoreCase("null")) {
                        values.set(at, next);
                        filled = true;
                    }
                }
            }
        }
        if (filled) {
            OracleEmulatorDictionary.create(conn);
        }
        return !filled ? sql : m.group(1) + (columns == null ? "" : "(" + String.join(", ", columns) + ") ") + "VALUES (" + String.join(", ", values) + ")";
    }

    private static final java.util.regex.Pattern PUBLIC_SYNONYM = java.util.regex.Pattern.compile(
            "(?isU)\\s*(create|drop)\\s+public\\s+synonym\\s+([\\w$#]+)(?:\\s+for\\s+([\\w$#.]+))?\\s*");

    /**
     * A public synonym: one of JavaDB's in the schema PUBLIC (ALL_SYNONYMS' owner PUBLIC), for an object of the session's schema
     * unless the object is named with its own. Names in other schemas don't resolve to it.
     */
    private String synonyms(String sql) throws SQLException {
        java.util.regex.Matcher m = PUBLIC_SYNONYM.matcher(sql);
        return !m.matches() ? sql : m.group(1) + " SYNONYM \"PUBLIC\"." + m.group(2)
                + (m.group(3) == null ? "" : " FOR " + (m.group(3).contains(".") ? "" : conn.getSchema() + ".") + m.group(3));
    }

    /** ALTER TABLE t MODIFY (c DEFAULT SYSTIMESTAMP), a column's default changed to the time stamp. */
    private static final java.util.regex.Pattern TIME_DEFAULT = java.util.regex.Pattern.compile("(?isU)(\\s*alter\\s+table\\s+((?:[\\w$#]+|\"(?:[^\"]|\"\")*\")"
            + "(?:\\s*\\.\\s*(?:[\\w$#]+|\"(?:[^\"]|\"\")*\"))?)\\s+modify\\s*\\(\\s*([\\w$#]+|\"(?:[^\"]|\"\")*\")\\s+default\\s+)(systimestamp|current_timestamp|sysdate)(\\s*\\).*)");

    /**
     * Of a DATE column, the day (SYSDATE), as its date holds it: JavaDB's date holds no time and takes no time stamp, the maker's takes
     * it; of a TIMESTAMP column, SYSDATE's time stamp (JavaDB's time stamp takes no date, the maker's takes it).
     */
    private String defaults(String sql) throws SQLException {
        java.util.regex.Matcher m = TIME_DEFAULT.matcher(sql);
        int type = m.matches() ? OracleEmulatorConcat.type(conn, m.group(3), java.util.Map.of("", m.group(2).replaceAll("\\s", ""))) : 0;
        boolean day = type != 0 && m.group(4).equalsIgnoreCase("sysdate");
        return type == java.sql.Types.DATE && !day ? m.group(1) + "SYSDATE" + m.group(5)
                : type == java.sql.Types.TIMESTAMP && day ? m.group(1) + "SYSTIMESTAMP" + m.group(5) : sql;
    }

    private String translate(String sql) throws SQLException {
        sql = OracleEmulatorDictionary.sequenceTrigger(conn, defaults(sql));
        String unit = OracleEmulatorProcedures.define(conn, sql); // a PL/SQL procedure or function, kept by the dictionary
        if (unit != null) {
            return unit;
        }
        java.util.List<String> labels = new java.util.ArrayList<String>(); // an unaliased expression named by its text (a call of a kept function too)
        sql = OracleEmulatorProcedures.translate(conn, OracleEmulatorLabels.mark(outer(with(sql)), labels), sid);
        sql = OracleEmulatorDataPump.translate(conn, sql); // directories, DBMS_ASSERT, DBMS_SCHEDULER.GENERATE_JOB_NAME
        java.util.regex.Matcher sessions = V_SESSION.matcher(sql);
        if (sessions.find()) {
            OracleEmulatorDictionary.create(conn);
            sql = sessions.replaceAll("(SELECT * FROM TABLE(DICTIONARY.SESSIONS(" + sid + ")) s) v_session");
        }
        OracleEmulatorSxml.create(conn, sql);
        return OracleEmulatorLabels.name(OracleEmulatorOAuth.translate(conn, OracleEmulatorFunctions.translate(conn, OracleEmulatorListagg.translate(conn,
                OracleEmulatorConcat.translate(conn, dictionary.translate(conn, ROW_NUMBER.matcher(OracleEmulatorDictionary.rownum(names(derived(nulls(SUBSTITUTIONS.apply(
                divisions(rows(rowid(OracleEmulatorSpatial.translate(conn, triggered(sequences(synonyms(tableFunctions(collections(sql))))))))))))))).replaceAll("ROW_NUMBER() OVER ()")))))), labels);
    }

    /**
     * A ROWID (a table's or alias's too) of a row of a table that the statement reads (by its alias or name, or the one table of
     * its query, a subquery's too): the text of its primary key's values, or where it has none of its columns' that have a text
     * (JavaDB has no row addresses), so that a condition on it finds the row that a select list's named; of another row source (a
     * derived table) in a select list, the row's number as it is read, as text. An ORA_ROWSCN of such a row (JavaDB keeps no change
     * numbers): DICTIONARY.ROW_SCN of its table, key and values, a number that grows each time the row is seen changed; another
     * (a derived table's column) as written. In a select list named ROWID and ORA_ROWSCN.
     */
    private static final java.util.regex.Pattern ROWID = java.util.regex.Pattern.compile(
            "(?isU)'[^']*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/|(?<![\\w$#.])(?:([\\w$#]+)\\s*\\.\\s*)?(rowid|ora_rowscn)\\b(?![\\w$#.(])(\\s*(?:,|from\\b))?");

    private String rowid(String sql) throws SQLException {
        java.util.regex.Matcher m = ROWID.matcher(sql);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            boolean item = m.group(2) != null && "select".equalsIgnoreCase(clause(sql, m.start()));
            boolean rowid = m.group(2) != null && m.group(2).equalsIgnoreCase("rowid");
            String[] row = m.group(2) == null ? null : row(m.group(1) != null ? sql : level(sql, m.start()), m.group(1));
            String value = row != null ? (rowid ? "(" + row[0] + ")" : OracleEmulatorDictionary.rowScn(conn, row))
                    : item && rowid ? "TRIM(CAST(ROW_NUMBER() OVER () AS CHAR(20)))" : null;
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(value == null ? m.group()
                    : value + (!item || m.group(3) == null ? "" : " " + m.group(2).toUpperCase(java.util.Locale.ROOT) + m.group(3))));
        }
        return m.appendTail(out).toString();
    }

    /** TABLE(SYS.ODCIVARCHAR2LIST(...)): a list of texts read as a table (as the RDF dialogs list their commands and data types). */
    private static final java.util.regex.Pattern COLLECTION = java.util.regex.Pattern.compile(
            "(?i)(?<![\\w$#.\"])table\\s*\\(\\s*(?:sys\\s*\\.\\s*)?odcivarchar2list\\s*(\\()");

    /** Each such list as JavaDB's rows of its texts (VALUES, each a VARCHAR: JavaDB pads a CHAR to the longest), one column COLUMN_VALUE. */
    static String collections(String sql) {
        java.util.regex.Matcher m = COLLECTION.matcher(sql);
        while (m.find()) {
            int close = OracleEmulatorListagg.close(sql, m.start(1));
            int end = sql.indexOf(')', close + 1);
            if (close >= sql.length() || end < 0 || !sql.substring(close + 1, end).isBlank()) {
                continue;
            }
            StringBuilder rows = new StringBuilder();
            for (String item : OracleEmulatorListagg.split(sql.substring(m.start(1) + 1, close))) {
                rows.append(rows.length() == 0 ? "" : ", ").append("CAST(").append(item).append(" AS VARCHAR(4000))");
            }
            sql = sql.substring(0, m.start()) + "(SELECT COLUMN_VALUE FROM (VALUES " + rows + ") COLLECTION___ (COLUMN_VALUE))" + sql.substring(end + 1);
            m = COLLECTION.matcher(sql);
        }
        return sql;
    }

    /** FROM/JOIN/, TABLE(f(...)) with no alias: Oracle names none, JavaDB needs one for a table function (as SPARQL's SEM_MATCH is called). */
    private static final java.util.regex.Pattern TABLE_FUNCTION = java.util.regex.Pattern.compile(
            "(?is)'[^']*'|\"[^\"]*\"|(?:(?<![\\w$#.\"])(?:from|join)|,)\\s*table\\s*(\\()(?=\\s*[\\w$#.\"]+\\s*\\()");
    private static final java.util.regex.Pattern NO_ALIAS = java.util.regex.Pattern.compile(
            "(?is)\\s*(?:$|[),;]|(?:where|join|inner|left|right|full|cross|on|order|group|union|minus|intersect|connect|start|fetch)\\b)");

    static String tableFunctions(String sql) {
        java.util.regex.Matcher m = TABLE_FUNCTION.matcher(sql);
        for (int from = 0; m.find(from); ) {
            int close = m.group(1) == null ? -1 : OracleEmulatorListagg.close(sql, m.start(1));
            from = m.end();
            if (close >= 0 && close < sql.length() && NO_ALIAS.matcher(sql).region(close + 1, sql.length()).lookingAt()) {
                sql = sql.substring(0, close + 1) + " TABLE___" + sql.substring(close + 1);
                m = TABLE_FUNCTION.matcher(sql);
            }
        }
        return sql;
    }

    /** A query's first word. */
    private static final java.util.regex.Pattern QUERY = java.util.regex.Pattern.compile("(?i)\\s*(?:select|with)\\b");

    /** The text of the query that the place is in (the parenthesis of a subquery, or the statement), each parenthesis within it left empty. */
    private static String level(String sql, int at) {
        int depth = 0, start = -1;
        for (int j = at - 1; j >= 0 && start < 0; j--) {
            depth += sql.charAt(j) == ')' ? 1 : sql.charAt(j) == '(' ? -1 : 0;
            start = depth < 0 && QUERY.matcher(sql).region(j + 1, sql.length()).lookingAt() ? j : -1;
            depth = Math.max(depth, 0); // a call's parenthesis: its query's
        }
        String text = start < 0 ? sql : sql.substring(start + 1, Math.min(OracleEmulatorListagg.close(sql, start), sql.length()));
        StringBuilder out = new StringBuilder();
        for (int i = 0, end; i < text.length(); i = end) {
            end = OracleEmulatorConcat.next(text, i);
            out.append(text.charAt(i) == '(' ? "()" : text.substring(i, end));
        }
        return out.toString();
    }

    /**
     * Of a row in the table of the alias or name (null: the one table the statement reads): the text of its key and of its values
     * (their columns joined by commas), and the table's schema and name; or null.
     */
    private String[] row(String sql, String qualifier) throws SQLException {
        String[] row = null;
        for (java.util.Map.Entry<String, String> table : OracleEmulatorConcat.tables(sql).entrySet()) {
            String[] columns = qualifier == null || table.getKey().equalsIgnoreCase(qualifier) ? key(table.getValue(), qualifier == null ? "" : qualifier + ".") : null;
            if (columns != null) {
                if (row != null && !row[0].equals(columns[0])) {
                    return null; // two tables
                }
                row = columns;
            }
        }
        return row;
    }

    /**
     * The text of the table's key columns (its primary key's, else those that have a text) and of all those that have a text, each
     * column's named after the prefix and joined by commas, and the table's schema and name; null where it is no table.
     */
    private String[] key(String name, String prefix) throws SQLException {
        String[] parts = name.split("\\.");
        String schema = parts.length > 1 ? OracleEmulatorDictionary.identifier(parts[0]) : conn.getSchema();
        String table = OracleEmulatorDictionary.identifier(parts[parts.length - 1]);
        java.util.Set<String> primary = new java.util.HashSet<String>();
        try (java.sql.ResultSet rs = conn.getMetaData().getPrimaryKeys(null, schema, table)) {
            while (rs.next()) {
                if (rs.getString("TABLE_SCHEM").equals(schema)) { // JavaDB's schema is a LIKE pattern
                    primary.add(rs.getString("COLUMN_NAME"));
                }
            }
        }
        StringBuilder key = new StringBuilder(), values = new StringBuilder();
        try (java.sql.ResultSet rs = conn.getMetaData().getColumns(null, schema, table, null)) {
            while (rs.next()) {
                if (!OracleEmulatorDictionary.named(rs, schema, table, null)) {
                    continue;
                }
                int type = rs.getInt("DATA_TYPE");
                String column = prefix + "\"" + rs.getString("COLUMN_NAME") + "\"";
                String text = type == java.sql.Types.CHAR || type == java.sql.Types.VARCHAR ? column
                        : java.util.Set.of(java.sql.Types.SMALLINT, java.sql.Types.INTEGER, java.sql.Types.BIGINT, java.sql.Types.DECIMAL,
                                java.sql.Types.NUMERIC, java.sql.Types.REAL, java.sql.Types.DOUBLE, java.sql.Types.DATE, java.sql.Types.TIME,
                                java.sql.Types.TIMESTAMP).contains(type) ? "RTRIM(CHAR(" + column + "))" : null;
                if (text != null && (primary.isEmpty() || primary.contains(rs.getString("COLUMN_NAME")))) {
                    key.append(key.length() == 0 ? "" : " || ',' || ").append(text);
                }
                if (text != null) {
                    values.append(values.length() == 0 ? "" : " || ',' || ").append(text);
                }
            }
        }
        return key.length() == 0 ? null : new String[] { key.toString(), values.toString(), schema + "." + table };
    }

    /** A list of values (no call in it) [NOT] IN a query: (a, b) NOT IN (SELECT ...). */
    private static final java.util.regex.Pattern ROW_IN = java.util.regex.Pattern.compile("(?i)(?:(?<![\\w$#\"])|(?<=\\b(?:and|or|not|where|on|when|having)))\\(([^()']+,[^()']+)\\)\\s*(not\\s+)?in\\s*(\\()\\s*(?:select|with)\\b");

    /**
     * Each list of values [NOT] IN a query, which JavaDB has not, as [NOT] EXISTS a row of the query (its columns named ROW___.Cn)
     * equal to it, column by column.
     */
    static String rows(String sql) {
        for (java.util.regex.Matcher m = ROW_IN.matcher(sql); m.find(); m = ROW_IN.matcher(sql)) {
            java.util.List<String> values = OracleEmulatorListagg.split(m.group(1));
            int close = OracleEmulatorListagg.close(sql, m.start(3));
            StringBuilder names = new StringBuilder(), equal = new StringBuilder();
            for (int i = 1; i <= values.size(); i++) {
                names.append(i > 1 ? ", " : "").append('C').append(i);
                equal.append(i > 1 ? " AND " : "").append("ROW___.C").append(i).append(" = ").append(values.get(i - 1).trim());
            }
            sql = sql.substring(0, m.start()) + (m.group(2) == null ? " " : " NOT ") + "EXISTS (SELECT 1 FROM " + sql.substring(m.start(3), Math.min(close + 1, sql.length()))
                    + " ROW___ (" + names + ") WHERE " + equal + ")" + sql.substring(Math.min(close + 1, sql.length()));
        }
        return sql;
    }

    /** A literal, quoted name or comment (kept), or a division's operator. */
    private static final java.util.regex.Pattern DIVISION = java.util.regex.Pattern.compile("(?s)'[^']*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/|(/)");

    /**
     * Each division's dividend as a decimal (a * 1.0 / b: * and / bind alike, left to right), so whole numbers are divided
     * as the maker's database divides them (10/100 is 0.1; JavaDB's integers gave 0).
     */
    static String divisions(String sql) {
        return DIVISION.matcher(sql).replaceAll(m -> m.group(1) == null ? java.util.regex.Matcher.quoteReplacement(m.group()) : " * 1.0 /");
    }

    /** A ROWNUM that no FETCH FIRST took (as a query orders by it): the row's number as it is read. */
    private static final java.util.regex.Pattern ROW_NUMBER = java.util.regex.Pattern.compile("(?i)(?<![\\w$#.'\"])rownum\\b");

    /** A literal, quoted name or comment (kept), or the parenthesis that opens a derived table (FROM|JOIN|, (SELECT ...), comments before its SELECT too). */
    private static final java.util.regex.Pattern DERIVED = java.util.regex.Pattern.compile(
            "(?is)'[^']*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/|(\\b(?:from|join)|,)\\s*(\\()(?:\\s|--[^\\n]*|/\\*.*?\\*/)*select\\b");

    /** What follows a derived table that has no name: the statement's end, or a word that goes on with the statement. */
    private static final java.util.regex.Pattern UNNAMED = java.util.regex.Pattern.compile("(?i)\\s*(?:$|[),;]|(?:where|group|order|union|"
            + "intersect|minus|except|having|connect|start|fetch|offset|for|join|inner|left|right|full|cross|natural|on|using)\\b)");

    /** Each derived table without a name (JavaDB refuses it, the maker's database takes it) named DERIVED___n. */
    static String derived(String sql) {
        java.util.TreeSet<Integer> ends = new java.util.TreeSet<Integer>();
        java.util.regex.Matcher m = DERIVED.matcher(sql);
        while (m.find()) {
            if (",".equals(m.group(1)) && !fromList(sql, m.start(1))) {
                continue; // a subquery among a select list's columns or a call's arguments
            }
            int close = m.start(2) < 0 ? sql.length() : OracleEmulatorListagg.close(sql, m.start(2));
            if (close < sql.length() && UNNAMED.matcher(sql).region(close + 1, sql.length()).lookingAt()) {
                ends.add(close + 1);
            }
        }
        StringBuilder out = new StringBuilder(sql);
        int n = ends.size();
        for (int end : ends.descendingSet()) { // from the last, so the places before stay
            out.insert(end, " DERIVED___" + n--);
        }
        return out.toString();
    }

    /** A literal, quoted name or comment (kept), or a NULL item after a comma. */
    private static final java.util.regex.Pattern NULL_ITEM = java.util.regex.Pattern.compile(
            "(?is)'[^']*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/|,\\s*(null)\\b");

    /** Each NULL item of a select list after a comma (JavaDB refuses it) of a type, as the first item's (select null). */
    static String nulls(String sql) {
        StringBuilder out = new StringBuilder(sql);
        java.util.regex.Matcher m = NULL_ITEM.matcher(sql);
        for (int shift = 0; m.find();) {
            if (m.group(1) != null && "select".equalsIgnoreCase(clause(sql, m.start()))) {
                out.replace(m.start(1) + shift, m.end(1) + shift, "CAST(NULL AS CHAR(1))");
                shift += "CAST(NULL AS CHAR(1))".length() - 4;
            }
        }
        return out.toString();
    }

    /** Whether the comma at the place separates a FROM clause's tables: the clause's last word before it, at its depth, is FROM. */
    private static boolean fromList(String sql, int comma) {
        return "from".equalsIgnoreCase(clause(sql, comma));
    }

    /** The clause's last word before the place, at its depth (null where a parenthesis opens first). */
    private static String clause(String sql, int comma) {
        int depth = 0;
        for (int j = comma - 1; j >= 0; j--) {
            char c = sql.charAt(j);
            if (c == ')' || c == '(') {
                depth += c == ')' ? 1 : -1;
                if (depth < 0) {
                    return null;
                }
            } else if (depth == 0 && Character.isLetter(c) && (j == 0 || !word(sql.charAt(j - 1)))) {
                java.util.regex.Matcher w = CLAUSE.matcher(sql).region(j, comma);
                if (w.lookingAt()) {
                    return w.group();
                }
            }
        }
        return null;
    }

    /** A word that begins a clause of a statement. */
    private static final java.util.regex.Pattern CLAUSE = java.util.regex.Pattern.compile("(?i)(?:from|select|where|by|having|on|set|values|into)\\b");

    /** A query's tables and its conditions, where no table is joined and no condition holds parentheses, but the outer join's (+). */
    private static final java.util.regex.Pattern FROM_WHERE = java.util.regex.Pattern.compile(
            "(?is)(\\s*select\\s.*?\\sfrom\\s+)([^()]*?)(\\s+where\\s+)((?:[^()']|'[^']*'|\\(\\+\\))*?)(\\s+(?:order|group)\\s+by\\s.*)?");

    /** A condition of the maker's outer join: the column marked (+) (its table outer joined) equal to another table's column or a literal. */
    private static final java.util.regex.Pattern OUTER = java.util.regex.Pattern.compile(
            "(?i)([\\w$#]+)\\.(?:[\\w$#]+|\"[^\"]*\")\\s*\\(\\+\\)\\s*=\\s*(?:[\\w$#]+\\.(?:[\\w$#]+|\"[^\"]*\")|[\\d.]+|'[^']*')"
            + "|[\\w$#]+\\.(?:[\\w$#]+|\"[^\"]*\")\\s*=\\s*([\\w$#]+)\\.(?:[\\w$#]+|\"[^\"]*\")\\s*\\(\\+\\)");

    /**
     * A query that joins with the maker's outer join (FROM a, b WHERE b.x(+) = a.y AND ...), which JavaDB refuses: the
     * tables without (+) joined first, each table whose columns are marked (+) then LEFT OUTER JOIN on its conditions,
     * which leave the WHERE clause; a parenthesized part (a derived table, a call, a condition) taken whole. Other forms (OR,
     * a FROM clause that joins) are left as they are.
     */
    static String outer(String sql) {
        java.util.List<String> groups = new java.util.ArrayList<String>();
        String text = sql.contains("(+)") ? parenthesized(sql, groups) : sql;
        java.util.regex.Matcher m = FROM_WHERE.matcher(text);
        if (!text.contains("(+)") || !m.matches() || java.util.regex.Pattern.compile("(?i)\\b(?:join|or)\\b").matcher(m.group(2) + " " + m.group(4)).find()) {
            return sql;
        }
        java.util.Map<String, String> on = new java.util.LinkedHashMap<String, String>(); // a table outer joined, by its alias: its conditions
        java.util.List<String> where = new java.util.ArrayList<String>();
        for (String condition : m.group(4).split("(?i)\\s+and\\s+")) {
            java.util.regex.Matcher c = OUTER.matcher(condition.trim());
            if (c.matches()) {
                on.merge((c.group(1) != null ? c.group(1) : c.group(2)).toUpperCase(java.util.Locale.ROOT), condition.replace("(+)", "").trim(),
                        (a, b) -> a + " AND " + b);
            } else {
                where.add(condition.trim());
            }
        }
        StringBuilder inner = new StringBuilder();
        StringBuilder outer = new StringBuilder();
        for (String table : m.group(2).split(",")) {
            String[] words = table.trim().split("\\s+");
            String conditions = on.remove(words[words.length - 1].toUpperCase(java.util.Locale.ROOT));
            if (conditions == null) {
                inner.append(inner.length() == 0 ? "" : " CROSS JOIN ").append(table.trim());
            } else {
                outer.append(" LEFT OUTER JOIN ").append(table.trim()).append(" ON ").append(conditions);
            }
        }
        if (inner.length() == 0 || !on.isEmpty()) {
            return sql;
        }
        java.util.regex.Matcher g = java.util.regex.Pattern.compile("\uE000(\\d+)\uE001").matcher(m.group(1) + inner + outer
                + (where.isEmpty() ? "" : m.group(3) + String.join(" AND ", where)) + (m.group(5) == null ? "" : m.group(5)));
        StringBuilder out = new StringBuilder();
        while (g.find()) {
            g.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(groups.get(Integer.parseInt(g.group(1)))));
        }
        return g.appendTail(out).toString();
    }

    /** The statement with each outermost parenthesized part but (+) (outside quotes) as a mark of its place in groups, and a space. */
    private static String parenthesized(String sql, java.util.List<String> groups) {
        StringBuilder out = new StringBuilder();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            quoted ^= c == '\'';
            if (!quoted && c == '(' && (depth > 0 || !sql.startsWith("(+)", i)) && depth++ == 0) {
                start = i;
            }
            if (depth == 0) {
                out.append(c);
            } else if (!quoted && c == ')' && --depth == 0) {
                out.append('\uE000').append(groups.size()).append("\uE001 ");
                groups.add(sql.substring(start, i + 1));
            }
        }
        return depth == 0 ? out.toString() : sql;
    }

    /** The first named query of a statement (WITH name [(columns)] AS (), or the next one (, name [(columns)] AS (). */
    private static final java.util.regex.Pattern WITH = java.util.regex.Pattern.compile("(?isU)\\s*with\\s+(\\w+)\\s*(\\([^()]*\\))?\\s*as\\s*\\(");
    private static final java.util.regex.Pattern NEXT_WITH = java.util.regex.Pattern.compile("(?isU)\\s*,\\s*(\\w+)\\s*(\\([^()]*\\))?\\s*as\\s*\\(");

    /** A word after a table that goes on with the statement (else the word is the table's alias). */
    private static final java.util.regex.Pattern GOES_ON = java.util.regex.Pattern.compile("(?i)(?:where|group|order|union|intersect|minus|"
            + "except|having|connect|start|fetch|offset|for|join|inner|left|right|full|cross|natural|on|using)\\b");

    /**
     * A statement that begins with named queries (WITH a AS (SELECT ...) SELECT ... FROM a), which
     * JavaDB refuses: each name that the statement reads as a table (after FROM, JOIN or a comma) put
     * in its place as a derived table, named as the name (or the alias after it) with the named
     * query's columns; a named query read by a later one is put in place in it too.
     */
    static String with(String sql) {
        java.util.regex.Matcher m = WITH.matcher(sql);
        java.util.Map<String, String[]> queries = new java.util.LinkedHashMap<String, String[]>();
        int end = 0;
        while (end < sql.length() && m.region(end, sql.length()).lookingAt()) {
            int close = OracleEmulatorListagg.close(sql, m.end() - 1);
            queries.put(m.group(1).toUpperCase(java.util.Locale.ROOT), new String[] {
                    with(sql.substring(m.end() - 1, Math.min(close + 1, sql.length())), queries), m.group(2) == null ? "" : m.group(2) });
            end = close + 1;
            m = NEXT_WITH.matcher(sql);
        }
        return queries.isEmpty() ? sql : with(sql.substring(end), queries);
    }

    private static String with(String sql, java.util.Map<String, String[]> queries) {
        if (queries.isEmpty()) {
            return sql;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)'[^']*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/|(\\b(?:from|join)\\s+|,\\s*)("
                + String.join("|", queries.keySet()) + ")\\b(?!\\s*[.(])(\\s+(?:as\\s+)?(\\w+))?").matcher(sql);
        StringBuilder out = new StringBuilder();
        int at = 0;
        for (int from = 0; m.find(from); from = m.group(2) == null ? m.end() : at) {
            if (m.group(2) == null) {
                continue;
            }
            String[] query = queries.get(m.group(2).toUpperCase(java.util.Locale.ROOT));
            boolean alias = m.group(4) != null && !GOES_ON.matcher(m.group(4)).matches();
            out.append(sql, at, m.start()).append(m.group(1)).append(query[0]).append(' ').append(alias ? m.group(4) : m.group(2)).append(query[1]);
            at = alias ? m.end() : m.end(2);
        }
        return out.append(sql, at, sql.length()).toString();
    }

    /**
     * Each unquoted name holding a $ or # (DBTOOLS$MCP_LOG), which JavaDB's words refuse, and the
     * name XML, a word JavaDB reserves, as the quoted upper-case name the maker's database reads it
     * as; literals, quoted names, comments and binds (:NAME) kept.
     */
    static String names(String sql) {
        StringBuilder out = new StringBuilder(sql.length());
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            int end = i + 1;
            if (c == '\'' || c == '"') {
                end = sql.indexOf(c, i + 1) < 0 ? n : sql.indexOf(c, i + 1) + 1;
            } else if (sql.startsWith("--", i) || sql.startsWith("/*", i)) {
                int close = sql.indexOf(c == '-' ? "\n" : "*/", i + 2);
                end = close < 0 ? n : close + (c == '-' ? 1 : 2);
            } else if (Character.isLetter(c) && (i == 0 || !word(sql.charAt(i - 1)))) {
                while (end < n && word(sql.charAt(end))) {
                    end++;
                }
                String name = sql.substring(i, end);
                if ((name.indexOf('$') >= 0 || name.indexOf('#') >= 0 || name.equalsIgnoreCase("XML")) && (i == 0 || sql.charAt(i - 1) != ':')) {
                    out.append('"').append(name.toUpperCase(java.util.Locale.ROOT)).append('"');
                    i = end - 1;
                    continue;
                }
            }
            out.append(sql, i, end);
            i = end - 1;
        }
        return out.toString();
    }

    private static boolean word(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    /** The emulator's data dictionary, with this session's DBMS_METADATA settings. */
    final OracleEmulatorDictionary dictionary = new OracleEmulatorDictionary();

    private OracleEmulatorConnection(Connection conn) {
        this.conn = conn;
        this.sid = System.identityHashCode(conn);
    }

    /** The emulator's translation of the statements of a session's own connection (a routine's, on which a function runs), the session's number. */
    static OracleEmulatorBlock.Translation translation(Connection conn, int sid) {
        OracleEmulatorConnection session = new OracleEmulatorConnection(conn);
        session.sid = sid;
        return session::translate;
    }

    /** The open session of the number (SYS_CONTEXT's SID), or null. */
    static OracleEmulatorConnection session(int sid) {
        synchronized (SESSIONS) {
            return SESSIONS.stream().filter(s -> System.identityHashCode(s.conn) == sid).findFirst().orElse(null);
        }
    }

    private final Connection conn;
    /** The session's number, which a function called in a statement is handed (a routine's connection is its session's). */
    private int sid;

    
    static Connection connection(final Connection conn, Properties info) throws SQLException {
        OracleEmulatorConnection session = new OracleEmulatorConnection(conn);
        for (String name : info == null ? java.util.Set.<String>of() : info.stringPropertyNames()) { // its v$session.* only
            if (name.startsWith("v$session.")) {
                session.info.setProperty(name, info.getProperty(name));
            }
        }
        session.user = conn.getMetaData().getUserName();
        // a user made by CREATE USER (a schema of its own) works in its schema, its objects its own; any other in JavaDB's
        String name = info == null ? null : info.getProperty("user");
        if (name != null && ownSchema(conn, name)) {
            conn.setSchema(name.trim().toUpperCase(java.util.Locale.ROOT));
        }
        SESSIONS.add(session);
        //Proxies are classes that implement a list of interfaces dynamically at runtime.
        //for the object to be instance of OracleConnection, it has to implement OracleConnection interface
        return (Connection)Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] {
        		Connection.class, OracleConnection.class}, session);
    }

    /** Whether the name is a user made by CREATE USER (a schema of its own). */
    static boolean ownSchema(Connection conn, String name) throws SQLException {
        if (name.trim().isEmpty()) {
            return false;
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT SCHEMANAME FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = ? AND AUTHORIZATIONID = SCHEMANAME")) {
            ps.setString(1, name.trim().toUpperCase(java.util.Locale.ROOT));
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * The sessions open on the emulator (V$SESSION's rows), held weakly: a connection its program no longer holds is
     * JavaDB's to close (its work rolled back, its locks freed), as it was before.
     */
    private static final java.util.Set<OracleEmulatorConnection> SESSIONS = java.util.Collections.synchronizedSet(
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<OracleEmulatorConnection, Boolean>()));

    /** The sessions logged on so far (a session's SERIAL# the number of its logon). */
    private static final java.util.concurrent.atomic.AtomicInteger LOGONS = new java.util.concurrent.atomic.AtomicInteger();

    /** The connection's properties (the maker's v$session.program, .osuser, .machine), its user, logon and its number. */
    private final Properties info = new Properties();
    private String user;
    private final java.sql.Timestamp logon = new java.sql.Timestamp(System.currentTimeMillis());
    private final int serial = LOGONS.incrementAndGet();

    /**
     * Each open session's facts, as V$SESSION has them: its number (SYS_CONTEXT's SID), the number of its logon, its
     * user, ACTIVE for the asking session (else INACTIVE), its OS user and machine (the JVM's, or the connection's
     * v$session.osuser and .machine), its program (v$session.program), the module, action and client info its blocks set,
     * its logon time.
     */
    static java.util.List<Object[]> sessions(int asking) throws SQLException {
        java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
        String host;
        try {
            host = java.net.InetAddress.getLocalHost().getHostName();
        } catch (java.io.IOException e) {
            host = null;
        }
        synchronized (SESSIONS) {
            SESSIONS.removeIf(s -> isClosed(s.conn));
            java.util.List<OracleEmulatorConnection> open = new java.util.ArrayList<OracleEmulatorConnection>(SESSIONS);
            open.sort(java.util.Comparator.comparingInt(s -> s.serial)); // in the order they logged on
            for (OracleEmulatorConnection s : open) {
                int sid = System.identityHashCode(s.conn);
                rows.add(new Object[] { sid, s.serial, s.user, sid == asking ? "ACTIVE" : "INACTIVE",
                        s.info.getProperty("v$session.osuser", System.getProperty("user.name")), s.info.getProperty("v$session.machine", host),
                        s.info.getProperty("v$session.program"), s.owa.application.get("module"), s.owa.application.get("action"),
                        s.owa.application.get("client_info"), s.logon });
            }
        }
        return rows;
    }

    private static boolean isClosed(Connection conn) {
        try {
            return conn.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    private String proxyUser = null;

    /** The web toolkit's session state (CGI environment, page buffer) of the blocks run here. */
    final OracleEmulatorBlock.Owa owa = new OracleEmulatorBlock.Owa();

    /** The value the session took last of each sequence (CURRVAL), by its schema and name. */
    final java.util.Map<String, Long> sequences = new java.util.concurrent.ConcurrentHashMap<String, Long>();
    
    private final static Method IS_PROXY_SESSION = Reflections.method(OracleConnection.class, "isProxySession",
            new Class[] {});
    private final static Method CLOSE = Reflections.method(OracleConnection.class, "close", new Class[] { Integer.TYPE });
    private final static Method OPEN_PROXY_SESSION = Reflections.method(OracleConnection.class, "openProxySession",
            new Class[] { Integer.TYPE, Properties.class });
    private final static Method PREPARE_CALL = Reflections.method(Connection.class, "prepareCall",
            new Class[] { String.class });
    private final static Method CREATE_STATEMENT = Reflections.method(Connection.class, "createStatement",
            new Class[] {});
    private final static Method PREPARE_STATEMENT = Reflections.method(Connection.class, "prepareStatement",
            new Class[] { String.class });
    private final static Method PREPARE_SCROLLING = Reflections.method(Connection.class, "prepareStatement",
            new Class[] { String.class, Integer.TYPE, Integer.TYPE });

    /**
     * If these are applied in the listed order, "select * from dual" becomes "select 'X' "DUMMY"
     * from sysibm.sysdummy1". The "dual" patterns match it as a whole word only.
     */
    private final static Substitutions SUBSTITUTIONS = new Substitutions(new Substitution[] {
    		//Oracle current schema
            new Substitution("sys_context\\('USERENV','CURRENT_USER'\\)", "CURRENT SCHEMA"),
            new Substitution("(?i)sys_context\\(\\s*'USERENV'\\s*,\\s*'CURRENT_USER'\\s*\\)", "CURRENT SCHEMA"),
            new Substitution("select \\* from dual", "select 'X' \"DUMMY\" from dual"),
            //the version view: one row, the database's banner
            new Substitution("(?i)\\bv\\$version\\b", "(select cast('Emulator on Apache Derby ' || "
                    + "SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY('DataDictionaryVersion') as varchar(80)) banner from dual) v_version"),
            //the database's global name (its name: no domain), and its tablespaces (one container, the database itself: 0)
            new Substitution("(?i)(?<=\\bfrom\\s{1,20})(?:sys\\s*\\.\\s*)?global_name\\b(?!\\s*\\.)", "(select cast('"
                    + OracleEmulator.name().toUpperCase(java.util.Locale.ROOT) + "' as varchar(128)) global_name from dual)"),
            new Substitution("(?i)(?<![\\w$#.\"])v\\$tablespace\\b", "(select tablespace_name name, 0 con_id from dba_tablespaces)"),
            //the session's schema: JavaDB's current schema
            new Substitution("(?i)^\\s*alter\\s+session\\s+set\\s+current_schema\\s*=\\s*", "SET SCHEMA "),
            //a column or table renamed: JavaDB's RENAME COLUMN table.column TO name, RENAME TABLE table TO name
            new Substitution("(?iU)^\\s*alter\\s+table\\s+((?:[\\w$#]+|\"(?:[^\"]|\"\")*\")(?:\\s*\\.\\s*(?:[\\w$#]+|\"(?:[^\"]|\"\")*\"))?)\\s+rename\\s+column\\s+", "RENAME COLUMN $1."),
            new Substitution("(?i)^\\s*rename\\s+(?!(?:table|column|index)\\s)", "RENAME TABLE "),
            //the parameters: the session's NLS settings and the database's name (all of type 2, text)
            //a trigger's unit as PL/SQL keeps it, ended by its ';' (as lb update runs a captured one): JavaDB's action is one statement
            new Substitution("(?is)^(\\s*create\\s+(?:or\\s+replace\\s+)?trigger\\s.*?);\\s*$", "$1"),
            new Substitution("(?i)\\bv\\$parameter\\b", "(select cast(lower(parameter) as varchar(80)) name, 2 type, cast(value as "
                    + "varchar(4000)) value, cast(value as varchar(4000)) display_value from nls_session_parameters union all "
                    + "select 'db_name' name, 2 type, '" + OracleEmulator.name() + "' value, '" + OracleEmulator.name() + "' display_value from dual) v_parameter"),
            //a substring from place 0, which the maker's database reads as from 1 (of a text holding literals: SHOW ERRORS' line||'/'||position)
            new Substitution("(?i)(\\bsubstr\\s*\\((?:[^,()']|'(?:[^']|'')*')*,)\\s*0\\s*(?=[,)])", "$1 1"),
            new Substitution("(?i)n?varchar2", "varchar"), // NVARCHAR2 too: JavaDB's text is Unicode
            //a migration's NCHAR(n), NCLOB (JavaDB's text is Unicode; it has no NATIONAL CHAR), XMLTYPE as its text, and an interval as its
            //text, as getINTERVALDS reads it (JavaDB has no interval type: a Teradata or SQL Server column's table was refused)
            new Substitution("(?i)(?<=\\s)n(char|clob)(?=\\s*[(,)]|\\s*$|\\s+(?:not|null|default)\\b)", "$1"),
            new Substitution("(?i)(?<=\\s)(?:sys\\s*\\.\\s*)?xmltype(?=\\s*[,)]|\\s*$|\\s+(?:not|null|default)\\b)", "clob"),
            new Substitution("(?i)(?<=\\s)interval\\s+day(?:\\s*\\(\\s*\\d+\\s*\\))?\\s+to\\s+second(?:\\s*\\(\\s*\\d+\\s*\\))?", "varchar(30)"),
            new Substitution("(?i)(?<=\\s)interval\\s+year(?:\\s*\\(\\s*\\d+\\s*\\))?\\s+to\\s+month", "varchar(20)"),
            //a default literal in parentheses, as SQL Server's captured defaults are written (DEFAULT ('none'), DEFAULT ((0))): JavaDB's takes it bare
            new Substitution("(?i)\\b(default\\s*)\\(\\s*\\(\\s*('(?:[^']|'')*'|[-+]?\\d[\\d.]*)\\s*\\)\\s*\\)", "$1$2"),
            new Substitution("(?i)\\b(default\\s*)\\(\\s*('(?:[^']|'')*'|[-+]?\\d[\\d.]*)\\s*\\)", "$1$2"),
            //a column's default changed (ALTER TABLE t MODIFY (c DEFAULT x)): JavaDB's ALTER COLUMN c DEFAULT x
            new Substitution("(?isU)^(\\s*alter\\s+table\\s+(?:[\\w$#]+|\"(?:[^\"]|\"\")*\")(?:\\s*\\.\\s*(?:[\\w$#]+|\"(?:[^\"]|\"\")*\"))?)\\s+modify\\s*\\(\\s*([\\w$#]+|\"(?:[^\"]|\"\")*\")\\s+(default\\s.*?)\\s*\\)\\s*;?\\s*$", "$1 ALTER COLUMN $2 $3"),
            //a constraint's state ENABLE, as the maker's database writes it (JavaDB's constraints are enabled), and a constraint named
            //PRIMARY (the MySQL primary key's name), a word JavaDB reserves; an index-organized table as a table with its key
            new Substitution("(?i)(?<=\\)|\\bnull|\\bcascade)\\s+enable\\b(?=\\s*[,)]|\\s*;?\\s*$)", ""),
            new Substitution("(?is)^(\\s*create\\s+table\\s.*\\))\\s*organization\\s+index\\s*;?\\s*$", "$1"),
            new Substitution("(?is)^(\\s*create\\s+table\\s.*\\))\\s*(?:no)?logging\\s*;?\\s*$", "$1"), // a table's redo logging (the R2RML editor's staging table): JavaDB has no such clause
            new Substitution("(?i)(\\bconstraint\\s+)primary(?=\\s+(?:primary|unique|check|foreign)\\b)", "$1\"PRIMARY\""),
            //Oracle's binary and long columns in JavaDB's: RAW(n) as VARCHAR(n) FOR BIT DATA, LONG RAW and LONG as LONG VARCHAR (FOR BIT DATA)
            new Substitution("(?i)(?<=\\s)long\\s+raw(?=\\s*[,)]|\\s+(?:not|default)\\b)", "long varchar for bit data"),
            new Substitution("(?i)(?<=\\s)raw\\s*(\\(\\s*\\d+\\s*\\))", "varchar$1 for bit data"),
            new Substitution("(?i)(?<=\\s)long(?=\\s*[,)]|\\s+(?:not|default)\\b)", "long varchar"),
            //a raw value of hex digits (HEXTORAW('0'), a migration's default of MySQL's bit(1) b'0'): JavaDB's X'00', an odd count led by a 0
            new Substitution("(?i)(?<![\\w$#.\"])hextoraw\\s*\\(\\s*'((?:[0-9a-f]{2})*)'\\s*\\)", "X'$1'"),
            new Substitution("(?i)(?<![\\w$#.\"])hextoraw\\s*\\(\\s*'([0-9a-f](?:[0-9a-f]{2})*)'\\s*\\)", "X'0$1'"),
            //an empty LOB (EMPTY_CLOB(), EMPTY_BLOB(), as an export's INSERT writes a LOB): JavaDB's LOB of nothing
            new Substitution("(?i)(?<![\\w$#.\"])empty_clob\\s*\\(\\s*\\)", "CAST('' AS CLOB)"),
            new Substitution("(?i)(?<![\\w$#.\"])empty_blob\\s*\\(\\s*\\)", "CAST(X'' AS BLOB)"),
            //Oracle's column forms in JavaDB's: an identity NUMBER as BIGINT, a time stamp's zone
            //dropped, the session's user and time stamp
            new Substitution("(?i)(?<=\\s)number(?:\\s*\\(\\s*\\d+\\s*(?:,\\s*0\\s*)?\\))?(?=\\s+generated\\s)", "bigint"),
            new Substitution("(?i)(\\bgenerated\\s+by\\s+default)\\s+on\\s+null(?=\\s+as\\s+identity\\b)", "$1"), // JavaDB numbers a row given no value, not one given NULL
            new Substitution("(?i)\\b(timestamp)\\s*\\(\\s*\\d\\s*\\)", "$1"), // a time stamp's fractional digits (TIMESTAMP(6)): JavaDB's holds nanoseconds
            new Substitution("(?i)(?<=\\s)float\\s*\\(\\s*(?:5[3-9]|[6-9]\\d|1[01]\\d|12[0-6])\\s*\\)", "double"), // FLOAT(53..126): JavaDB's FLOAT takes 52 binary digits at most
            new Substitution("(?i)\\btimestamp\\s+with\\s+(?:local\\s+)?time\\s+zone\\b", "timestamp"),
            new Substitution("(?i)\\bsystimestamp\\b", "CURRENT_TIMESTAMP"),
            new Substitution("(?i)(?<![\\w$#.\"])nvl\\s*\\(", "COALESCE("), // NVL(a, b): the first not null
            //NVL2(a, b, c): b where a is not null, else c (as the migration repository's converted models are read), plain arguments
            new Substitution("(?i)(?<![\\w$#.\"])nvl2\\s*\\(\\s*([^,()]+?)\\s*,\\s*([^,()]+?)\\s*,\\s*([^,()]+?)\\s*\\)", "(CASE WHEN $1 IS NOT NULL THEN $2 ELSE $3 END)"),
            new Substitution("(?i)(?<![\\w$#.\"])(avg\\s*\\(\\s*(?:distinct\\s+|all\\s+)?)", "$1 1.0 * "), // AVG of whole numbers: a decimal, as / gives
            //a column of no type, as a query that only asks whether there are rows selects (exists (select null ...))
            new Substitution("(?i)\\b(select\\s+)null\\b", "$1CAST(NULL AS CHAR(1))"),
            //a date column's default of the day, or of the time stamp (JavaDB's date holds no time)
            new Substitution("(?i)\\b(date\\s+default\\s+)(?:sysdate|current_timestamp)\\b", "$1CURRENT_DATE"), // SYSTIMESTAMP's too
            new Substitution("(?i)(?<![\\w$#.\"'])sysdate\\b", "CURRENT_DATE"), // the day, as a date column holds it
            //a date or time stamp literal (date '2020-01-31'): JavaDB's DATE('...') and TIMESTAMP('...')
            new Substitution("(?i)(?<![\\w$#.\"'])(date|timestamp)\\s*('\\d[^']*')", "$1($2)"),
            new Substitution("(?i)sys_context\\(\\s*'USERENV'\\s*,\\s*'SESSION_USER'\\s*\\)", "SESSION_USER"),
            //a column's length semantics (VARCHAR2(20 CHAR)) and a column declared NULL (as BRIDGE
            //writes the table): JavaDB has neither
            new Substitution("(?i)\\((\\d+)\\s*(?:byte|char)\\)", "($1)"),
            new Substitution("(?i)(?<=\\)|\\bdate|\\bclob|\\bblob|\\btimestamp|\\bnumber)\\s+null(?=\\s*[,)])", ""),
            //a column of type NUMBER (as LOAD NEW writes the table): JavaDB's decimal, or double without precision (also before its constraints, or last: alter table t add c number)
            new Substitution("(?i)(?<=\\s)number(\\s*\\(\\s*)(?:3[2-9]|[4-9]\\d)(?=\\s*[,)])", "decimal$131"), // JavaDB's at most 31 digits
            //a whole NUMBER(p[, 0]) of at most 20 digits (a MySQL BIGINT's migrated NUMBER(20, 0) too, whose values BIGINT holds) as BIGINT,
            //as its identity is: JavaDB takes a key only between columns of one type
            new Substitution("(?i)(?<=\\s)number\\s*\\(\\s*(?:1\\d|20|[1-9])\\s*(?:,\\s*0\\s*)?\\)(?=\\s*[,)]|\\s*$|\\s+(?:primary|not|null|default|references|unique|constraint|check)\\b)", "bigint"),
            new Substitution("(?i)(?<=\\s)number(?=\\s*\\()", "decimal"),
            new Substitution("(?i)(?<=\\s)number(?=\\s*[,)]|\\s*$|\\s+(?:primary|not|null|default|references|unique|constraint|check)\\b)", "double"),
            //an ascending sequence without START WITH or MINVALUE starts at 1, as the maker's database starts it (JavaDB at its type's least)
            new Substitution("(?is)^(\\s*create\\s+sequence\\s(?!.*\\b(?:start\\s+with|minvalue)\\b|.*\\bincrement\\s+by\\s*-).*?)\\s*;?\\s*$", "$1 MINVALUE 1"),
            //a PL/SQL function call as a call of a procedure whose first parameter is the function's result
            new Substitution("\\{\\s*call\\s+\\?\\s*:=\\s*([\\w.$]+)\\s*\\(\\s*\\)", "{call $1(?)"),
            new Substitution("\\{\\s*call\\s+\\?\\s*:=\\s*([\\w.$]+)\\s*\\(", "{call $1(?, "),
            // the pagination wrapper of a query: JavaDB numbers rows over () and names every
            // derived table
            new Substitution("row_number\\(\\) over \\(order by 1\\)", "row_number() over ()"),
            new Substitution("\n\\) \nwhere RN___ between", "\n) page_\nwhere RN___ between"),
            //JavaDB does not have a dual table. use sysibm.sysdummy1 (also for DUAL and SYS.DUAL, written in any case)
            new Substitution("(?i)\\b(?:sys\\s*\\.\\s*)?dual\\b", "sysibm.sysdummy1"),
            new Substitution("\\bdual\\b", "sysibm.sysdummy1")
            
    });

}
