/*
 * Provides per-connection helpers for running SQL over JDBC, with one DBUtil per Connection. The
 * instance is chosen by connection type from the registered factories, then the registered
 * constructors, then a ThirdPartyUtil fallback, and it is kept in a weak map. Public execute and
 * query methods wrap their work in a LockableOperation and run it through lockForOperation, which
 * takes the connection lock from the shared ConnectionResolver, or through assertLock, which only
 * checks for that lock in debug builds. Named binds are either rewritten to "?" and bound by
 * position in parse order, or bound by name on an OraclePreparedStatement. getInstance and the
 * lock methods dereference s_conns, so setConnectionResolver has to run first.
 */
package oracle.dbtools.db;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.TriState;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.raptor.utils.MessageLogging;
import oracle.dbtools.util.Service;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.CLOB;

public class DBUtil {

	  protected static final String VERSION_10G_STRING = "10.1";
	  protected static final String EMPTY_STRING = "";
	  private static final String QUOTE_DELIMITER = "\"";
	  protected static final Logger LOGGER = Logger.getLogger(DBUtil.class.getName());
	  /**
	   * Sentinel a caller puts in a bind list or map to bind SQL NULL; both bind methods compare
	   * it by identity, so only this exact object triggers the null binding.
	   */
	  public static final Object NULL_VALUE = new Object();
	  public static final String SUBSTITUTION = "substitution";
	  public static final String PREFERRED_FETCH_SIZE = "PreferfedFetchSize";
	  /**
	   * Shared resolver that maps names to connections, gives each connection's type and lock, and
	   * supplies the exception reporter; it can be set only once, through setConnectionResolver.
	   */
	  protected static ConnectionResolver s_conns;
	  /**
	   * Statement each thread is running inside executeOracleQuery, so another thread can cancel
	   * it through cancelExecution; reads and writes synchronize on the map itself.
	   */
	  private static Map<Thread, Statement> s_execThreadMap = new HashMap();
	  protected static String s_prodName;
	  /**
	   * Message of the last non-SQL exception that lockForOperation logged instead of raising; it
	   * is static, so every instance and thread writes the same field, and getCurrentError reads
	   * it back.
	   */
	  private static String m_currentErrorString;

	  /**
	   * A second call throws IllegalStateException even when it passes the same resolver, so the
	   * resolver cannot be replaced once set.
	   */
	  public static synchronized void setConnectionResolver(ConnectionResolver detailsResolver)
	  {
	    if (s_conns != null) {
	      throw new IllegalStateException("Cannot set a ConnectionResolver if one is already set");
	    }

	    s_conns = detailsResolver;
	  }
	  
	  public static synchronized ConnectionResolver getConnectionResolver()
	  {
	    return s_conns;
	  }
	  
	  public static void setProductName(String productName) {
	    s_prodName = productName;
	  }

	  /**
	   * Database version per connection, filled by getDbVersion; weak keys let an entry go away
	   * once nothing else holds its connection.
	   */
	  private static final Map<Connection, Version> VERSION_CACHE = new WeakHashMap();
	  /**
	   * One DBUtil per connection, also weakly keyed; getInstance does its lookup and creation
	   * while synchronized on this map.
	   */
	  private static Map<Connection, DBUtil> s_instanceMap = new WeakHashMap();
	  /**
	   * Constructors by connection type, each taking a connection name and a Connection; the
	   * static block registers OracleUtil under "Oracle".
	   */
	  private static Map<String, Constructor<? extends DBUtil>> s_utilImpls = new HashMap();
	  protected final Connection m_conn;
	  private String m_cname;
	  /**
	   * When true, errors go to the resolver's exception reporter; when false, SQL errors are
	   * stored for the current thread and other errors are logged.
	   */
	  private boolean m_raiseError;

	  /**
	   * A later registration for the same product name replaces the earlier one.
	   */
	  public static void registerUtilForType(String productName, Constructor<? extends DBUtil> clazz)
	  {
	    s_utilImpls.put(productName, clazz);
	  }

	  /**
	   * Factories are asked in registration order before s_utilImpls is consulted; the
	   * copy-on-write list lets getInstance iterate while another thread registers.
	   */
	  private static final List<DBUtilImplFactory> s_implFactories = new java.util.concurrent.CopyOnWriteArrayList<DBUtilImplFactory>();

	  public static void registerImplFactory(DBUtilImplFactory factory)
	  {
	    s_implFactories.add(factory);
	  }

	  public static DBUtil getInstance(Connection conn)
	  {
	    return getInstance(null, conn);
	  }

	  /**
	   * Looks the connection up by name through the resolver; any exception from that lookup or
	   * from creating the instance is logged as a warning and null is returned, so callers have to
	   * check for null.
	   */
	  public static DBUtil getInstance(String cname)
	  {
	    DBUtil dbu = null;
	    try {
	      dbu = getInstance(cname, s_conns.getConnection(cname));
	    }
	    catch (Exception e)
	    {
	      LOGGER.log(Level.WARNING, e.getLocalizedMessage(), e);
	    }
	    return dbu;
	  }

	  /**
	   * Returns the cached DBUtil for the connection or builds one: each factory in order until
	   * one returns non-null, then the constructor registered for the connection type, then
	   * ThirdPartyUtil. Creation happens under the s_instanceMap lock, so two threads never build
	   * two instances for one connection. A name passed later is stored only if the cached
	   * instance has none, and an existing name is never replaced.
	   */
	  private static DBUtil getInstance(String cname, Connection conn)
	  {
	    assert (conn != null);

	    DBUtil returnValue = null;
	    synchronized (s_instanceMap) {
	      returnValue = s_instanceMap.get(conn);
	      if (returnValue == null)
	      {
	        String dbType = s_conns.getConnectionType(conn);

	        for (DBUtilImplFactory factory : s_implFactories) {
	          returnValue = factory.createImpl(dbType, DefaultConnectionIdentifier.createIdentifier(cname, conn));
	          if (returnValue != null) break;
	        }
	        Constructor delegate = (Constructor)s_utilImpls.get(dbType);
	        if (returnValue == null && delegate != null)
	        {
	          try {
	            returnValue = (DBUtil)delegate.newInstance(new Object[] { cname, conn });
	          }
	          catch (Throwable t)
	          {
	            // A failed reflective construction is logged and falls through to ThirdPartyUtil;
	            // ThreadDeath is rethrown so that stopping the thread still works.
	            if ((t instanceof ThreadDeath)) throw ((ThreadDeath)t);
	            LOGGER.severe(t.getLocalizedMessage());
	          }
	        }

	        if (returnValue == null) {
	          returnValue = new ThirdPartyUtil(cname, conn);
	        }
	        s_instanceMap.put(conn, returnValue);
	      } else if ((cname != null) && (returnValue.m_cname == null)) {
	        returnValue.m_cname = cname;
	      }
	    }
	    return returnValue;
	  }

	  /**
	   * Cancels the statement the given thread registered through setCurrentStatement. Returns
	   * false when that thread has none or the driver's cancel throws. Only executeOracleQuery
	   * registers a statement, and only while executeQuery runs, so queries started by other
	   * methods cannot be cancelled here.
	   */
	  public static boolean cancelExecution(Thread t)
	  {
	    synchronized (s_execThreadMap) {
	      Statement st = s_execThreadMap.get(t);
	      if (st != null) {
	        try {
	          st.cancel(); return true;
	        }
	        catch (SQLException e) {
	          return false;
	        }
	      }
	    }
	    return false;
	  }

	  /**
	   * Last SQL error that handleException stored instead of raising, kept per thread so
	   * concurrent callers sharing this instance each see only their own.
	   */
	  private ThreadLocal<SQLException> m_lastException = new ThreadLocal();

	  /**
	   * hasAccess results keyed by the lower-cased table name.
	   */
	  private Map<String, Boolean> m_accessCache = new HashMap();
	  private static final String VERSION_PATTERN = "[0-9]+\\.[0-9.]*[0-9]+";
	  /**
	   * Finds the first dotted number with at least two parts, e.g. "11.2.0.1.0" inside a longer
	   * banner; a lone "11" or "11." does not match.
	   */
	  private static final Pattern s_pattern = Pattern.compile("[0-9]+\\.[0-9.]*[0-9]+");
	  public static final Version ORACLE8_VERSION           = new Version("8");
	  public static final Version ORACLE8i_VERSION          = new Version("8.1");
	  public static final Version ORACLE9i_VERSION          = new Version("9");
	  public static final Version ORACLE9iR2_VERSION        = new Version("9.2");
	  public static final Version ORACLE10g_VERSION         = new Version("10.1");
	  public static final Version ORACLE10gR2_VERSION       = new Version("10.2");
	  public static final Version ORACLE11g_VERSION       = new Version("11");
	  public static final Version ORACLE12c_VERSION         = new Version("12");
	  /**
	   * Read once from the sqldev.debugbuild system property; it turns on the lock check in
	   * assertLock.
	   */
	  static final boolean DEBUG_BUILD = Boolean.getBoolean("sqldev.debugbuild");
	  // Nesting depth of assertLock calls on the current thread
	  private static ThreadLocal<Integer> s_lockCheckCount;

	  /**
	   * If OracleUtil's (String, Connection) constructor cannot be found, the error is logged and
	   * "Oracle" connections are left to the factories or ThirdPartyUtil.
	   */
	  static
	  {
	    try
	    {
	      registerUtilForType("Oracle", OracleUtil.class.getDeclaredConstructor(new Class[] { String.class, Connection.class }));
	    }
	    catch (Throwable t) {
	      if ((t instanceof ThreadDeath)) throw ((ThreadDeath)t);
	      LOGGER.severe(t.getLocalizedMessage());
	    }

	    // Every thread's nesting count starts at zero, so the first assertLock on a thread counts
	    // as the outermost call.
	    s_lockCheckCount = new ThreadLocal()
	    {
	      protected Integer initialValue()
	      {
	        return Integer.valueOf(0);
	      }
	    };
	  }

	  protected DBUtil(ConnectionIdentifier connId)
	  {
	    this(connId.getConnectionName(), connId.getConnection());
	  }

	  protected DBUtil(String cname, Connection conn)
	  {
	    this.m_cname = cname;
	    this.m_conn = conn;
	  }

	  /**
	   * The map is keyed by the calling thread, so a thread has at most one registered statement,
	   * and a later registration replaces the earlier one.
	   */
	  private synchronized void setCurrentStatement(Statement execStmt)
	  {
	    synchronized (s_execThreadMap) {
	      s_execThreadMap.put(Thread.currentThread(), execStmt);
	    }
	  }

	  private synchronized void clearCurrentStatement() {
	    synchronized (s_execThreadMap) {
	      s_execThreadMap.remove(Thread.currentThread());
	    }
	  }

	  public void setDBAction(String action)
	  {
	    throw new UnsupportedOperationException("setDBAction");
	  }

	  public void setDBModuleAction(String action)
	  {
	    throw new UnsupportedOperationException("setDBModuleAction");
	  }

	  /**
	   * Named binds are rewritten to positional ones. The result is the first column of the first
	   * row as a string, or null when there is no row or the operation fails.
	   */
	  public String executeReturnOneCol(String query, Map<String, ? extends Object> binds)
	  {
	    return executeNonOracleReturnOneCol(query, binds);
	  }

	  public String executeReturnOneCol(String query) {
	    return executeNonOracleReturnOneCol(query, null);
	  }

	  /**
	   * Runs under the connection lock; prepareNonOracleSql inlines {:name} placeholders and turns
	   * :name binds into "?" with their values in parse order. The statement and result set are
	   * closed in finally, so only the returned string outlives the call, and null, the default,
	   * comes back on failure.
	   */
	  private String executeNonOracleReturnOneCol(final String query, final Map<String, ?> binds) {
	    String val = (String)lockForOperation(new OperImpl() {
	      public String call() throws SQLException {
	        PrepareResult ppr = DBUtil.this.prepareNonOracleSql(query, binds);
	        String nonOracleQuery = ppr.getSQL();
	        List nonBinds = ppr.getBinds();
	        String newQuery = nonOracleQuery;
	        PreparedStatement execStmt = null;
	        ResultSet results = null;
	        try {
	          execStmt = DBUtil.this.m_conn.prepareStatement(newQuery);
	          DBUtil.bind(execStmt, nonBinds);
	          results = execStmt.executeQuery();
	          if (!results.next()) return null;
	          String returnString = results.getString(1);
	          return returnString;
	        } finally {
	          DBUtil.cleanup(execStmt, results);
	        }
	      }

	      public String getSQL() {
	        return query;
	      }
	    }
	    , null);

	    return val;
	  }

	  /**
	   * Keeps the :name markers in the text and binds by name through bind(String,
	   * PreparedStatement, Map), which drops map entries the query does not name; returns the
	   * first column of the first row, or null.
	   */
	  public final String executeOracleReturnOneCol(final String query, final Map<String, ?> binds)
	  {
	    String val = (String)lockForOperation(new OperImpl() {
	      public String getSQL() {
	        return query;
	      }

	      public String call() throws SQLException {
	        PreparedStatement execStmt = null;
	        ResultSet results = null;
	        try {
	          execStmt = DBUtil.this.m_conn.prepareCall(query);
	          DBUtil.bind(query, execStmt, binds);
	          results = execStmt.executeQuery();
	          if (!results.next()) return null;
	          String returnString = results.getString(1);
	          return returnString;
	        }
	        finally {
	          DBUtil.cleanup(execStmt, results);
	        }
	      }
	    }
	    , null);

	    return val;
	  }

	  /**
	   * List values go to parameter indexes 1, 2, ... in list order; the query text reaches
	   * prepareCall unchanged, so it has to contain positional markers matching the list.
	   */
	  public final String executeReturnOneCol(final String query, final List<?> binds)
	  {
	    String val = (String)lockForOperation(new OperImpl() {
	      public String getSQL() {
	        return query;
	      }

	      public String call() throws SQLException {
	        PreparedStatement execStmt = null;
	        ResultSet results = null;
	        try {
	          execStmt = DBUtil.this.m_conn.prepareCall(query);
	          DBUtil.bind(execStmt, binds);
	          results = execStmt.executeQuery();
	          if (!results.next()) return null;
	          String returnString = results.getString(1);
	          return returnString;
	        }
	        finally {
	          DBUtil.cleanup(execStmt, results);
	        }
	      }
	    }
	    , null);

	    return val;
	  }

	  /**
	   * Returns the driver's update count, or 0 when the lock is not granted or the statement
	   * fails; a null list runs the statement with no binds.
	   */
	  public final int executeUpdate(final String query, final List<?> binds)
	  {
	    int val = lockForOperation(new OperImpl() {
	      public String getSQL() {
	        return query;
	      }

	      public Integer call() throws SQLException {
	        PreparedStatement execStmt = null;
	        try {
	          execStmt = DBUtil.this.m_conn.prepareCall(query);
	          if (binds != null) {
	            DBUtil.bind(execStmt, binds);
	          }
	          int returnInt = execStmt.executeUpdate();
	          return Integer.valueOf(returnInt);
	        }
	        finally
	        {
	          DBUtil.cleanup(execStmt);
	        }
	      }
	    }
	    , Integer.valueOf(0)).intValue();

	    return val;
	  }

	  /**
	   * prepareExecute rewrites the named binds and binds them; the statement is closed in
	   * finally, and 0 comes back if preparing or running fails.
	   */
	  public final int executeUpdate(final String query, final Map<String, ?> binds)
	  {
	    int val = lockForOperation(new OperImpl() {
	      public String getSQL() {
	        return query;
	      }

	      public Integer call() throws SQLException {
	        PreparedStatement execStmt = null;
	        try {
	          execStmt = DBUtil.this.prepareExecute(query, binds);
	          int returnInt = execStmt.executeUpdate();
	          return Integer.valueOf(returnInt);
	        }
	        finally
	        {
	          DBUtil.cleanup(execStmt);
	        }
	      }
	    }
	    , Integer.valueOf(0)).intValue();

	    return val;
	  }

	  public final boolean execute(String query)
	  {
	    return execute(query, null, null);
	  }

	  public final boolean execute(String query, List<?> binds)
	  {
	    return execute(query, binds, null);
	  }

	  /**
	   * The result is JDBC's execute flag: true when the first result is a result set, false for
	   * an update count or on failure.
	   */
	  public final boolean execute(final String query, final List<?> binds, String name)
	  {
	    boolean val = lockForOperation(new OperImpl() {
	      public String getSQL() {
	        return query;
	      }

	      public Boolean call() throws SQLException {
	        PreparedStatement execStmt = null;
	        try {
	          execStmt = DBUtil.this.m_conn.prepareCall(query);
	          if (binds != null) {
	            DBUtil.bind(execStmt, binds);
	          }
	          boolean returnInt = execStmt.execute();
	          return Boolean.valueOf(returnInt);
	        }
	        finally
	        {
	          DBUtil.cleanup(execStmt);
	        }
	      }
	    }
	    , Boolean.valueOf(false)).booleanValue();

	    return val;
	  }

	  /**
	   * Returns a prepared, bound CallableStatement that the caller must close, or null on
	   * failure. It runs through assertLock, so the caller is expected to hold the connection lock
	   * already. Success clears the thread's last exception; a SQL error is raised or stored
	   * according to m_raiseError.
	   */
	  public final PreparedStatement prepareExecute(final String sql, final Map<String, ?> binds)
	  {
	    PreparedStatement st = null;
	    try {
	      st = (PreparedStatement)assertLock(new OperImpl()
	      {
	        public String getSQL() {
	          return sql;
	        }

	        public PreparedStatement call() throws Exception {
	          return DBUtil.this.prepareExecuteImpl(sql, binds);
	        }
	      });
	      clearLastException();
	    } catch (SQLException e) {
	      cleanup(st);
	      handleException(e, sql);
	      st = null;
	    } catch (Exception e) {
	      cleanup(st);
	      if (this.m_raiseError) {
	        s_conns.getExceptionReporter().raiseException(e);
	      } else {
	        LOGGER.severe(e.getMessage());
	      }
	      st = null;
	    }
	    return st;
	  }

	  /**
	   * Binds only when the rewrite found any. If binding fails, the statement is closed before
	   * the error is rethrown, so a failed prepare leaves no open statement behind.
	   */
	  protected PreparedStatement prepareExecuteImpl(String sql, Map<String, ?> binds)
	    throws SQLException
	  {
	    PrepareResult ppr = prepareNonOracleSql(sql, binds);
	    String nonOracleQuery = ppr.getSQL();
	    CallableStatement execStmt = this.m_conn.prepareCall(nonOracleQuery);
	    List nonBinds = ppr.getBinds();
	    try {
	      if (nonBinds.size() > 0) {
	        bind(execStmt, nonBinds);
	      }
	    } catch (SQLException | RuntimeException e) {
	      cleanup(execStmt);
	      throw e;
	    }
	    return execStmt;
	  }

	  /**
	   * Takes the connection lock, then prepares and runs the statement. Unlike execute(String,
	   * List, String), true here means only that the statement ran without an exception, not that
	   * it produced a result set.
	   */
	  public final boolean execute(final String sql, final Map<String, ?> binds)
	  {
	    boolean val = lockForOperation(new OperImpl()
	    {
	      public Boolean call()
	      {
	        PreparedStatement q = DBUtil.this.prepareExecute(sql, binds);
	        return Boolean.valueOf(DBUtil.this.execute(q));
	      }
	    }
	    , Boolean.valueOf(false)).booleanValue();

	    return val;
	  }

	  /**
	   * The statement is closed in finally whether it runs or throws; JDBC's result flag is
	   * dropped, and true means only that execute returned normally.
	   */
	  private boolean execute(PreparedStatement st) {
	    boolean done = false;

	    LockableOperation op = new OperImpl() {
	      public Boolean call() throws Exception {
	        try {
	          st.execute();
	          return true;
	        } finally {
	          DBUtil.cleanup(st);
	        }
	      }
	    };
	    try
	    {
	      done = ((Boolean)assertLock(op)).booleanValue();
	      clearLastException();
	    } catch (SQLException e) {
	      handleException(e, null);
	    } catch (Exception e) {
	      if (this.m_raiseError) {
	        s_conns.getExceptionReporter().raiseException(e);
	      } else {
	        LOGGER.severe(e.getMessage());
	      }
	    }

	    return done;
	  }

	  /**
	   * Binds by name, so the query keeps its :name markers. The open ResultSet is returned and
	   * the caller closes it, e.g. with closeResultSet, which also closes its statement. It runs
	   * through assertLock, so the caller is expected to hold the connection lock, and it returns
	   * null on failure.
	   */
	  public final ResultSet executeOracleQuery(final String query, final Map<String, ?> binds)
	  {
	    ResultSet results = null;

	    LockableOperation op = new OperImpl() {
	      public ResultSet call() throws SQLException {
	        PreparedStatement execStmt = null;
	        try {
	          execStmt = DBUtil.this.m_conn.prepareStatement(query);
	          if (binds != null) {
	            DBUtil.bind(query, execStmt, binds);
	          }
	          // Registered after binding and removed in finally, so cancelExecution can reach this
	          // statement only while its query is running.
	          DBUtil.this.setCurrentStatement(execStmt);
	          try {
	            ResultSet localResultSet = execStmt.executeQuery();
	            return localResultSet;
	          } catch (SQLException e) {
	            throw e;
	          }
	          finally
	          {
	            DBUtil.this.clearCurrentStatement();
	          }
	        } catch (SQLException e) {
	          // On failure the statement is closed here; on success it stays open behind the
	          // returned result set.
	          DBUtil.cleanup(execStmt);
	          throw e;
	        }
	      }
	    };
	    try {
	      results = (ResultSet)assertLock(op);
	      clearLastException();
	    } catch (SQLException e) {
	      handleException(e, query);
	    } catch (Exception e) {
	      if (this.m_raiseError) {
	        String cname = s_conns.getConnectionName(this.m_conn);
	        s_conns.getExceptionReporter().raiseException(e, cname);
	      } else {
	        LOGGER.severe(e.getMessage());
	      }
	    }
	    return results;
	  }

	  public ResultSet executeQuery(String query, Map<String, ?> binds)
	  {
	    return executeNonOracleQuery(query, binds);
	  }
	  
	  private String getQueryNonOracleQueryUsingMessageFormat(String queryInput, Map<String, ?> bindsInput) {
	    return prepareNonOracleSqlMsgFormat(queryInput, bindsInput).getSQL();
	  }
	  
	  /**
	   * Same rewrite as prepareNonOracleSql, but the map is read without a null check, so a query
	   * with binds needs a non-null map; a name missing from the map passes null to setObject. The
	   * caller closes the returned result set, which is null on failure.
	   */
	  private ResultSet executeNonOracleQuery(String queryInput, Map<String, ?> bindsInput) {
	      ResultSet results = null;
	      String query = queryInput;
	      Map<String, ?> binds = bindsInput;
	      String cname;
	      if (query.contains("{:")) {
	        query = getQueryNonOracleQueryUsingMessageFormat(queryInput, binds);
	      }
	      List<Bind> bindsL = Parser.getInstance().getBinds(query, true);
	      ArrayList<Object> bindV1 = new ArrayList<Object>();
	      StringBuilder munged = new StringBuilder(query);
	      // The shift arithmetic holds only if the parser returns binds in text order, so that
	      // every earlier replacement lies before the current bind.
	      for (Bind b: bindsL) {
	          bindV1.add(binds.get(b.getName()));
	          // the bind where the parser found it (the first ":name" of the text may be in a literal or comment)
	          int shift = query.length() - munged.length();
	          munged.replace(b.getBegin() - shift, b.getEnd() - shift, "?");
	      }
	      final String mungedQuery = munged.toString();

	      LockableOperation op = new OperImpl() {
	        public ResultSet call() throws SQLException {
	          PreparedStatement execStmt = null;
	          try {
	            execStmt = DBUtil.this.m_conn.prepareStatement(mungedQuery);
	            DBUtil.bind(execStmt, bindV1);
	            ResultSet localResultSet = execStmt.executeQuery();
	            return localResultSet;
	          } catch (SQLException e) {
	            DBUtil.cleanup(execStmt);
	            throw e;
	          }
	        }
	      };
	      try {
	        results = (ResultSet)assertLock(op);
	        clearLastException();
	      } catch (SQLException e) {
	        handleException(e, mungedQuery);
	      } catch (Exception e) {
	        if (this.m_raiseError) {
	          s_conns.getExceptionReporter().raiseException(e);
	        } else {
	          LOGGER.severe(e.getMessage());
	        }
	      }
	      return results;
	  }

	  /**
	   * prepareQuery rewrites named binds to "?", but the values come from the list by position;
	   * the caller closes the returned result set, which is null on failure.
	   */
	  public final ResultSet executeQuery(final String query, final List<?> binds)
	  {
	    ResultSet results = null;

	    LockableOperation op = new OperImpl() {
	      public ResultSet call() throws SQLException {
	        PreparedStatement execStmt = null;
	        try {
	          execStmt = DBUtil.this.prepareQuery(query);
	          if (binds != null) {
	            DBUtil.bind(execStmt, binds);
	          }
	          ResultSet localResultSet = execStmt.executeQuery();
	          return localResultSet;
	        } catch (SQLException e) {
	          DBUtil.cleanup(execStmt);
	          throw e;
	        }
	      }
	    };
	    try {
	      results = (ResultSet)assertLock(op);
	      clearLastException();
	    } catch (SQLException e) {
	      handleException(e, query);
	    } catch (Exception e) {
	      if (this.m_raiseError) {
	        s_conns.getExceptionReporter().raiseException(e);
	      } else {
	        LOGGER.severe(e.getMessage());
	      }
	    }
	    return results;
	  }

	  /**
	   * The first list holds the column names and each later list holds one row's values in column
	   * order, so a two-row query gives three lists. The method runs under the connection lock,
	   * closes the result set and its statement before returning, and returns null on failure.
	   */
	  public final List<List<?>> executeReturnListofList(final String query, final Map<String, ?> binds)
	  {
	    List data = (List)lockForOperation(new OperImpl() {
	      public List<List<?>> call() throws SQLException {
	        ResultSet res = DBUtil.this.executeQuery(query, binds);
	        List data;
	        try
	        {
	          data = new ArrayList();
	          List rowData = null;

	          String[] cols = new String[res.getMetaData().getColumnCount()];
	          List colNames = new ArrayList();
	          for (int i = 0; i < cols.length; i++) {
	            colNames.add(res.getMetaData().getColumnName(i + 1));
	          }
	          // first row holds the column names
	          data.add(colNames);
	          while (res.next()) {
	            rowData = new ArrayList();

	            for (int i = 0; i < cols.length; i++) {
	              rowData.add(res.getObject(i + 1));
	            }

	            data.add(rowData);
	          }
	        } catch (Throwable t) {
	          // Close errors are ignored here so that the original failure is the one rethrown to
	          // lockForOperation.
	          try {
	            DBUtil.cleanup(res);
	          }
	          catch (Exception e) {
	          }
	          throw t;
	        }
	        ArrayList rows = null;
	        try {
	          rows = (ArrayList)data;
	          DBUtil.cleanup(res);
	        }
	        catch (Exception e) {
	        }
	        return rows;
	      }
	    }
	    , null);

	    return data;
	  }

	  /**
	   * Returns one HashMap per row, keyed by column name, so two columns with the same name keep
	   * only the later value; it returns an empty list on failure.
	   */
	  public final List<Map<String, ?>> executeReturnList(final String query, final Map<String, ?> binds)
	  {
	    List data = lockForOperation(new OperImpl() {
	      public List<Map<String, ?>> call() throws SQLException {
	        ResultSet res = DBUtil.this.executeQuery(query, binds);
	        List data;
	        try
	        {
	          data = new ArrayList();
	          Map rowData = null;

	          String[] cols = new String[res.getMetaData().getColumnCount()];
	          for (int i = 0; i < cols.length; i++) {
	            cols[i] = res.getMetaData().getColumnName(i + 1);
	          }
	          while (res.next()) {
	            rowData = new HashMap();

	            for (int i = 0; i < cols.length; i++) {
	              rowData.put(cols[i], res.getObject(i + 1));

	            }

	            data.add(rowData);
	          }
	        } catch (Throwable t) {
	          try {
	            DBUtil.cleanup(res);
	          }
	          catch (Exception e) {
	          }
	          throw t;
	        }
	        ArrayList rows = null;
	        try {
	          rows = (ArrayList)data;
	          DBUtil.cleanup(res);
	        }
	        catch (Exception e) {
	        }
	        return rows;
	      }
	    }
	    , Collections.emptyList());

	    return data;
	  }

	  /**
	   * Flattens every row into one map, e.g. column NAME of the first row goes under "0.NAME" and
	   * of the second under "1.NAME"; it returns an empty map on failure.
	   */
	  public final Map<String, ?> executeReturnMap(final String query, final Map<String, ?> binds)
	  {
	    Map data = lockForOperation(new OperImpl() {
	      public Map<String, ?> call() throws SQLException {
	        Map rows = new HashMap();
	        ResultSet res = DBUtil.this.executeQuery(query, binds);
	        try
	        {
	          String[] cols = new String[res.getMetaData().getColumnCount()];
	          for (int i = 0; i < cols.length; i++) {
	            cols[i] = res.getMetaData().getColumnName(i + 1);
	          }
	          // keys are "<row index>.<column name>"
	          int counter = 0;
	          while (res.next()) {
	            for (int cNt = 0; cNt < cols.length; cNt++) {
	              rows.put(counter + "." + cols[cNt], res.getObject(cNt + 1));
	            }
	            counter++;
	          }
	        } finally {
	          DBUtil.cleanup(res);
	        }

	        return rows;
	      }
	    }
	    , Collections.EMPTY_MAP);

	    return (Map<String, ?>)data;
	  }

	  /**
	   * An empty map returns at once. On an OraclePreparedStatement each entry is bound by name
	   * with a setter chosen by value type. On any other statement the misuse is logged and the
	   * values are bound by position in the map's iteration order, which for a HashMap need not
	   * follow the order of the markers in the SQL.
	   */
	  public static void bind(PreparedStatement st, final Map<String, ?> binds)
	    throws SQLException
	  {
	    if (binds.size() == 0) {
	      return;
	    }

	    LockableOperation op = new StatementOperImpl(st) {
	      public Void call() throws SQLException {
	        if ((st instanceof OraclePreparedStatement)) {
	          OraclePreparedStatement op = (OraclePreparedStatement)st;
	          for (String o : binds.keySet()) {
	            Object value = binds.get(o);
	            try {
	              if (value == DBUtil.NULL_VALUE)
	                op.setNullAtName(o, 12);
	              else if ((value instanceof String))
	                op.setStringAtName(o, (String)value);
	              else if ((value instanceof BigDecimal))
	                op.setBigDecimalAtName(o, (BigDecimal)value);
	              else if ((value instanceof CLOB))
	                op.setCLOBAtName(o, (CLOB)value);
	              else
	                op.setObjectAtName(o, value);
	            }
	            catch (Exception e)
	            {
	            }

	          }

	        }
	        else
	        {
	          DBUtil.logStateException(new IllegalStateException("Non Oracle statement with bind names"), "{0} called with a non Oracle statement; {1} called {2}");

	          // fall back to positional binding in map iteration order
	          Iterator values = binds.values().iterator();

	          List binds = new ArrayList(16);
	          while (values.hasNext()) {
	            Object e = values.next();
	            binds.add(e);
	          }
	          DBUtil.bind(st, binds);
	        }

	        return null;
	      }
	    };
	    // Only a SQLException reaches the caller; any other exception from the operation stops
	    // here.
	    try
	    {
	      assertLock(op);
	    } catch (SQLException e) {
	      throw e;
	    } catch (Exception e) {
	    }
	  }

	  /**
	   * Binds element i to parameter i + 1 with the setter for its runtime type, checked top to
	   * bottom so the first matching branch wins; types not listed go through setObject. For
	   * example, ["x", 5, NULL_VALUE] gives setString(1), setInt(2), setNull(3). An empty list
	   * binds nothing.
	   */
	  public static void bind(PreparedStatement st, List<?> binds) throws SQLException
	  {
	    final List f_binds = binds;

	    StatementOperImpl op = new StatementOperImpl(st)
	    {
	      public Void call() throws SQLException {
	        int index = 1;
	        for (Object o : f_binds)
	        {
	          // An empty string binds as a VARCHAR null, the same as NULL_VALUE, rather than as an
	          // empty value.
	          if ((o == DBUtil.NULL_VALUE) || (((o instanceof String)) && (((String)o).equals(""))))
	          {
	            st.setNull(index, Types.VARCHAR);
	          }
	          else if ((o instanceof String)) {
	            st.setString(index, (String)o);
	          } else if ((o instanceof BigDecimal))
	            st.setBigDecimal(index, (BigDecimal)o);
	          else if ((o instanceof Date)) {
	            st.setDate(index, (Date)o);
	          }
	          else if ((o instanceof Integer))
	            st.setInt(index, ((Integer)o).intValue());
	          else if ((o instanceof Array))
	            st.setArray(index, (Array)o);
	          else if ((o instanceof Blob))
	            st.setBlob(index, (Blob)o);
	          else if ((o instanceof Boolean))
	            st.setBoolean(index, ((Boolean)o).booleanValue());
	          else if ((o instanceof Byte))
	            st.setByte(index, ((Byte)o).byteValue());
	          else if ((o instanceof byte[]))
	            st.setBytes(index, (byte[])o);
	          else if ((o instanceof Clob))
	            st.setClob(index, (Clob)o);
	          else if ((o instanceof Double))
	            st.setDouble(index, ((Double)o).doubleValue());
	          else if ((o instanceof Float))
	            st.setFloat(index, ((Float)o).floatValue());
	          else if ((o instanceof Integer))
	            st.setInt(index, ((Integer)o).intValue());
	          else if ((o instanceof Long))
	            st.setLong(index, ((Long)o).longValue());
	          else if ((o instanceof NClob))
	            st.setNClob(index, (NClob)o);
	          else if ((o instanceof String))
	            st.setNString(index, (String)o);
	          else if ((o instanceof Ref))
	            st.setRef(index, (Ref)o);
	          else if ((o instanceof RowId))
	            st.setRowId(index, (RowId)o);
	          else if ((o instanceof Short))
	            st.setShort(index, ((Short)o).shortValue());
	          else if ((o instanceof String))
	            st.setString(index, (String)o);
	          else if ((o instanceof SQLXML))
	            st.setSQLXML(index, (SQLXML)o);
	          else if ((o instanceof Time))
	            st.setTime(index, (Time)o);
	          else if ((o instanceof Timestamp))
	            st.setTimestamp(index, (Timestamp)o);
	          else if ((o instanceof URL))
	            st.setURL(index, (URL)o);
	          else {
	            st.setObject(index, o);
	          }
	          index++;
	        }

	        return null;
	      }
	    };
	    try {
	      assertLock(op);
	    } catch (SQLException e) {
	      throw e;
	    } catch (Exception e) {
	    }
	  }

	  public String getDBMSOUTPUT()
	  {
	    throw new UnsupportedOperationException("getDBMSOUTPUT");
	  }

	  /**
	   * Only logs the message through MessageLogging; unlike the private SQLException overload, it
	   * neither raises the error nor stores it for the thread.
	   */
	  public void handleException(Exception e)
	  {
	    String msg = e.getMessage();
	    MessageLogging.getInstance().log(msg);
	  }

	  /**
	   * A null connection yields the 10.1 constant without any lookup. Otherwise the version is
	   * cached per connection; the cache lock is not held while fetching, so two threads may both
	   * fetch and the later put wins.
	   */
	  public static Version getDbVersion(Connection conn)
	  {
	    if (conn == null) {
	      return ORACLE10g_VERSION;
	    }
	    Version version;
	    synchronized (VERSION_CACHE) {
	      version = VERSION_CACHE.get(conn);
	    }
	    if (version == null) {
	      version = getInstance(conn).fetchDbVersion();
	      synchronized (VERSION_CACHE) {
	        VERSION_CACHE.put(conn, version);
	      }
	    }
	    return version;
	  }

	  /**
	   * Runs fetchDbVersionImpl under the connection lock, with "10.1" as the result when the lock
	   * is not granted or the call fails, then keeps the first dotted number. For example,
	   * "12.2.0" stays as it is, a banner containing "Release 11.2.0.1.0" gives "11.2.0.1.0", and
	   * text without one gives "1.0.0".
	   */
	  private Version fetchDbVersion() {
	    String compatibility = lockForOperation(new OperImpl() {
	      public String call() throws Exception {
	        return DBUtil.this.fetchDbVersionImpl(); } } , "10.1");

	    Matcher digMatch = s_pattern.matcher(compatibility);

	    String compat = digMatch.find() ? digMatch.group() : "1.0.0";

	    return new Version(compat);
	  }

	  /**
	   * Builds "major.minor.0" from the driver metadata, e.g. 12 and 2 give "12.2.0". If those
	   * calls throw, it falls back to the product version string, and to "1.0.0" if that is
	   * unsupported; ThreadDeath is rethrown.
	   */
	  protected String fetchDbVersionImpl()
	    throws SQLException, ThreadDeath
	  {
	    String compatibility = null;
	    DatabaseMetaData metaData = this.m_conn.getMetaData();
	    try
	    {
	      compatibility = metaData.getDatabaseMajorVersion() + "." + metaData.getDatabaseMinorVersion() + ".0";
	    }
	    catch (Throwable t) {
	      if ((t instanceof ThreadDeath)) throw ((ThreadDeath)t);

	      try {
	        compatibility = metaData.getDatabaseProductVersion();
	      }
	      catch (UnsupportedOperationException e) {
	        compatibility = "1.0.0";
	      }
	    }
	    return compatibility;
	  }

	  /**
	   * Synchronized on the class; any exception while getting the connection or checking it is
	   * logged as a warning and gives false.
	   */
	  public static synchronized boolean checkVersion(String connName, Version maxVersion, Version minVersion)
	  {
	    try
	    {
	      return checkVersion(s_conns.getConnection(connName), maxVersion, minVersion);
	    } catch (Exception e) {
	      LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	    }
	    return false;
	  }

	  /**
	   * An UnsupportedOperationException while reading the version leaves it null, and
	   * checkVersion then treats the null version as matching.
	   */
	  public static boolean checkVersion(Connection connection, Version maxVersion, Version minVersion)
	  {
	    Version version = null;
	    try {
	      version = getDbVersion(connection); } catch (UnsupportedOperationException exp) {
	    }
	    return checkVersion(version, maxVersion, minVersion);
	  }

	  /**
	   * Inclusive range check in which a null bound is open: true when min <= version <= max, and
	   * always true for a null version. With min 10.1 and max 12, version 11.2 passes and 9.2
	   * fails.
	   */
	  public static boolean checkVersion(Version version, Version maxVersion, Version minVersion)
	  {
	    boolean correctVersion = false;
	    if ((null == version) || (((null == minVersion) || (0 >= minVersion.compareTo(version))) && ((null == maxVersion) || (0 <= maxVersion.compareTo(version)))))
	    {
	      correctVersion = true;
	    }
	    return correctVersion;
	  }

	  /**
	   * Returns an empty string rather than null when nothing has been recorded.
	   */
	  public final String getCurrentError()
	  {
	    return m_currentErrorString != null ? m_currentErrorString : "";
	  }

	  public int getErrorOffset(String query)
	  {
	    throw new UnsupportedOperationException("getErrorOffset");
	  }

	  public static String addDoubleQuote(String identifier) {
	    char quote = "\"".charAt(0);
	    return quoteIdentifier(identifier, quote);
	  }

	  public void setRaiseError(boolean raiseError) {
	    this.m_raiseError = raiseError;
	  }

	  /**
	   * Reserved words get the delimiter added on both sides directly; every other identifier is
	   * passed to Service.quoteIdentifier.
	   */
	  public static String quoteIdentifier(String identifier, char delimiter) {
	    return OracleUtil.getReservedWords().contains(identifier) ? delimiter + identifier + delimiter : 
	      Service.quoteIdentifier(identifier, delimiter);
	  }

	  public static List<String> getBinds(String query) {
	    return Parser.getInstance().getBindNames(query);
	  }

	  /** The bind names of the query, as {@link #getBinds(String)}. */
	  public static List<String> getBindNames(String query) {
	    return getBinds(query);
	  }

	  /** The bind names of the query, as {@link #getBinds(String, boolean)}. */
	  public static List<String> getBindNames(String query, boolean withPrefix) {
	    return getBinds(query, withPrefix);
	  }

	  public static List<String> getBinds(String query, boolean withPrefix) {
	    return Parser.getInstance().getBindNames(query, withPrefix);
	  }

	  /**
	   * A null map binds nothing. The bind names come from the parser, and only map entries with
	   * those names go to bind(PreparedStatement, Map); a query with :id and a map holding id and
	   * name binds only id.
	   */
	  public static void bind(String sourceData, PreparedStatement psStmt, Map source) throws SQLException
	  {
	    if (source != null) {
	      // only bind the entries whose names occur in the statement
	      Map tmpSrouce = new HashMap();
	      Iterator iterItems = source.keySet().iterator();
	      Object value = null;
	      Object key = null;
	      Set bindNames = new HashSet(getBinds(sourceData));
	      String sKey = null;
	      while (iterItems.hasNext()) {
	        sKey = (String)iterItems.next();
	        value = source.get(sKey);
	        if (bindNames.contains(sKey.intern())) {
	          tmpSrouce.put(sKey, source.get(sKey));
	        }
	      }
	      bind(psStmt, tmpSrouce);
	    }
	  }

	  /**
	   * A name containing any double quote has all quotes removed and keeps its case; any other
	   * name is upper-cased, so emp gives EMP.
	   */
	  public String scrubObjectName(String objName) {
	    return objName.indexOf("\"") > -1 ? objName.replaceAll("\"", "") : objName.toUpperCase();
	  }

	  /**
	   * Splits "obj@link" into its two parts, e.g. "emp@remote" gives emp and remote; no "@", or
	   * more than one, gives null.
	   */
	  public static String[] resolveDBLink(String objLink) {
	    String[] links = objLink.split("@");

	    if (links.length != 2) {
	      return null;
	    }
	    return links;
	  }

	  public Map<String, String> resolveName(String name)
	  {
	    return null;
	  }

	  public Map<String, String> resolveName(String objName, boolean owner)
	  {
	    return null;
	  }

	  /**
	   * Each bind, taken in parse order, gets a numbered name, the n-th bind getting n. The swap
	   * uses replaceFirst on the current text, so it hits the earliest remaining match of ":name",
	   * and the name is read as a regular expression.
	   */
	  public final String prepareOracleSql(String sql)
	  {
	    List<Bind> binds = Parser.getInstance().getBinds(sql, true);
	    String newQuery = sql;
	    int index = 1;
	    for (Bind b : binds) {
	      newQuery = newQuery.replaceFirst(":" + b.getName(), 
	        ":ZSqlDevUnIq" + index++);
	    }
	    return newQuery;
	  }

	  /**
	   * Replaces each bind the parser found with "?" at the parser's own offsets, so text that
	   * merely resembles a bind stays unchanged; no values are collected.
	   */
	  public final String prepareNonOracleSql(String sql)
	  {
	    List<Bind> binds = Parser.getInstance().getBinds(sql, true);
	    StringBuilder newQuery = new StringBuilder(sql);
	    // The shift is how much earlier replacements have shortened the text: after a
	    // two-character ":a" becomes "?", the shift is 1, and the next bind's offsets move back by
	    // 1.
	    for (Bind b : binds) {
	      // the bind where the parser found it (the first ":name" of the text may be in a literal or comment)
	      int shift = sql.length() - newQuery.length();
	      newQuery.replace(b.getBegin() - shift, b.getEnd() - shift, "?");
	    }
	    return newQuery.toString();
	  }

	  /**
	   * The caller owns the returned statement and binds its values afterwards; its markers are
	   * positional.
	   */
	  protected PreparedStatement prepareQuery(String query) throws SQLException {
	    String nonOracleQuery = prepareNonOracleSql(query);
	    PreparedStatement stmt = this.m_conn.prepareStatement(nonOracleQuery);
	    return stmt;
	  }

	  /**
	   * First inlines {:name} placeholders as text, then turns the remaining binds into "?" and
	   * collects their values from the map in the same order, so value i belongs to marker i + 1.
	   * A null map gives an empty value list, and a name missing from a non-null map adds a null
	   * entry.
	   */
	  public final PrepareResult prepareNonOracleSql(String sql, Map<String, ?> binds)
	  {
	    if (sql.indexOf("{:") != -1) {
	      sql = prepareNonOracleSqlMsgFormat(sql, binds).getSQL();
	    }
	    List<Bind> bindsL = Parser.getInstance().getBinds(sql, true);

	    List bindV = new ArrayList();
	    StringBuilder newQuery = new StringBuilder(sql);
	    for (Bind b : bindsL) {
	      if (binds != null) {
	        bindV.add(binds.get(b.getName()));
	      }
	      // the bind where the parser found it (the first ":name" of the text may be in a literal or comment)
	      int shift = sql.length() - newQuery.length();
	      newQuery.replace(b.getBegin() - shift, b.getEnd() - shift, "?");
	    }
	    return new PrepareResult(newQuery.toString(), bindV);
	  }

	  /**
	   * Inlines values into the SQL text instead of binding them. The returned PrepareResult
	   * carries the formatted text and the list of values that were inlined.
	   */
	  private PrepareResult prepareNonOracleSqlMsgFormat(String sql, Map<String, ?> binds)
	  {
	    int i = 0;
	    String originalQuery = sql;
	    List<Bind> bindsL = Parser.getInstance().getBinds(sql, true);
	    Object params = new ArrayList();
	    String newQuery = sql;

	    // turn each {:name} into a positional MessageFormat argument
	    for (Bind b : bindsL) {
	      if (binds != null) {
	        // A trimmed string value containing a space is quoted as a literal; any other string
	        // goes through identifier quoting. Numbers go in through toString, so MessageFormat
	        // adds no grouping separators.
	        if ((binds.get(b.getName()) instanceof String)) {
	          String tmp = ((String)binds.get(b.getName())).trim();

	          ((List)params).add(tmp.contains(" ") ? addDbQuotes(tmp, true) : 
	            addDbQuotes(tmp, false));
	        } else {
	          Object value = binds.get(b.getName());
	          ((List)params).add(value instanceof Number ? value.toString() : value);
	        }
	        // The bind found n-th turns the first remaining "{:name" into "{" followed by n - 1,
	        // which matches its index in params.
	        newQuery = newQuery.replaceFirst("\\{:" + b.getName(), "{" + Integer.toString(i++));
	      }
	    }

	    // Single quotes are doubled first because MessageFormat treats a single quote as an
	    // escape; 'x' in the SQL becomes ''x'' and is formatted back to 'x'.
	    String resultQuery = MessageFormat.format(newQuery.replaceAll("\\'", "''"), ((List)params).toArray());

	    return new PrepareResult(resultQuery, (List)params);
	  }

	  public final String addDbQuotes(String nonQuoted)
	  {
	    return addDbQuotes(nonQuoted, true);
	  }

	  /**
	   * As a literal, text that already contains the quote character is returned unchanged and any
	   * other text is wrapped, so my tab becomes "my tab"; otherwise the text goes through
	   * quoteIdentifier with the same character.
	   */
	  public String addDbQuotes(String nonQuoted, boolean isLiteral) {
	    char quoteChar = getQuoteCharacter();
	    if (isLiteral) {
	      return nonQuoted.indexOf(quoteChar) >= 0 ? nonQuoted : quoteChar + nonQuoted + quoteChar;
	    }

	    return quoteIdentifier(nonQuoted, quoteChar);
	  }

	  /**
	   * addDbQuotes takes its character from this method, so an override changes both the literal
	   * and the identifier paths.
	   */
	  protected char getQuoteCharacter() {
	    return "\"".charAt(0);
	  }

	  /**
	   * Reads and clears: a second call returns null until another error is stored on this thread.
	   */
	  public final SQLException getLastException() {
	    SQLException lastException = peekLastException();
	    clearLastException();
	    return lastException;
	  }

	  private void clearLastException() {
	    this.m_lastException.set(null);
	  }

	  private void setLastException(SQLException e) {
	    this.m_lastException.set(e);
	  }

	  private SQLException peekLastException() {
	    return this.m_lastException.get();
	  }

	  /**
	   * A still-unread error from earlier on this thread is logged as unhandled, then cleared.
	   * With m_raiseError set, the new error goes to the exception reporter with the connection
	   * name, the query and offset -1; otherwise it becomes the thread's last exception.
	   */
	  private void handleException(SQLException e, String query) {
	    SQLException lastException = getLastException();
	    if (lastException != null) {
	      LOGGER.severe(MessageFormat.format(Messages.getString("DBUtil_UNHANDLED_EXCEPTION"), new Object[] { lastException.getLocalizedMessage() }));
	    }
	    if (this.m_raiseError) {
	      s_conns.getExceptionReporter().raiseException(e, this.m_cname, query, -1);
	    }
	    else {
	      setLastException(e);
	    }
	  }

	  /**
	   * Splits a sample banner on spaces and prints each token, marking the tokens with
	   * digit-dot-digit-dot runs, such as "11.2.0.1.0".
	   */
	  public static void main(String[] args) throws Exception {
	    String version = "Oracle Database 11g Enterprise Edition Release 11.2.0.1.0 - 64bit Production";

	    String[] vers = version.split(" ");

	    String dig = ".*[0-9]\\.+[0-9]\\.+.*";

	    for (String s : vers) {
	      System.out.println(s);
	      if (Pattern.matches(dig, s)) {
	        String compat = s;
	        System.out.println("--Matched"); } 
	    }
	  }

	  public static boolean hasTransaction(String connName) {
	    return getInstance(connName).hasTransaction();
	  }

	  public static boolean hasTransaction(Connection conn)
	  {
	    return getInstance(conn).hasTransaction();
	  }

	  protected boolean hasTransaction()
	  {
	    throw new UnsupportedOperationException("hasTransaction");
	  }

	  /**
	   * A null connection counts as not alive, and no instance is asked.
	   */
	  public static boolean isOracleConnectionAlive(Connection connection)
	  {
	    if (connection == null) return false;
	    return getInstance(connection).isOracleConnectionAlive();
	  }

	  protected boolean isOracleConnectionAlive()
	  {
	    throw new UnsupportedOperationException("isOracleConnectionAlive");
	  }

	  /**
	   * Base for operations tied to this instance: getConnection returns m_conn, so
	   * lockForOperation and assertLock work on this instance's own connection. There is no SQL
	   * text and the offset is -1 unless a subclass overrides them.
	   */
	  protected abstract class OperImpl<V> implements DBUtil.LockableOperation<V>
	  {
	    protected OperImpl() {}

	    /** For a subclass naming its DBUtil: the operation runs on that DBUtil's connection. */
	    protected OperImpl(DBUtil util) {}

	    public Connection getConnection() { return DBUtil.this.m_conn; }

	    public String getSQL() {
	      return null;
	    }
	    public int getOffset() {
	      return -1;
	    }
	  }

	  /**
	   * Static form used by the static bind methods: its connection comes from the statement, so
	   * assertLock checks the connection the statement was created on. Getting that connection can
	   * throw SQLException, which the bind methods pass on.
	   */
	  private abstract static class StatementOperImpl<V>
	    implements DBUtil.LockableOperation<V>
	  {
	    private Connection m_conn;

	    private StatementOperImpl(Statement st)
	      throws SQLException
	    {
	      this.m_conn = st.getConnection();
	    }

	    public Connection getConnection() {
	      return this.m_conn;
	    }

	    public String getSQL() {
	      return null;
	    }
	    public int getOffset() {
	      return -1;
	    }
	  }

	  /**
	   * A Callable that also names the connection to lock, the SQL for error reports and an error
	   * offset.
	   */
	  protected static abstract interface LockableOperation<V> extends Callable<V>
	  {
	    public abstract Connection getConnection();

	    public abstract String getSQL();

	    public abstract int getOffset();
	  }

	  /**
	   * Runs op while holding the resolver's lock on its connection and releases the lock in
	   * finally; if the lock is not granted, op is skipped and defaultReturn comes back. SQL
	   * errors go to handleException, and other errors are raised or logged with their message
	   * kept for getCurrentError. Every failing case returns defaultReturn.
	   */
	  protected <V> V lockForOperation(DBUtil.LockableOperation<V> op, V defaultReturn)
	  {
	    V rv = defaultReturn;
	    Connection conn = op.getConnection();
	    if (s_conns.lock(conn)) {
	      try {
	        SQLException lastException = peekLastException();
	        rv = op.call();

	        // The last exception is cleared only if op did not store a new one; if an inner
	        // prepareExecute stored an error, the reference differs and that error stays readable
	        // through getLastException.
	        if (lastException == peekLastException())
	        {
	          clearLastException();
	        }
	      } catch (SQLException e) {
	        handleException(e, op.getSQL());
	      } catch (Exception e) {
	        if (this.m_raiseError) {
	          s_conns.getExceptionReporter().raiseException(e);
	        }
	        else {
	          m_currentErrorString = e.getMessage();
	          LOGGER.info(e.getMessage());
	        }
	      }
	      finally
	      {
	        s_conns.unlock(conn);
	      }
	    }

	    return rv;
	  }

	  /**
	   * Takes no lock itself: it counts nesting per thread and, in debug builds, logs when the
	   * outermost call runs without the connection lock. The count is restored in finally, so an
	   * exception inside op cannot leave it raised.
	   */
	  private static <V> V assertLock(DBUtil.LockableOperation<V> op) throws Exception
	  {
	    // in debug builds, report outermost calls made without holding the connection lock
	    if ((DEBUG_BUILD) && (s_lockCheckCount.get().intValue() == 0) && (!s_conns.checkLock(op.getConnection())))
	    {
	      logStateException(new IllegalMonitorStateException(Messages.getString("DBUtil.112")), "Illegal Lock State: {0} requires connection lock to be held. {1} called {2} without it");
	    }

	    s_lockCheckCount.set(Integer.valueOf(s_lockCheckCount.get().intValue() + 1));
	    try {
	      return op.call();
	    } finally {
	      s_lockCheckCount.set(Integer.valueOf(s_lockCheckCount.get().intValue() - 1));
	    }
	  }

	  /**
	   * Element 0 of the new exception's trace is where it was created, and element 1 is the
	   * method that called it. The loop walks on to the first frame of another class and reports
	   * the caller's method name, that outside frame and the frame just before it.
	   */
	  private static void logStateException(Exception e, String message)
	  {
	    StackTraceElement[] elements = e.getStackTrace();
	    int cnt = 1;
	    StackTraceElement caller = elements[(cnt++)];
	    String cClassName = caller.getClassName();
	    StackTraceElement previous = null;
	    StackTraceElement trace = null;

	    // find the first frame outside the caller's class
	    for (; cnt < elements.length; cnt++) {
	      trace = elements[cnt];
	      if (!cClassName.equals(trace.getClassName())) {
	        previous = elements[(cnt - 1)];
	        break;
	      }

	    }

	    Object[] args = { caller.getMethodName(), trace.toString(), previous.toString() };
	    MessageLogging.getInstance().reportAPIException(MessageFormat.format(message, args), e, caller.getMethodName());

	    LOGGER.log(Level.SEVERE, message, args);
	  }

	  protected static void cleanup(Statement stmt)
	  {
	    cleanup(stmt, null);
	  }

	  /**
	   * Also closes the statement behind the result set, so a caller of the query methods needs
	   * only this call to release both.
	   */
	  protected static void cleanup(ResultSet res)
	  {
	    if (res != null) {
	      Statement stmt = null;
	      try {
	        stmt = res.getStatement();
	      } catch (SQLException e) {
	        LOGGER.warning(e.getLocalizedMessage());
	      }
	      cleanup(stmt, res);
	    }
	  }

	  /**
	   * Closes the result set first, then the statement. Null arguments are skipped, and a failure
	   * closing one is logged as a warning without stopping the other.
	   */
	  protected static void cleanup(Statement stmt, ResultSet rset) {
	    if (rset != null)
	      try {
	        rset.close();
	      } catch (Exception e) {
	        LOGGER.warning(e.getLocalizedMessage());
	      }
	    if (stmt != null)
	      try {
	        stmt.close();
	      } catch (Exception e) {
	        LOGGER.warning(e.getLocalizedMessage());
	      }
	  }

	  public static void closeResultSet(ResultSet resultSet) {
	    cleanup(resultSet);
	  }

	  /**
	   * Reads only the cache and never the database; it returns UNDEF for a table not yet checked.
	   */
	  public TriState hasAccessCached(String tableName) {
	    tableName = tableName.toLowerCase();
	    if (this.m_accessCache.containsKey(tableName)) {
	      return this.m_accessCache.get(tableName) == Boolean.TRUE ? TriState.TRUE : TriState.FALSE;
	    }
	    return TriState.UNDEF;
	  }

	  /**
	   * The cache key is the lower-cased name, so EMP and emp share one entry; the first call runs
	   * checkAccess and later calls reuse its answer. Without a connection it returns false and
	   * caches nothing.
	   */
	  public final boolean hasAccess(String tableName)
	  {
	    tableName = tableName.toLowerCase();
	    if (this.m_accessCache.containsKey(tableName)) {
	      return this.m_accessCache.get(tableName).booleanValue();
	    }
	    boolean retVal = false;
	    if (this.m_conn != null) {
	      retVal = checkAccess(tableName);
	      this.m_accessCache.put(tableName, retVal);
	    }
	    return retVal;
	  }

	  /**
	   * Probes with "select 1 from <table> where 1=2", which returns no rows but fails if the
	   * table cannot be read. A SQLException means no access and is logged at info level; other
	   * exceptions propagate to the caller.
	   */
	  protected boolean checkAccess(String tableName) {
	    boolean retVal = false;
	    try {
	      Statement stmt = this.m_conn.createStatement();
	      Throwable primary = null;
	      try { stmt.execute("select 1 from " + tableName + " where 1=2");
	        retVal = true;
	      } catch (Throwable t) {
	        primary = t; throw t;
	      }
	      finally
	      {
	        if (stmt != null) if (primary != null) try { stmt.close(); } catch (Throwable suppressed) { primary.addSuppressed(suppressed); } else stmt.close();  
	      } } catch (SQLException e) {
	      LOGGER.info(tableName + oracle.dbtools.raptor.query.Messages.getString("QueryUtils.31"));
	    }
	    return retVal;
	  }
	}
