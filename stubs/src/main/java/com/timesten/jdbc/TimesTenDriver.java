/* Stand-in for the in-memory database's JDBC driver (the maker's, not to be had here): it takes the
   driver's URLs (jdbc:timesten:direct:..., jdbc:timesten:client:...) and hands each connection on to
   the program's own emulator database (jdbc:emulator). Its connections report the product name
   "TimesTen" (what the IDE tells the in-memory database's connections by) and its release 18.1 (the first of the releases the
   extension supports to have grid databases, which its TTGrid attribute makes) and the URL they were made with; all else is the emulator's.
   Of the database server it has:
   - its built-in procedures (called "[{]call ttXxx[(args)][}][;]"): ttConfiguration([name]), the
     database's attributes from the URL's attributes (name=value;...; TypeMode 0, the Oracle type mode,
     when not given), one or all; ttVersion, the five parts of that release;
     ttProcedures([name]) and ttProcedureCols([name]), the stand-in's own built-in procedures and their
     parameters and result columns (BUILT_INS); ttOptSetFlag(name, value) and ttOptGetFlag(name), the session's optimizer flags
     (PassThrough 3 sends the statements to the Oracle database of the cache: here that is the emulator too, so every level
     runs them there); ttAgingLRUConfig([low, high, cycle]), the database's thresholds of usage based aging (percent of its
     size; 80, 90 and a cycle of 1 until set; the server's aging itself is not run: JavaDB has none), given and kept;
     ttComputeTabSizes(table[, outOfLine]), a table's sizes from JavaDB's own (SYSCS_DIAG.SPACE_TABLE: its pages, its rows
     counted), kept for SYS.ALL_TAB_SIZES (also read unqualified) with the time; the rows free in its pages and its metadata
     JavaDB does not tell (NULL), its long values are in its own pages (out of line 0 where counted); ttOptStatsExport([table]),
     the calls that set the statistics ttOptUpdateStats kept (its rows; JavaDB keeps no column statistics), one a row, and
     ttOptSetTblStats(table, rows, invalidate), which sets them (a table named as given, else in upper case); a built-in's arguments may be bound (?); any other is handed on to the emulator, which refuses a procedure it has not; a call is taken from
     prepareCall, prepareStatement and a statement's execute alike, with or without its closing ';', and so is a query;
   - its connections' network timeout (kept, not enforced: the emulator has none);
   - its system tables, read from the emulator's (JavaDB's) catalog, with the columns the extension
     reads: SYS.TABLES and SYS.VIEWS (TBLID, TBLNAME, TBLOWNER; NAME, OWNER; their flags SYS25, SYS4,
     the aging SYS45, SYS47..SYS50 and DISTRIBUTIONMODE are 0: JavaDB has no materialized views, view
     logs, aging, cache groups or distribution), SYS.COLUMNS (ID, COLNUM, COLNAME; DISTPOS 0; COLOPTIONS
     a byte, 0x01 a primary key's column, 0x08 a unique key's, of the emulator's constraints;
     COLLEN and INLINELEN, its declared length and what it takes in its row, from its type; also read unqualified, as SYS.TABLES is),
     SYS.INDEXES (IXNAME, IXOWNER, TBLID: JavaDB's indexes, those of keys under the names it makes),
     SYS.SEQUENCES (NAME, OWNER, MINVAL, MAXVAL, LASTNUMBER the next value, INCREMENT, CYCLE a byte 0x01/0x00,
     CACHESIZE 0: the emulator keeps no cache size, BATCHSIZE 1, ISREPLICATED 0x00) and SYS.MONITOR (the sizes in KB of
     JavaDB's tables and indexes, SYSCS_DIAG.SPACE_TABLE: PERM_ALLOCATED_SIZE their pages,
     PERM_IN_USE_SIZE and PERM_IN_USE_HIGH_WATER their used pages (no history is kept), the TEMP_
     sizes 0: JavaDB keeps its in-memory database in one area) and SYS.USER_SYS_PRIVS (USERNAME,
     PRIVILEGE: JavaDB's database owner holds ADMIN; SYS.DBA_SYS_PRIVS the same with its ADMIN_OPTION YES), SYS.DBA_USERS (the
     emulator's users, each OPEN, of the DEFAULT profile, by password), SYS.DBA_PROFILES (also read unqualified: the profiles' password limits, which CREATE, ALTER and DROP PROFILE
     (JavaDB has none) keep in the emulator's DICTIONARY schema; DEFAULT's UNLIMITED until altered; the server's PROFILE$, PROFNAME$ and RESOURCE_MAP behind it, their numeric limits), SYS.SYSTEM_PRIVILEGE_MAP
     (the server's system privileges the extension names, by NAME), SYS.ALL_TABLES (also read unqualified: the emulator's, its own schemas' tables
     owned by SYS), SYS.PUBLIC_DEPENDENCY (also read unqualified: OBJECT_ID, REFERENCED_OBJECT_ID, the emulator's dependencies by
     their objects' numbers); SYS.CACHE_GROUP and TTREP.REPLICATIONS with the columns the
     extension reads, and no rows: JavaDB has no cache groups and no replication schemes; SYS.TBL_STATS (TBLID, NUMROWS,
     LASTSTATSUPDATE), a table the stand-in makes in the emulator's DICTIONARY schema, which its built-ins ttOptUpdateStats and
     ttOptEstimateStats fill: a table's rows counted (all of them: nothing is estimated) with the time;
   - its bitwise AND of a column and a number (col & 2048), which JavaDB has not, and its binary literals (0x00), JavaDB's X'00'
     (a byte cast as CHAR(1) compared with one is the byte);
   - its errors: the emulator's, without JavaDB's own exceptions chained as their causes. */
package com.timesten.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimesTenDriver implements Driver {
  static {
    try {
      DriverManager.registerDriver(new TimesTenDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** The URLs of this driver's kind of connection. */
  protected String prefix() {
    return "jdbc:timesten:";
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(prefix());
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Connection conn = DriverManager.getConnection("jdbc:emulator", info == null ? new Properties() : info);
    statistics(conn);
    Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    attributes.put("TypeMode", "0");
    Map<String, String> flags = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    int[] networkTimeout = new int[1];
    for (String a : url.substring(url.indexOf(':', prefix().length()) + 1).split(";")) {
      int eq = a.indexOf('=');
      if (eq > 0) {
        attributes.put(a.substring(0, eq).trim(), a.substring(eq + 1).trim());
      }
    }
    return (Connection) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { Connection.class },
        (proxy, m, args) -> {
          if (m.getName().equals("getMetaData")) {
            return metaData(conn.getMetaData(), (Connection) proxy, url);
          }
          if (m.getName().equals("getNetworkTimeout")) {
            return networkTimeout[0];
          }
          if (m.getName().equals("setNetworkTimeout")) {
            networkTimeout[0] = (Integer) args[1];
            return null;
          }
          Matcher call = m.getName().equals("prepareCall") || m.getName().equals("prepareStatement") ? CALL.matcher((String) args[0]) : null;
          if (call != null && call.matches() && BUILT_INS.containsKey(call.group(1)) && call.group(2) != null && call.group(2).contains("?")) {
            return standIn(bound(conn, call.group(1), call.group(2), attributes, flags), (Connection) proxy, null);
          }
          if (call != null && call.matches()) {
            CallableStatement builtIn = BUILT_INS.containsKey(call.group(1)) ? builtIn(conn, call.group(1), arguments(call.group(2)), attributes, flags) : null;
            if (builtIn != null) {
              return standIn(builtIn, (Connection) proxy, null);
            }
            args[0] = "{call " + call.group(1) + "(" + (call.group(2) == null ? "" : call.group(2)) + ")}";
          }
          Matcher profile = m.getName().equals("prepareStatement") ? PROFILE.matcher((String) args[0]) : null;
          if (profile != null && profile.matches()) {
            return profile(conn, profile, (Connection) proxy);
          }
          if (m.getName().startsWith("prepare")) {
            args[0] = dictionary((String) args[0]);
          }
          Object r = call(conn, m, args);
          r = r instanceof Statement && m.getName().equals("createStatement") ? statement((Statement) r, (Connection) proxy) : r;
          return r instanceof Statement ? standIn(r, (Connection) proxy, null) : r;
        });
  }

  /**
   * The emulator's statement, or its rows, as the stand-in's (of its interfaces): its connection the stand-in's (conn), its rows'
   * statement this one (statement), so the connection a statement or its rows tell is the TimesTen one.
   */
  private static Object standIn(Object target, Connection conn, Object statement) {
    return target == null ? null : Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(),
        (proxy, m, args) -> m.getName().equals("getConnection") ? conn : m.getName().equals("getStatement") ? statement
            : m.getName().equals("equals") ? (Object) (proxy == args[0])
            : m.getReturnType() == java.sql.ResultSet.class ? standIn(call(target, m, args), conn, proxy) : call(target, m, args));
  }

  /** Where ttOptUpdateStats keeps a table's statistics (SYS.TBL_STATS): its id, its rows, when (as the server writes it). */
  private static final String STATISTICS = "DICTIONARY.TT_TBL_STATS";

  /** Where ttComputeTabSizes keeps a table's sizes (SYS.ALL_TAB_SIZES). */
  private static final String TABLE_SIZES = "DICTIONARY.TT_TAB_SIZES";

  /** The database's profiles (SYS.DBA_PROFILES): each one's password limits, DEFAULT's UNLIMITED (the checker NULL) until altered. */
  private static final String PROFILES = "DICTIONARY.TT_PROFILES";

  private static final List<String> RESOURCES = List.of("FAILED_LOGIN_ATTEMPTS", "PASSWORD_LIFE_TIME", "PASSWORD_REUSE_TIME",
      "PASSWORD_REUSE_MAX", "PASSWORD_LOCK_TIME", "PASSWORD_GRACE_TIME", "PASSWORD_COMPLEXITY_CHECKER");

  /** CREATE/ALTER PROFILE name LIMIT resource limit ... and DROP PROFILE name [CASCADE], which JavaDB has not. */
  private static final Pattern PROFILE = Pattern.compile("(?is)\\s*(?:--[^\\n]*\\n\\s*)*(CREATE|ALTER|DROP)\\s+PROFILE\\s+(\"(?:[^\"]|\"\")*\"|\\w+)"
      + "(?:\\s+LIMIT\\s+(.*?))?(\\s+CASCADE)?\\s*;?\\s*");

  private static final Pattern PROFILE_LIMIT = Pattern.compile("(?is)\\G\\s*(\\w+)\\s+('(?:[^']|'')*'|[^\\s;]+)");

  /** Runs a profile's statement on the kept profiles: a profile made takes DEFAULT for the limits it does not name. */
  private static void profile(Connection conn, Matcher m) throws SQLException {
    String name = m.group(2).startsWith("\"") ? m.group(2).substring(1, m.group(2).length() - 1).replace("\"\"", "\"")
        : m.group(2).toUpperCase(java.util.Locale.ROOT);
    String verb = m.group(1).toUpperCase(java.util.Locale.ROOT);
    boolean exists;
    try (PreparedStatement q = conn.prepareStatement("SELECT 1 FROM " + PROFILES + " WHERE PROFILE = ?")) {
      q.setString(1, name);
      try (java.sql.ResultSet rs = q.executeQuery()) {
        exists = rs.next();
      }
    }
    if (verb.equals("CREATE") == exists || verb.equals("DROP") && name.equals("DEFAULT")) {
      throw new SQLException("Profile " + name + (exists ? verb.equals("CREATE") ? " already exists" : " cannot be dropped" : " does not exist"), "42000");
    }
    Map<String, String> limits = new TreeMap<>();
    Matcher limit = PROFILE_LIMIT.matcher(m.group(3) == null ? "" : m.group(3));
    while (limit.find()) {
      String resource = limit.group(1).toUpperCase(java.util.Locale.ROOT);
      if (!RESOURCES.contains(resource)) {
        throw new SQLException("Invalid resource name " + resource, "42000");
      }
      limits.put(resource, limit.group(2).startsWith("'") ? limit.group(2) : limit.group(2).toUpperCase(java.util.Locale.ROOT));
    }
    try (PreparedStatement drop = conn.prepareStatement("DELETE FROM " + PROFILES + " WHERE PROFILE = ? AND (? = 'DROP' OR RESOURCE_NAME = ?)");
        PreparedStatement add = conn.prepareStatement("INSERT INTO " + PROFILES + " VALUES (?, ?, ?)")) {
      for (String resource : RESOURCES) {
        if (verb.equals("DROP") || verb.equals("CREATE") || limits.containsKey(resource)) {
          drop.setString(1, name);
          drop.setString(2, verb);
          drop.setString(3, resource);
          drop.executeUpdate();
        }
        if (!verb.equals("DROP") && (verb.equals("CREATE") || limits.containsKey(resource))) {
          add.setString(1, name);
          add.setString(2, resource);
          add.setString(3, limits.getOrDefault(resource, "DEFAULT"));
          add.executeUpdate();
        }
      }
    }
  }

  /** A statement prepared of a profile's statement: run by execute or executeUpdate, no rows. */
  private static PreparedStatement profile(Connection conn, Matcher m, Connection proxy) {
    return (PreparedStatement) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { PreparedStatement.class },
        (p, method, args) -> {
          if (method.getName().equals("execute") || method.getName().equals("executeUpdate") || method.getName().equals("executeLargeUpdate")) {
            profile(conn, m);
          }
          Class<?> r = method.getReturnType();
          return method.getName().equals("getConnection") ? proxy : r == boolean.class ? (Object) false : r == int.class ? (Object) 0
              : r == long.class ? (Object) 0L : null;
        });
  }

  /** The thresholds of usage based aging (ttAgingLRUConfig): low and high (percent), the cycle; the emulator has one database. */
  private static final double[] LRU = { 80, 90, 1 };

  /** The system tables the extension reads, each a query of the emulator's catalog. */
  private static final Map<String, String> SYSTEM_TABLES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  static {
    String tables = " FROM SYS.SYSTABLES T JOIN SYS.SYSSCHEMAS S ON T.SCHEMAID = S.SCHEMAID WHERE T.TABLETYPE = ";
    SYSTEM_TABLES.put("TABLES", "SELECT T.TABLEID AS TBLID, T.TABLENAME AS TBLNAME, S.SCHEMANAME AS TBLOWNER, 0 AS SYS25, 0 AS SYS45,"
        + " 0 AS SYS47, 0 AS SYS48, 0 AS SYS49, 0 AS SYS50, 0 AS DISTRIBUTIONMODE" + tables + "'T'");
    SYSTEM_TABLES.put("VIEWS", "SELECT T.TABLENAME AS NAME, S.SCHEMANAME AS OWNER, 0 AS SYS4" + tables + "'V'");
    // COLOPTIONS: a byte, 0x01 a column of the table's primary key, 0x08 of a unique key (the emulator's constraints, a key's
    // columns read from its index as the dictionary's ALL_CONS_COLUMNS reads them, but for the one table only: that view is
    // made whole for each column, which took minutes once other schemas held many tables)
    String key = "EXISTS (SELECT 1 FROM SYS.SYSCONGLOMERATES G JOIN SYS.SYSKEYS K ON K.CONGLOMERATEID = G.CONGLOMERATEID"
        + " JOIN SYS.SYSCONSTRAINTS N ON N.CONSTRAINTID = K.CONSTRAINTID WHERE G.TABLEID = C.REFERENCEID AND"
        + " DICTIONARY.KEY_POSITION(CAST(G.DESCRIPTOR AS VARCHAR(1000)), C.COLUMNNUMBER) IS NOT NULL AND N.TYPE = ";
    // COLLEN the column's declared length (a number's precision; 0 where its type has none) and INLINELEN what it takes in its
    // row: a varying-length column of up to 128 bytes inline, with its length word (4 more), a longer one out of line, its
    // reference (8) in the row; other types their length
    String descriptor = "CAST(C.COLUMNDATATYPE AS VARCHAR(200))";
    String type = "DICTIONARY.COLUMN_TYPE(" + descriptor + ", 'TYPE')";
    String length = "CAST(COALESCE(DICTIONARY.COLUMN_TYPE(" + descriptor + ", 'LENGTH'), DICTIONARY.COLUMN_TYPE(" + descriptor + ", 'PRECISION'), '0') AS INT)";
    SYSTEM_TABLES.put("COLUMNS", "SELECT C.REFERENCEID AS ID, C.COLUMNNUMBER AS COLNUM, C.COLUMNNAME AS COLNAME, 0 AS DISTPOS,"
        + " CAST(CASE WHEN " + key + "'P') THEN X'01' WHEN " + key + "'U') THEN X'08' ELSE X'00' END AS CHAR(1) FOR BIT DATA)"
        + " AS COLOPTIONS, " + length + " AS COLLEN, CASE WHEN " + type + " IN ('VARCHAR', 'RAW') AND " + length + " <= 128 THEN " + length
        + " + 4 WHEN " + type + " IN ('VARCHAR', 'RAW') THEN 8 ELSE " + length + " END AS INLINELEN FROM SYS.SYSCOLUMNS C");
    SYSTEM_TABLES.put("INDEXES", "SELECT C.CONGLOMERATENAME AS IXNAME, S.SCHEMANAME AS IXOWNER, C.TABLEID AS TBLID"
        + " FROM SYS.SYSCONGLOMERATES C JOIN SYS.SYSSCHEMAS S ON C.SCHEMAID = S.SCHEMAID WHERE C.ISINDEX = TRUE");
    SYSTEM_TABLES.put("SEQUENCES", "SELECT Q.SEQUENCENAME AS NAME, S.SCHEMANAME AS OWNER, Q.MINIMUMVALUE AS MINVAL,"
        + " Q.MAXIMUMVALUE AS MAXVAL, Q.CURRENTVALUE AS LASTNUMBER, Q.INCREMENT AS INCREMENT,"
        + " CAST(CASE Q.CYCLEOPTION WHEN 'Y' THEN X'01' ELSE X'00' END AS CHAR(1) FOR BIT DATA) AS CYCLE, 0 AS CACHESIZE,"
        + " 1 AS BATCHSIZE, X'00' AS ISREPLICATED FROM SYS.SYSSEQUENCES Q JOIN SYS.SYSSCHEMAS S ON Q.SCHEMAID = S.SCHEMAID");
    // JavaDB's database owner (the owner of its SYS schema) may do everything: ADMIN
    SYSTEM_TABLES.put("USER_SYS_PRIVS", "SELECT S.AUTHORIZATIONID AS USERNAME, CAST('ADMIN' AS VARCHAR(30)) AS PRIVILEGE"
        + " FROM SYS.SYSSCHEMAS S WHERE S.SCHEMANAME = 'SYS'");
    // its users (a schema of JavaDB's is a user here), none locked, expired or identified externally: JavaDB has no such
    // accounts; each of the DEFAULT profile, whose password limits are UNLIMITED (JavaDB sets none)
    SYSTEM_TABLES.put("DBA_USERS", "SELECT USERNAME, CAST('OPEN' AS VARCHAR(32)) AS ACCOUNT_STATUS, CAST('DEFAULT' AS VARCHAR(30)) AS PROFILE,"
        + " CAST('PASSWORD' AS VARCHAR(8)) AS AUTHENTICATION_TYPE FROM DICTIONARY.DBA_USERS");
    SYSTEM_TABLES.put("DBA_PROFILES", "SELECT PROFILE, RESOURCE_NAME, CAST('PASSWORD' AS VARCHAR(8)) AS RESOURCE_TYPE, \"LIMIT\" FROM " + PROFILES);
    // the server's system privileges, those the extension names (its objects' privilege checks, the directory privileges the
    // user dialog leaves out); of them the database owner holds ADMIN, with the admin option (the emulator keeps no grants of
    // system privileges: each user may do all)
    SYSTEM_TABLES.put("SYSTEM_PRIVILEGE_MAP", "SELECT CAST(RTRIM(N) AS VARCHAR(40)) AS NAME FROM (VALUES ('ADMIN'), ('ALTER ANY INDEX'),"
        + " ('ALTER ANY PROCEDURE'), ('ALTER ANY SEQUENCE'), ('ALTER ANY TABLE'), ('ALTER ANY VIEW'), ('CREATE ANY DIRECTORY'),"
        + " ('CREATE ANY INDEX'), ('CREATE ANY PROCEDURE'), ('CREATE ANY SEQUENCE'), ('CREATE ANY TABLE'), ('CREATE ANY VIEW'),"
        + " ('CREATE PROCEDURE'), ('CREATE SEQUENCE'), ('CREATE TABLE'), ('CREATE VIEW'), ('DROP ANY DIRECTORY'), ('DROP ANY INDEX'),"
        + " ('DROP ANY PROCEDURE'), ('DROP ANY SEQUENCE'), ('DROP ANY TABLE'), ('DROP ANY VIEW'), ('SELECT ANY SEQUENCE')) V(N)");
    SYSTEM_TABLES.put("DBA_SYS_PRIVS", "SELECT S.AUTHORIZATIONID AS GRANTEE, CAST('ADMIN' AS VARCHAR(40)) AS PRIVILEGE,"
        + " CAST('YES' AS VARCHAR(3)) AS ADMIN_OPTION FROM SYS.SYSSCHEMAS S WHERE S.SCHEMANAME = 'SYS'");
    // the server's own tables of the profiles' limits (read unqualified, their names and columns with $ and #), which the
    // profile dialog reads for a numeric limit: the kept profiles' numeric limits (a time in seconds, the limit given in days),
    // the profile and resource named by their names in place of their numbers
    SYSTEM_TABLES.put("PROFNAME$", "SELECT DISTINCT PROFILE AS \"PROFILE#\", PROFILE AS NAME FROM " + PROFILES);
    SYSTEM_TABLES.put("RESOURCE_MAP", "SELECT DISTINCT RESOURCE_NAME AS \"RESOURCE#\", 0 AS \"TYPE#\", RESOURCE_NAME AS NAME FROM " + PROFILES);
    SYSTEM_TABLES.put("PROFILE$", "SELECT PROFILE AS \"PROFILE#\", RESOURCE_NAME AS \"RESOURCE#\", 0 AS \"TYPE#\", CAST(CAST(\"LIMIT\" AS"
        + " DECIMAL(31, 10)) * CASE WHEN RESOURCE_NAME LIKE '%_TIME' THEN 86400 ELSE 1 END AS BIGINT) AS \"LIMIT#\" FROM " + PROFILES
        + " WHERE \"LIMIT\" NOT IN ('DEFAULT', 'UNLIMITED', 'NULL') AND RESOURCE_NAME <> 'PASSWORD_COMPLEXITY_CHECKER'");
    // no cache groups (their owner, name, where clauses SYS3, tables SYS4, ...) and no replication schemes
    SYSTEM_TABLES.put("CACHE_GROUP", "SELECT CAST(NULL AS VARCHAR(30)) AS CGOWNER, CAST(NULL AS VARCHAR(30)) AS CGNAME,"
        + " CAST(NULL AS VARCHAR(4000)) AS SYS3, CAST(NULL AS VARCHAR(4000)) AS SYS4, 0 AS CGDURATION, CAST(NULL AS CHAR(1)) AS REFRESH_MODE,"
        + " CAST(NULL AS CHAR(1)) AS REFRESH_STATE, 0 AS REFRESH_INTERVAL, 0 AS CGATTRIBUTES FROM SYSIBM.SYSDUMMY1 WHERE 1 = 0");
    SYSTEM_TABLES.put("REPLICATIONS", "SELECT CAST(NULL AS VARCHAR(30)) AS REPLICATION_NAME, CAST(NULL AS VARCHAR(30)) AS REPLICATION_OWNER"
        + " FROM SYSIBM.SYSDUMMY1 WHERE 1 = 0");
    SYSTEM_TABLES.put("ALL_TAB_SIZES", "SELECT * FROM " + TABLE_SIZES);
    // the emulator's own schemas (its dictionary, JavaDB's SYSIBM) are the server's: their tables are SYS's
    SYSTEM_TABLES.put("ALL_TABLES", "SELECT CASE WHEN OWNER IN ('DICTIONARY', 'SYSIBM') THEN 'SYS' ELSE OWNER END AS OWNER, TABLE_NAME,"
        + " STATUS, \"TEMPORARY\", NESTED FROM DICTIONARY.ALL_TABLES");
    // the dependencies between objects by their numbers (ALL_OBJECTS' OBJECT_ID): the emulator's (a view's on what it reads)
    SYSTEM_TABLES.put("PUBLIC_DEPENDENCY", "SELECT DICTIONARY.OBJECT_NUMBER(OWNER, NAME, TYPE) AS OBJECT_ID, DICTIONARY.OBJECT_NUMBER(REFERENCED_OWNER,"
        + " REFERENCED_NAME, REFERENCED_TYPE) AS REFERENCED_OBJECT_ID FROM DICTIONARY.ALL_DEPENDENCIES");
    // the statistics ttOptUpdateStats keeps (the emulator's dictionary schema holds them)
    SYSTEM_TABLES.put("TBL_STATS", "SELECT TBLID, NUMROWS, LASTSTATSUPDATE FROM " + STATISTICS);
    String used = "CAST(SUM(CAST(P.NUMALLOCATEDPAGES AS BIGINT) * P.PAGESIZE) / 1024 AS BIGINT)";
    SYSTEM_TABLES.put("MONITOR", "SELECT CAST(SUM(CAST(P.NUMALLOCATEDPAGES + P.NUMFREEPAGES AS BIGINT) * P.PAGESIZE) / 1024 AS BIGINT)"
        + " AS PERM_ALLOCATED_SIZE, " + used + " AS PERM_IN_USE_SIZE, " + used + " AS PERM_IN_USE_HIGH_WATER, 0 AS TEMP_ALLOCATED_SIZE,"
        + " 0 AS TEMP_IN_USE_SIZE, 0 AS TEMP_IN_USE_HIGH_WATER FROM TABLE(SYSCS_DIAG.SPACE_TABLE()) P");
  }

  /** SYS.name (or TTREP.name), and the alias that follows it, if any. */
  private static final Pattern SYSTEM_TABLE = Pattern.compile("(?i)(?<![.\"])\\b(?:SYS\\.(TABLES|VIEWS|COLUMNS|INDEXES|SEQUENCES|MONITOR|USER_SYS_PRIVS|CACHE_GROUP|TBL_STATS|DBA_USERS|SYSTEM_PRIVILEGE_MAP|DBA_SYS_PRIVS)"
      + "|TTREP\\.(REPLICATIONS)|(?:SYS\\.)?(ALL_TAB_SIZES|ALL_TABLES|DBA_PROFILES|PUBLIC_DEPENDENCY|TABLES|COLUMNS))\\b(?!\\s*\\()"
      + "(?=(\\s+(?:AS\\s+)?(?!(?:WHERE|ORDER|GROUP|UNION|JOIN|INNER|LEFT|RIGHT|FULL|CROSS|ON|HAVING|FETCH|FOR|MINUS|EXCEPT|INTERSECT)\\b)"
      + "[A-Za-z_]\\w*)?)");

  /** The server's tables of the profiles' limits, or one of their columns (table.column). */
  private static final Pattern PROFILE_TABLE = Pattern.compile("(?i)(?<![\\w$#.\"])(profile\\$|profname\\$|resource_map)(?:\\s*\\.\\s*(\\w+#?))?(?![\\w$#])");

  /** A query's closing ';'. */
  private static final Pattern QUERY_END = Pattern.compile("(?is)(\\s*(?:select|with)\\b.*?)\\s*;\\s*");

  private static final Pattern LITERAL = Pattern.compile("'(?:[^']|'')*'");

  /** A column (or a number) AND a number, bit by bit. */
  private static final Pattern BIT_AND = Pattern.compile("([\\w.]+)\\s*&\\s*(\\d+)");

  /** A byte cast as a character compared with a binary literal (cast(coloptions as char(1)) = 0x01): JavaDB compares the byte. */
  private static final Pattern BYTE_CAST = Pattern.compile("(?i)cast\\s*\\(\\s*([\\w.]+)\\s+as\\s+char\\s*\\(\\s*1\\s*\\)\\s*\\)(\\s*=\\s*0x)");

  /** A binary literal (0x00). */
  private static final Pattern BINARY = Pattern.compile("\\b0[xX]((?:[0-9A-Fa-f]{2})+)\\b");

  /** The statement with the database's system tables read from the emulator's catalog, its bitwise ANDs as arithmetic and its binary literals as JavaDB's. */
  private static String dictionary(String sql) {
    Matcher query = QUERY_END.matcher(sql);
    sql = query.matches() ? query.group(1) : sql;
    StringBuilder out = new StringBuilder();
    Matcher literal = LITERAL.matcher(sql);
    int from = 0;
    while (from < sql.length()) {
      boolean found = literal.find(from);
      String part = sql.substring(from, found ? literal.start() : sql.length());
      from = found ? literal.end() : sql.length();
      Matcher limits = PROFILE_TABLE.matcher(part);
      StringBuffer l = new StringBuffer();
      while (limits.find()) {
        String name = limits.group(1).toUpperCase(java.util.Locale.ROOT);
        limits.appendReplacement(l, Matcher.quoteReplacement(limits.group(2) != null ? "\"" + name + "\".\"" + limits.group(2).toUpperCase(java.util.Locale.ROOT) + "\""
            : "(" + SYSTEM_TABLES.get(name) + ") \"" + name + "\""));
      }
      part = limits.appendTail(l).toString();
      Matcher t = SYSTEM_TABLE.matcher(part);
      StringBuffer b = new StringBuffer();
      while (t.find()) {
        String name = (t.group(1) != null ? t.group(1) : t.group(2) != null ? t.group(2) : t.group(3)).toUpperCase(java.util.Locale.ROOT);
        t.appendReplacement(b, Matcher.quoteReplacement("(" + SYSTEM_TABLES.get(name) + ")" + (t.group(4) == null ? " " + name : "")));
      }
      t.appendTail(b);
      Matcher and = BIT_AND.matcher(b);
      b = new StringBuffer();
      while (and.find()) {
        long mask = Long.parseLong(and.group(2));
        StringBuilder bits = new StringBuilder("(0");
        for (long bit = 1; bit > 0 && bit <= mask; bit <<= 1) {
          if ((mask & bit) != 0) {
            bits.append(" + MOD(CAST(").append(and.group(1)).append(" / ").append(bit).append(" AS BIGINT), 2) * ").append(bit);
          }
        }
        and.appendReplacement(b, Matcher.quoteReplacement(bits.append(")").toString()));
      }
      and.appendTail(b);
      out.append(BINARY.matcher(BYTE_CAST.matcher(b).replaceAll("$1$2")).replaceAll("X'$1'")).append(found ? literal.group() : "");
    }
    return out.toString();
  }

  private static Statement statement(Statement st, Connection conn) {
    Statement[] called = new Statement[1]; // the last call run, whose results the statement then gives
    return (Statement) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { Statement.class },
        (proxy, m, args) -> {
          if (m.getName().startsWith("execute") && args != null && args.length == 1 && args[0] instanceof String
              && CALL.matcher((String) args[0]).matches()) {
            called[0] = conn.prepareCall((String) args[0]);
            return call(called[0], PreparedStatement.class.getMethod(m.getName()), null);
          }
          if (called[0] != null && (m.getName().equals("getResultSet") || m.getName().equals("getUpdateCount"))) {
            return call(called[0], m, args);
          }
          called[0] = m.getName().startsWith("execute") ? null : called[0];
          Matcher profile = m.getName().startsWith("execute") && args != null && args.length == 1 && args[0] instanceof String
              ? PROFILE.matcher((String) args[0]) : null;
          if (profile != null && profile.matches()) {
            profile(conn, profile);
            return m.getReturnType() == boolean.class ? false : m.getReturnType() == long.class ? (Object) 0L : (Object) 0;
          }
          if (args != null && args.length > 0 && args[0] instanceof String) {
            args[0] = dictionary((String) args[0]);
          }
          return call(st, m, args);
        });
  }

  /** A call of a built-in procedure: its name and its arguments. */
  private static final Pattern CALL = Pattern.compile("(?is)\\s*\\{?\\s*call\\s+(tt\\w+)\\s*(?:\\((.*)\\))?\\s*\\}?\\s*;?\\s*");

  /** A call's arguments: quoted literals, numbers or NULL. */
  private static final Pattern ARGUMENT = Pattern.compile("(?i)\\G\\s*(?:'((?:[^']|'')*)'|(null)|([-+.\\w]+))\\s*(?:,|$)");

  /**
   * The stand-in's built-in procedures: for each, its parameters, then "|", then its result columns (each name:type, the type's code as
   * ttProcedureCols gives it: 2 TT_INTEGER, 4 BINARY_FLOAT, 22 TT_VARCHAR, a ! after a column that is not null).
   */
  private static final Map<String, String> BUILT_INS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  static {
    BUILT_INS.put("ttConfiguration", "paramName:22|paramName:22!,paramValue:22");
    BUILT_INS.put("ttVersion", "|major1:2!,major2:2!,major3:2!,patch:2!,portPatch:2!");
    BUILT_INS.put("ttOptSetFlag", "flag:22,value:2|");
    BUILT_INS.put("ttOptGetFlag", "flag:22|flagName:22!,flagValue:2!");
    BUILT_INS.put("ttOptUpdateStats", "tblName:22,invalidate:2,option:2|");
    BUILT_INS.put("ttOptEstimateStats", "tblName:22,invalidate:2,sampleSize:22|");
    BUILT_INS.put("ttAgingLRUConfig", "lowUsageThreshold:4,highUsageThreshold:4,agingCycle:2|lowUsageThreshold:4!,highUsageThreshold:4!,agingCycle:2!");
    BUILT_INS.put("ttComputeTabSizes", "tblName:22,includeOutOfLine:2|");
    BUILT_INS.put("ttOptStatsExport", "tblName:22|stmt:22!");
    BUILT_INS.put("ttOptSetTblStats", "tblName:22,numRows:2,invalidate:2|");
    BUILT_INS.put("ttProcedures", "procName:22|procedure_cat:22,procedure_schem:22,procedure_name:22!,procedure_type:2");
    BUILT_INS.put("ttProcedureCols", "procName:22,colName:22|procedure_cat:22,procedure_schem:22,procedure_name:22!,column_name:22!,"
        + "column_type:2!,data_type:2!,type_name:22!,precision:2,length:2,scale:2,radix:2,nullable:2!");
  }

  private static List<String> arguments(String list) throws SQLException {
    List<String> out = new ArrayList<>();
    String text = list == null ? "" : list.trim();
    Matcher a = ARGUMENT.matcher(text);
    int end = 0;
    while (end < text.length() && a.find()) {
      out.add(a.group(1) != null ? a.group(1).replace("''", "'") : a.group(3));
      end = a.end();
    }
    if (end < text.length()) {
      throw new SQLException("Invalid argument list: " + list, "42X01");
    }
    return out;
  }

  /** A call of one of BUILT_INS: its rows as a query's. */
  private static CallableStatement builtIn(Connection conn, String name, List<String> args, Map<String, String> attributes,
      Map<String, String> flags) throws SQLException {
    String arg = args.isEmpty() ? null : args.get(0);
    List<Object[]> rows = new ArrayList<>();
    if (name.equalsIgnoreCase("ttConfiguration")) {
      attributes.forEach((k, v) -> {
        if (arg == null || arg.equalsIgnoreCase(k)) {
          rows.add(new Object[] { k, v });
        }
      });
    } else if (name.equalsIgnoreCase("ttOptSetFlag")) {
      if (args.size() != 2) {
        throw new SQLException("ttOptSetFlag takes a flag and its value", "42Y03");
      }
      flags.put(arg, args.get(1));
    } else if (name.equalsIgnoreCase("ttOptGetFlag")) {
      for (String flag : arg == null ? flags.keySet() : java.util.Collections.singleton(arg)) {
        rows.add(new Object[] { flag, Integer.valueOf(flags.getOrDefault(flag, "0")) });
      }
    } else if (name.equalsIgnoreCase("ttProcedures")) {
      BUILT_INS.keySet().stream().filter(p -> arg == null || p.equalsIgnoreCase(arg))
          .forEach(p -> rows.add(new Object[] { null, "SYS", p, 1 }));
    } else if (name.equalsIgnoreCase("ttOptUpdateStats") || name.equalsIgnoreCase("ttOptEstimateStats")) {
      updateStatistics(conn, arg);
    } else if (name.equalsIgnoreCase("ttAgingLRUConfig")) {
      synchronized (LRU) {
        if (!args.isEmpty()) {
          double[] set = new double[3];
          try {
            for (int i = 0; i < set.length; i++) {
              set[i] = i < args.size() && args.get(i) != null ? Double.parseDouble(args.get(i)) : LRU[i];
            }
          } catch (NumberFormatException e) {
            throw new SQLException("Invalid argument list: " + args, "42X01");
          }
          if (set[0] < 0 || set[1] > 100 || set[0] > set[1] || set[2] < 0 || set[2] != Math.rint(set[2])) {
            throw new SQLException("Invalid aging thresholds or cycle: " + args, "22003");
          }
          System.arraycopy(set, 0, LRU, 0, set.length);
        }
        rows.add(new Object[] { LRU[0], LRU[1], (int) LRU[2] });
      }
    } else if (name.equalsIgnoreCase("ttOptStatsExport")) {
      List<String[]> tables = tables(conn, arg);
      for (String[] t : tables) {
        try (PreparedStatement ps = conn.prepareStatement("SELECT NUMROWS FROM " + STATISTICS + " WHERE TBLID = ?")) {
          ps.setString(1, t[0]);
          try (java.sql.ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
              rows.add(new Object[] { "call ttOptSetTblStats('" + (t[1] + "." + t[2]).replace("'", "''") + "', " + rs.getLong(1) + ", 0);" });
            }
          }
        }
      }
    } else if (name.equalsIgnoreCase("ttOptSetTblStats")) {
      if (args.size() < 2 || !args.get(1).matches("\\d+")) {
        throw new SQLException("ttOptSetTblStats takes a table and its rows", "42Y03");
      }
      for (String[] t : tables(conn, arg)) {
        keep(conn, t[0], Long.parseLong(args.get(1)));
      }
    } else if (name.equalsIgnoreCase("ttComputeTabSizes")) {
      computeTableSizes(conn, arg, args.size() < 2 || !"0".equals(args.get(1)));
    } else if (name.equalsIgnoreCase("ttVersion")) {
      rows.add(java.util.Arrays.stream(RELEASE.split("\\.")).map(Integer::valueOf).toArray());
    } else {
      BUILT_INS.forEach((p, signature) -> {
        if (arg == null || p.equalsIgnoreCase(arg)) {
          String[] halves = signature.split("\\|", -1);
          for (int half = 0; half < 2; half++) {
            for (String column : halves[half].isEmpty() ? new String[0] : halves[half].split(",")) {
              String[] c = column.replace("!", "").split(":");
              if (args.size() < 2 || c[0].equalsIgnoreCase(args.get(1))) {
                boolean text = c[1].equals("22");
                // a parameter is of column type 1 (in), a result column of 0
                rows.add(new Object[] { null, "SYS", p, c[0], 1 - half, Integer.valueOf(c[1]), text ? "TT_VARCHAR" : c[1].equals("4") ? "BINARY_FLOAT" : "TT_INTEGER",
                    text ? null : 10, text ? 1024 : 4, text ? null : 0, text ? null : 10, column.endsWith("!") ? 0 : 1 });
              }
            }
          }
        }
      });
    }
    String[] columns = BUILT_INS.get(name).split("\\|", -1)[1].split(",");
    if (columns[0].isEmpty()) { // no result: a query of no rows
      PreparedStatement none = conn.prepareStatement("SELECT 1 FROM SYSIBM.SYSDUMMY1 WHERE 1 = 0");
      return (CallableStatement) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
          (proxy, m, a) -> call(none, m, a));
    }
    StringBuilder sql = new StringBuilder();
    for (int r = 0; r < Math.max(1, rows.size()); r++) {
      sql.append(r == 0 ? "SELECT " : " UNION ALL SELECT ");
      for (int i = 0; i < columns.length; i++) {
        String[] c = columns[i].replace("!", "").split(":");
        sql.append(i == 0 ? "" : ", ").append(c[1].equals("22") ? "CAST(? AS VARCHAR(1024))" : c[1].equals("4") ? "CAST(? AS DOUBLE)" : "CAST(? AS INT)").append(" AS ").append(c[0]);
      }
      sql.append(" FROM SYSIBM.SYSDUMMY1").append(rows.isEmpty() ? " WHERE 1 = 0" : "");
    }
    PreparedStatement ps = conn.prepareStatement(sql.toString());
    int at = 1;
    for (Object[] row : rows.isEmpty() ? java.util.Collections.singletonList(new Object[columns.length]) : rows) {
      for (Object v : row) {
        ps.setObject(at++, v, v instanceof Integer ? java.sql.Types.INTEGER : v instanceof Double ? java.sql.Types.DOUBLE : java.sql.Types.VARCHAR);
      }
    }
    return (CallableStatement) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
        (proxy, m, a) -> call(ps, m, a));
  }

  /** A call of one of BUILT_INS whose arguments are bound (?): run when executed, with the values set, as if written in. */
  private static CallableStatement bound(Connection conn, String name, String list, Map<String, String> attributes,
      Map<String, String> flags) {
    Map<Integer, Object> values = new TreeMap<>();
    CallableStatement[] run = new CallableStatement[1];
    return (CallableStatement) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
        (proxy, m, a) -> {
          if (m.getName().startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
            values.put((Integer) a[0], m.getName().equals("setNull") ? null : a[1]);
            return null;
          }
          if (m.getName().equals("clearParameters")) {
            values.clear();
            return null;
          }
          if (m.getName().startsWith("execute") && (a == null || a.length == 0)) {
            StringBuilder text = new StringBuilder();
            Matcher literal = LITERAL.matcher(list);
            int n = 0;
            for (int i = 0; i < list.length(); i++) {
              if (literal.find(i) && literal.start() == i) {
                text.append(literal.group());
                i = literal.end() - 1;
              } else if (list.charAt(i) == '?') {
                Object v = values.get(++n);
                text.append(v == null ? "NULL" : v instanceof Number ? v.toString() : "'" + v.toString().replace("'", "''") + "'");
              } else {
                text.append(list.charAt(i));
              }
            }
            if (run[0] != null) {
              run[0].close();
            }
            run[0] = builtIn(conn, name, arguments(text.toString()), attributes, flags);
            return call(run[0], m, a);
          }
          if (run[0] != null) {
            return call(run[0], m, a);
          }
          switch (m.getName()) {
          case "close":
            return null;
          case "isClosed":
            return false;
          case "toString":
            return "call " + name + "(" + list + ")";
          case "hashCode":
            return System.identityHashCode(proxy);
          case "equals":
            return proxy == a[0];
          default:
            throw new SQLException(m.getName() + " before the call is run", "S1010");
          }
        });
  }

  /** Makes the statistics table where there is none yet. */
  private static void statistics(Connection conn) throws SQLException {
    try (java.sql.ResultSet rs = conn.getMetaData().getTables(null, "DICTIONARY", "TT_TBL_STATS", null)) {
      if (rs.next()) {
        return;
      }
    }
    try (Statement st = conn.createStatement()) {
      st.executeQuery("SELECT COUNT(*) FROM ALL_USERS").close(); // the emulator makes its dictionary schema at its first reading
      st.executeUpdate("CREATE TABLE " + STATISTICS + " (TBLID CHAR(36) PRIMARY KEY, NUMROWS BIGINT, LASTSTATSUPDATE VARCHAR(25))");
      st.executeUpdate("CREATE TABLE " + TABLE_SIZES + " (OWNER VARCHAR(128), TABLE_NAME VARCHAR(128), INLINE_ALLOC_BYTES BIGINT,"
          + " NUM_USED_ROWS BIGINT, NUM_FREE_ROWS BIGINT, AVG_ROW_LEN BIGINT, OUT_OF_LINE_BYTES BIGINT, METADATA_BYTES BIGINT,"
          + " TOTAL_BYTES BIGINT, LAST_UPDATED TIMESTAMP, PRIMARY KEY (OWNER, TABLE_NAME))");
      st.executeUpdate("CREATE TABLE " + PROFILES + " (PROFILE VARCHAR(30), RESOURCE_NAME VARCHAR(32), \"LIMIT\" VARCHAR(128),"
          + " PRIMARY KEY (PROFILE, RESOURCE_NAME))");
      st.executeUpdate("INSERT INTO " + PROFILES + " SELECT 'DEFAULT', RTRIM(R), CASE WHEN R LIKE '%CHECKER%' THEN 'NULL' ELSE 'UNLIMITED' END"
          + " FROM (VALUES " + String.join(", ", RESOURCES.stream().map(r -> "('" + r + "')").toList()) + ") V(R)");
    } catch (SQLException e) {
      if (!"X0Y32".equals(e.getSQLState())) { // made by another connection meanwhile
        throw e;
      }
    }
  }

  /**
   * ttOptUpdateStats/ttOptEstimateStats: counts the rows of the table ([owner.]name; every table of the user's schema when none is
   * named) and keeps them with the time, as the server writes it ("Tue Dec  1 09:03:11 2026").
   */
  private static void updateStatistics(Connection conn, String table) throws SQLException {
    for (String[] t : tables(conn, table)) {
      long rows;
      try (Statement st = conn.createStatement();
          java.sql.ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM \"" + t[1].replace("\"", "\"\"") + "\".\"" + t[2].replace("\"", "\"\"") + "\"")) {
        rs.next();
        rows = rs.getLong(1);
      }
      keep(conn, t[0], rows);
    }
  }

  /**
   * The tables ([owner.]name; every table of the user's schema when none is named): id, owner, name. The name is read as the
   * callers build it ('APP.Dated Items'), else folded to upper case as a bare name is ('tt_items' is TT_ITEMS).
   */
  private static List<String[]> tables(Connection conn, String table) throws SQLException {
    List<String[]> tables = tables(conn, table, false);
    if (tables.isEmpty()) {
      tables = tables(conn, table, true);
    }
    if (tables.isEmpty() && table != null && !table.trim().isEmpty()) {
      throw new SQLException("Table " + table + " not found", "42X05", 907);
    }
    return tables;
  }

  private static List<String[]> tables(Connection conn, String table, boolean fold) throws SQLException {
    String[] on = table == null || table.trim().isEmpty() ? new String[0] : (fold ? table.trim().toUpperCase(java.util.Locale.ROOT) : table.trim()).split("\\.", 2);
    List<String[]> tables = new ArrayList<>();
    try (PreparedStatement ps = conn.prepareStatement("SELECT T.TABLEID, S.SCHEMANAME, T.TABLENAME FROM SYS.SYSTABLES T JOIN SYS.SYSSCHEMAS S"
        + " ON T.SCHEMAID = S.SCHEMAID WHERE T.TABLETYPE = 'T' AND S.SCHEMANAME = ?" + (on.length == 0 ? "" : " AND T.TABLENAME = ?"))) {
      ps.setString(1, on.length == 2 ? on[0] : conn.getSchema());
      if (on.length > 0) {
        ps.setString(2, on[on.length - 1]);
      }
      try (java.sql.ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          tables.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
        }
      }
    }
    return tables;
  }

  /** Keeps a table's rows in its statistics, with the time as the server writes it ("Tue Dec  1 09:03:11 2026"). */
  private static void keep(Connection conn, String id, long rows) throws SQLException {
    java.time.LocalDateTime now = java.time.LocalDateTime.now();
    String stamp = String.format(java.util.Locale.US, "%1$ta %1$tb %2$2d %1$tT %1$tY", now, now.getDayOfMonth());
    try (PreparedStatement delete = conn.prepareStatement("DELETE FROM " + STATISTICS + " WHERE TBLID = ?");
        PreparedStatement insert = conn.prepareStatement("INSERT INTO " + STATISTICS + " (TBLID, NUMROWS, LASTSTATSUPDATE) VALUES (?, ?, ?)")) {
      delete.setString(1, id);
      delete.executeUpdate();
      insert.setString(1, id);
      insert.setLong(2, rows);
      insert.setString(3, stamp);
      insert.executeUpdate();
    }
  }

  /**
   * ttComputeTabSizes: the table's ([owner.]name) pages in JavaDB (its own: in line; with its indexes: total), its rows counted, the
   * average row the pages in use over the rows; kept for SYS.ALL_TAB_SIZES.
   */
  private static void computeTableSizes(Connection conn, String table, boolean outOfLine) throws SQLException {
    String[] on = table == null ? new String[0] : table.trim().toUpperCase(java.util.Locale.ROOT).split("\\.", 2);
    if (on.length == 0 || on[on.length - 1].isEmpty()) {
      throw new SQLException("ttComputeTabSizes takes a table's name", "42Y03");
    }
    String[] t = tables(conn, table).get(0);
    String owner = t[1];
    String name = t[2];
    long inline = 0;
    long used = 0;
    long total = 0;
    boolean found = false;
    try (PreparedStatement ps = conn.prepareStatement("SELECT ISINDEX, CAST(NUMALLOCATEDPAGES AS BIGINT) * PAGESIZE,"
        + " CAST(NUMALLOCATEDPAGES - NUMFREEPAGES AS BIGINT) * PAGESIZE FROM TABLE(SYSCS_DIAG.SPACE_TABLE(?, ?)) P")) {
      ps.setString(1, owner);
      ps.setString(2, name);
      try (java.sql.ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          found = true;
          total += rs.getLong(2);
          if (rs.getInt(1) == 0) {
            inline += rs.getLong(2);
            used += rs.getLong(3);
          }
        }
      }
    }
    if (!found) {
      throw new SQLException("Table " + table + " not found", "42X05", 907);
    }
    long rows;
    try (Statement st = conn.createStatement();
        java.sql.ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM \"" + owner.replace("\"", "\"\"") + "\".\"" + name.replace("\"", "\"\"") + "\"")) {
      rs.next();
      rows = rs.getLong(1);
    }
    try (PreparedStatement delete = conn.prepareStatement("DELETE FROM " + TABLE_SIZES + " WHERE OWNER = ? AND TABLE_NAME = ?");
        PreparedStatement insert = conn.prepareStatement("INSERT INTO " + TABLE_SIZES + " VALUES (?, ?, ?, ?, NULL, ?, ?, NULL, ?, CURRENT_TIMESTAMP)")) {
      delete.setString(1, owner);
      delete.setString(2, name);
      delete.executeUpdate();
      insert.setString(1, owner);
      insert.setString(2, name);
      insert.setLong(3, inline);
      insert.setLong(4, rows);
      insert.setObject(5, rows == 0 ? null : used / rows, java.sql.Types.BIGINT);
      insert.setObject(6, outOfLine ? 0L : null, java.sql.Types.BIGINT);
      insert.setLong(7, total);
      insert.executeUpdate();
    }
  }

  private static DatabaseMetaData metaData(DatabaseMetaData md, Connection conn, String url) {
    return (DatabaseMetaData) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
        (proxy, m, args) -> {
          switch (m.getName()) {
          case "getDatabaseProductName":
            return "TimesTen";
          case "getDatabaseProductVersion":
            return RELEASE;
          case "getDatabaseMajorVersion":
            return Integer.valueOf(RELEASE.split("\\.")[0]);
          case "getDatabaseMinorVersion":
            return Integer.valueOf(RELEASE.split("\\.")[1]);
          case "getDriverName":
            return "TimesTen JDBC driver (stand-in)";
          case "getConnection":
            return conn;
          case "getURL": // the driver's URL the connection was made with (a client/server one is told by it)
            return url;
          default:
            return call(md, m, args);
          }
        });
  }

  /** The database's release the stand-in reports (its dictionary and grid databases are those of the releases from 18.1 on). */
  private static final String RELEASE = "18.1.0.0.0";

  private static Object call(Object target, java.lang.reflect.Method m, Object[] args) throws Throwable {
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof SQLException ? alone((SQLException) e.getCause()) : e.getCause();
    }
  }

  /**
   * The database's error as the server's driver gives it: its class, text, state, code and next errors, without the emulator's
   * (JavaDB's) own exceptions as its causes, which are no SQLExceptions (the extension walks an error's chain as SQLExceptions).
   */
  private static SQLException alone(SQLException e) {
    if (e.getCause() == null) {
      return e;
    }
    SQLException copy;
    try {
      copy = e.getClass().getConstructor(String.class, String.class, int.class).newInstance(e.getMessage(), e.getSQLState(), e.getErrorCode());
    } catch (ReflectiveOperationException x) {
      copy = new SQLException(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }
    copy.setStackTrace(e.getStackTrace());
    if (e.getNextException() != null) {
      copy.setNextException(alone(e.getNextException()));
    }
    return copy;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
