/*
 * Acts as a JDBC driver that DriverManager holds for one URL prefix, and answers through dynamic
 * proxies of the Oracle connection, callable statement, result set, struct and array interfaces. A
 * connection hands out statement proxies, and each statement keeps its own parameter map, which
 * its set calls fill. Every execute, executeUpdate or executeQuery appends its SQL, with a copy of
 * those parameters, to executions. Queries take their rows from the rows function, which a test
 * replaces before it runs a tool. The recorded URLs, executions and commit count are shared by all
 * connections of one instance.
 */
package area.tools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.logging.Logger;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;

/**
 * A database for the spatial tools' tests, reached through a JDBC URL: it records each statement
 * the tools execute (SQL text and bound values) and answers queries with rows the test scripts.
 * Its connections and statements are of the Oracle JDBC types the tools cast to.
 */
final class FakeOracleDb implements Driver {

    /** One executed statement. */
    record Execution(String sql, TreeMap<Integer, Object> params) {
    }

    /**
     * The URL prefix this instance answers for; acceptsURL compares each URL against it.
     */
    private final String prefix;
    /**
     * Filled in execution order across all connections and statements of this instance.
     */
    final List<Execution> executions = new ArrayList<>();
    /**
     * Only URLs that matched the prefix, in the order connect received them.
     */
    final List<String> urls = new ArrayList<>();
    /**
     * Counts commit calls over all connections.
     */
    int commits;
    /**
     * Maps the SQL of each executeQuery to its rows; each Object[] is one row, with column 1 at
     * index 0. By default every query returns no rows.
     */
    Function<String, List<Object[]>> rows = sql -> List.of();

    private FakeOracleDb(String prefix) {
        this.prefix = prefix;
    }

    static FakeOracleDb register(String urlPrefix) throws SQLException {
        FakeOracleDb db = new FakeOracleDb(urlPrefix);
        DriverManager.registerDriver(db);
        return db;
    }

    void deregister() throws SQLException {
        DriverManager.deregisterDriver(this);
    }

    @Override
    public Connection connect(String url, Properties info) {
        // Returning null rather than throwing tells DriverManager that this driver does not take
        // the URL, so it tries the other registered drivers.
        if (!acceptsURL(url)) {
            return null;
        }
        urls.add(url);
        return (Connection) proxy(OracleConnection.class, (p, m, a) -> switch (m.getName()) {
            // prepareStatement and prepareCall keep their SQL for later execute calls made without
            // arguments. createStatement has no SQL, so the SQL comes from the execute call
            // itself.
            case "prepareStatement", "prepareCall" -> statement(p, (String) a[0]);
            case "createStatement" -> statement(p, null);
            // Counted so tests can tell how many commits a tool made.
            case "commit" -> { commits++; yield null; }
            // unwrap answers with this same connection proxy, so code that unwraps to the Oracle
            // connection type gets an object of that type; getMetaData answers null.
            case "unwrap", "getMetaData" -> m.getName().equals("unwrap") ? p : null;
            case "isWrapperFor" -> true;
            // A struct answers its type name and attributes from the createStruct arguments a[0]
            // and a[1], which the lambda captures from the call that created it.
            case "createStruct" -> proxy(Struct.class, (sp, sm, sa) -> switch (sm.getName()) {
                case "getSQLTypeName" -> a[0];
                case "getAttributes" -> a[1];
                default -> null;
            });
            // The array's getArray returns the element array passed to createArrayOf as a[1],
            // unchanged.
            case "createArrayOf" -> proxy(java.sql.Array.class,
                    (sp, sm, sa) -> sm.getName().equals("getArray") ? a[1] : null);
            default -> null;
        });
    }

    /**
     * params belongs to one statement, and nothing here clears it, so a value bound before one
     * execution is still there at the next unless it is rebound. Each recorded Execution gets its
     * own copy.
     */
    private Object statement(Object conn, String preparedSql) {
        TreeMap<Integer, Object> params = new TreeMap<>();
        return proxy(OracleCallableStatement.class, (p, m, a) -> {
            String name = m.getName();
            // Default interface methods run their own code through invokeDefault, rather than
            // being answered with null.
            if (m.isDefault()) {
                return InvocationHandler.invokeDefault(p, m, a);
            }
            // Any setX(index, value, ...) call binds a value. Streams are read into bytes at once,
            // up to the length given as the third argument; setNull stores null and ignores its
            // type argument. For example, setBinaryStream(9, in, 64) stores the first 64 bytes of
            // in under key 9.
            if (name.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
                Object v = a[1] instanceof InputStream in ? readAll(in, a.length > 2 ? ((Number) a[2]).intValue() : -1) : name.equals("setNull") ? null : a[1];
                params.put((Integer) a[0], v);
                return null;
            }
            // A String first argument, as in execute(sql) on a plain statement, takes precedence
            // over the prepared SQL.
            String sql = a != null && a.length > 0 && a[0] instanceof String s ? s : preparedSql;
            switch (name) {
                case "execute", "executeUpdate":
                    executions.add(new Execution(sql, new TreeMap<>(params)));
                    // execute reports that there is no result set, and executeUpdate reports one
                    // row changed.
                    return name.equals("execute") ? (Object) false : (Object) 1;
                case "executeQuery":
                    executions.add(new Execution(sql, new TreeMap<>(params)));
                    // rows is applied anew on every query, so a function with state, such as a
                    // counter or an iterator, gives each query fresh rows.
                    return resultSet(rows.apply(sql).iterator());
                case "getConnection":
                    return conn;
                case "getLong":
                    // getLong answers 0 whatever index it is given.
                    return 0L;
                default:
                    return null;
            }
        });
    }

    /** The stream's bytes, or its first length bytes when a length is bound with it. */
    private static byte[] readAll(InputStream in, int length) throws IOException {
        return length < 0 ? in.readAllBytes() : in.readNBytes(length);
    }

    /**
     * row is a one-slot holder because a lambda cannot assign a local variable. After the last
     * row, next stores null in it and returns false.
     */
    private Object resultSet(Iterator<Object[]> it) {
        Object[][] row = new Object[1][];
        return proxy(OracleResultSet.class, (p, m, a) -> switch (m.getName()) {
            case "next" -> {
                row[0] = it.hasNext() ? it.next() : null;
                yield row[0] != null;
            }
            // Getters index the current row by the 1-based column number, so getDouble(2) reads
            // row[0][1].
            case "getDouble" -> ((Number) row[0][(Integer) a[0] - 1]).doubleValue();
            case "getInt" -> ((Number) row[0][(Integer) a[0] - 1]).intValue();
            case "getLong" -> ((Number) row[0][(Integer) a[0] - 1]).longValue();
            // String.valueOf turns a null cell into the text "null".
            case "getString" -> String.valueOf(row[0][(Integer) a[0] - 1]);
            default -> null;
        });
    }

    /**
     * Each proxy uses this class's loader and implements just the one interface given.
     */
    private static Object proxy(Class<?> type, InvocationHandler h) {
        return Proxy.newProxyInstance(FakeOracleDb.class.getClassLoader(), new Class<?>[] {type}, h);
    }

    @Override
    public boolean acceptsURL(String url) {
        // A null URL, or one with another prefix, is declined.
        return url != null && url.startsWith(prefix);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getGlobal();
    }
}
