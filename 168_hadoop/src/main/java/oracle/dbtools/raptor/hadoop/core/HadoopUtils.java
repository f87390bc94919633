/*
 * Static helpers that link an Oracle database, Hive and a remote host reached over SSH. The
 * database helpers lock a named connection, run a query through DBUtil, gather the rows into a
 * Vector, map or string, and unlock in a finally block; they report database errors through
 * logging or a default result rather than an exception. The Hive helpers fetch DDL or describe
 * output with quoted names and split DDL text into column and partition lists. The SQL builders
 * turn an ExtractObject's columns, partitions and predicate into select text. The SSH helpers run
 * scripts on shell or exec channels and copy files over SFTP; an SSH session must be stored in
 * HadoopProperties before getSSHSessionLocation is called, because the location is built from it
 * and cached there.
 */
package oracle.dbtools.raptor.hadoop.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.hadoop.ui.HadoopWizArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostConnection;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.transfer.location.SshLocation;
import oracle.dbtools.transfer.location.SshSessionLocation;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.javatools.dialogs.ExceptionDialog;

import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.util.io.IoUtils;
import org.apache.sshd.sftp.client.fs.SftpFileSystem;
import org.apache.sshd.sftp.client.fs.SftpFileSystemProvider;

public class HadoopUtils {

  /**
   * Line ending used by getTerm when SQL built by getSQL and getWhere is joined across partitions.
   */
  public static final String NEW_LINE = "\n";

  /**
   * True only for a connection that the registry does not mark as Oracle and whose "subtype"
   * property equals "Hive" exactly, so case matters.
   */
  public static boolean isHiveConnection(String connectionName) {
    if (!Connections.getInstance().isOracle(connectionName)) {
      if (Connections.getInstance().getConnectionInfo(connectionName).getProperty("subtype").equals("Hive")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Resolves the registered name of the live connection and defers to the name-based overload.
   */
  public static DBObject getDBO(Connection con, String schemaName, String objectType, String objectName) {
    String connectionName = Connections.getInstance().getConnectionName(con);
    return getDBO(connectionName, schemaName, objectType, objectName);
  }

  /**
   * Builds a "sqldev.nav" navigator URL from connection, object type and schema, then appends the
   * object name, so the DBObject is addressed by URL and not by a database lookup.
   */
  public static DBObject getDBO(String connectionName, String schemaName, String objectType, String objectName) {
    URL url = DBURLFormatHelper.getURL("sqldev.nav", connectionName, null, objectType, schemaName);
    url = DBURLFormatHelper.getURL(url, objectName);
    return new DBObject(url);
  }

  public static Vector<String> getDirectories(DBObject ora) {
    return getDirectories(ora, null);
  }

  /**
   * The schema name argument is used as a directory name prefix filter, not as an owner.
   */
  public static Vector<String> getDirectories(DBObject ora, String schemaName) {
    return getDirectories(ora.getConnectionName(), schemaName);
  }

  /**
   * Returns directory names visible in all_directories; when a prefix is given, only names
   * starting with it are kept. If the connection cannot be locked, the result is an empty Vector.
   */
  public static Vector<String> getDirectories(String connectionName, String schemaName) {
    ResultSet rs = null;
    Vector<String> ret = new Vector<>();
    try {
      if (Connections.getInstance().lock(connectionName)) {
        try {
          DBUtil util = DBUtil.getInstance(connectionName);
          String sql = "select DIRECTORY_NAME from all_directories";
          Map<String, String> binds = new HashMap<>();
          // A null or empty prefix drops the where clause; "HDFS" binds as "HDFS%" through the
          // LIKE.
          if (!(schemaName == null || schemaName.isEmpty())) {
            sql += " where DIRECTORY_NAME like :DNAME";
            binds.put("DNAME", schemaName + "%");
          }
          rs = util.executeQuery(sql, binds);
          while (rs.next()) {
            String dirName = rs.getString(1);
            ret.add(dirName);
          }
        } catch (SQLException e) {
          // Database errors are logged at fine level and anything else at warn; either way the
          // rows read so far are returned.
          Logger.fine(HadoopUtils.class, e);
        } catch (Exception e) {
          Logger.warn(HadoopUtils.class, e);
        } finally {
          if (rs != null) {
            DBUtil.closeResultSet(rs);
          }
          // The unlock sits in the finally block so the connection lock is released even when the
          // query throws.
          Connections.getInstance().unlock(connectionName);
        }
      }
    } finally {

    }
    return ret;
  }

  public static Vector<String> getPartitionViews(String connectionName, String partitionViewName) {
    // The view name is placed into the SQL text as given and not bound, so the caller supplies a
    // valid name.
    return getResultAsVector(connectionName, "select view_name from " + partitionViewName);
  }

  /**
   * Same lock, query, collect and unlock pattern as getDirectories, but runs the given SQL with no
   * binds and keeps the first column of each row.
   */
  private static Vector<String> getResultAsVector(String connectionName, String sql) {
    ResultSet rs = null;
    Vector<String> ret = new Vector<>();
    try {
      if (Connections.getInstance().lock(connectionName)) {
        try {
          DBUtil util = DBUtil.getInstance(connectionName);
          rs = util.executeQuery(sql, Collections.EMPTY_MAP);
          while (rs.next()) {
            String dirName = rs.getString(1);
            ret.add(dirName);
          }
        } catch (SQLException e) {
          Logger.fine(HadoopUtils.class, e);
        } catch (Exception e) {
          Logger.warn(HadoopUtils.class, e);
        } finally {
          if (rs != null) {
            DBUtil.closeResultSet(rs);
          }
          Connections.getInstance().unlock(connectionName);
        }
      }
    } finally {

    }
    return ret;
  }

  /**
   * Like getDirectories but maps each directory name to its server path, with the same optional
   * prefix filter; the map is empty when the lock fails.
   */
  public static HashMap<String, String> getDirectoriesAndPaths(String connectionName, String schemaName) {
    ResultSet rs = null;
    HashMap<String, String> ret = new HashMap<String, String>();
    try {
      if (Connections.getInstance().lock(connectionName)) {
        try {
          DBUtil util = DBUtil.getInstance(connectionName);
          String sql = "select DIRECTORY_NAME, DIRECTORY_PATH from all_directories";
          Map<String, String> binds = new HashMap<>();
          if (!(schemaName == null || schemaName.isEmpty())) {
            sql += " where DIRECTORY_NAME like :DNAME";
            binds.put("DNAME", schemaName + "%");
          }
          rs = util.executeQuery(sql, binds);
          while (rs.next()) {
            String dirName = rs.getString(1);
            String dirPath = rs.getString(2);

            ret.put(dirName, dirPath);
          }
        } catch (SQLException e) {
          Logger.fine(HadoopUtils.class, e);
        } catch (Exception e) {
          Logger.warn(HadoopUtils.class, e);
        } finally {
          if (rs != null) {
            DBUtil.closeResultSet(rs);
          }
          Connections.getInstance().unlock(connectionName);
        }
      }
    } finally {

    }
    return ret;
  }

  public static String getDirectoryPath(String con, String dname) {
    DBUtil util = DBUtil.getInstance(con);
    String ret = getDirectoryPath(util, dname);
    return ret;
  }

  public static String getDirectoryPath(Connection con, String dname) {
    DBUtil util = DBUtil.getInstance(con);
    String ret = getDirectoryPath(util, dname);
    return ret;
  }

  /**
   * DBUtil does not throw here; an error is read back afterwards from getLastException and only
   * logged, so the caller receives whatever executeReturnOneCol returned.
   */
  public static String getDirectoryPath(DBUtil util, String dname) {
    String ret = null;
    try {
      Map<String, String> binds = new HashMap<>();
      binds.put("DNAME", dname);
      ret = util.executeReturnOneCol("select DIRECTORY_PATH from all_directories where DIRECTORY_NAME = :DNAME",
          binds);
    } finally {
      SQLException se = util.getLastException();
      if (se != null) {
        Logger.fine(HadoopUtils.class, se);
      }
    }
    return ret;
  }

  public static boolean isExternalTable(DBObject ora) {
    return isExternalTable(ora.getConnectionName(), ora.getSchemaName(), ora.getObjectName());
  }

  /**
   * Counts matching rows in all_external_tables for the exact owner and table name; a database
   * error recorded on DBUtil makes the answer false.
   */
  public static boolean isExternalTable(String connectionName, String owner, String tableName) {
    DBUtil util = DBUtil.getInstance(connectionName);
    String count;
    try {
      String sql = "select count(*) from all_external_tables where table_name = :TNAME and OWNER = :OWNER";
      Map<String, String> bindObjs = new HashMap<>();
      bindObjs.put("TNAME", tableName);
      bindObjs.put("OWNER", owner);
      count = util.executeReturnOneCol(sql, bindObjs);
    } finally {
      SQLException se = util.getLastException();
      if (se != null) {
        Logger.fine(HadoopUtils.class, se);
        return false;
      }
    }
    // Any count other than "0" means the table is external.
    return !count.equals("0");
  }

  /**
   * Walks down the cause chain while the current throwable is a TaskException and has a cause, so
   * a task failure wrapping an IOException yields the IOException.
   */
  public static Throwable unravelTaskException(TaskException e) {
    Throwable fe = e;
    while (fe instanceof TaskException) {
      Throwable cause = fe.getCause();
      if (cause == null) {
        break;
      }
      fe = cause;
    }

    return fe;
  }

  public static String getGlobalName(String connectionName) {
    DBUtil util = DBUtil.getInstance(connectionName);
    String ret = getGlobalName(util);
    return ret;
  }

  public static String getGlobalName(Connection con) {
    DBUtil util = DBUtil.getInstance(con);
    String ret = getGlobalName(util);
    return ret;
  }

  /**
   * Reads the database global name; errors are logged at fine level and the value returned is what
   * executeReturnOneCol produced.
   */
  public static String getGlobalName(DBUtil util) {
    String ret = null;
    try {
      ret = util.executeReturnOneCol("select GLOBAL_NAME from global_name");
    } finally {
      SQLException se = util.getLastException();
      if (se != null) {
        Logger.fine(HadoopUtils.class, se);
      }
    }
    return ret;
  }

  /**
   * Reads the table's DEGREE setting; a database error or a null value both fall back to "4".
   */
  public static String getTableDegree(DBObject ora) {
    DBUtil util = DBUtil.getInstance(ora.getConnection());
    Map<String, String> binds = new HashMap<>();
    binds.put("TNAME", ora.getObjectName());
    binds.put("OWNER", ora.getSchemaName());
    String degree = util.executeReturnOneCol("select DEGREE from all_tables where TABLE_NAME = :TNAME and OWNER = :OWNER",
        binds);
    SQLException se = util.getLastException();
    if (se != null) {
      Logger.warn(HadoopUtils.class, se);
      degree = "4";
    }
    degree = (degree == null) ? "4" : degree;
    return degree;
  }

  /**
   * True as soon as all_part_tables has one row for the owner and table; a SQLException or a
   * failed lock gives false.
   */
  public static boolean isTablePartitioned(BasicDBObject ora) {
    ResultSet rs = null;
    try {
      if (Connections.getInstance().lock(ora.getConnectionName())) {
        try {
          DBUtil util = DBUtil.getInstance(ora.getConnection());
          Map<String, String> binds = new HashMap<>();
          binds.put("TNAME", ora.getObjectName());
          binds.put("OWNER", ora.getSchemaName());
          rs =
              util.executeQuery("select 1 from all_part_tables where TABLE_NAME = :TNAME and OWNER = :OWNER", binds);
          if (rs != null) {
            while (rs.next()) {
              return true;
            }
          }
        } catch (SQLException e) {
          return false;
        } finally {
          // Closing and unlocking happen in finally, so they also run after the early return from
          // inside the loop.
          DBUtil.closeResultSet(rs);
          Connections.getInstance().unlock(ora.getConnectionName());
        }
      }
    } finally {

    }
    return false;
  }

  /**
   * Runs Hive "describe formatted" on the quoted schema and table and joins the first column of
   * every row with no separator; errors are logged and leave the text read so far.
   */
  public static String getHiveDescribe(DBObject ora) {
    StringBuffer desc = new StringBuffer();
    ResultSet rs = null;
    if (Connections.getInstance().lock(ora.getConnectionName())) {
      try {
        DBUtil util = DBUtil.getInstance(ora.getConnection());
        String ddl = "describe formatted " + hiveIdentifier(ora.getSchemaName()) + "." + hiveIdentifier(ora.getObjectName());
        rs = util.executeQuery(ddl, Collections.EMPTY_MAP);

        while (rs.next()) {
          desc.append(rs.getString(1));
        }
      } catch (SQLException se) {
        Logger.warn(HadoopUtils.class, se);
      } finally {
        DBUtil.closeResultSet(rs);
        Connections.getInstance().unlock(ora.getConnectionName());
      }
    }
    return desc.toString();
  }

  /**
   * Runs "show create table" and joins the returned rows with no separator, so the DDL comes back
   * as one string; an empty string means the lock failed or no rows came back.
   */
  public static String getHiveDDL(DBObject ora) {
    StringBuffer sb = new StringBuffer();
    ResultSet rs = null;
    if (Connections.getInstance().lock(ora.getConnectionName())) {
      try {
        DBUtil util = DBUtil.getInstance(ora.getConnection());
        String ddl = "show create table " + hiveIdentifier(ora.getSchemaName()) + "." + hiveIdentifier(ora.getObjectName());
        rs = util.executeQuery(ddl, Collections.EMPTY_MAP);

        while (rs.next()) {
          sb.append(rs.getString(1));
        }
      } catch (SQLException se) {
        /* blindly fail */
        Logger.warn(HadoopUtils.class, se);
      } finally {
        DBUtil.closeResultSet(rs);
        Connections.getInstance().unlock(ora.getConnectionName());
      }
    }
    return sb.toString();
  }

  /**
   * Splits the text between the first "(" and the first ")" of the DDL on commas and trims each
   * piece; with no "(" or ")" an empty array is returned.
   */
  public static String[] getHiveColumns(String ddl) {
    String colTxt = "";
    String COLBEG = "(";
    String COLEND = ")";
    int colbeg = ddl.indexOf(COLBEG);
    if (colbeg != -1) {
      int colend = ddl.indexOf(COLEND);
      if (colend != -1) {
        // The end index is the first ")" anywhere in the text, so for "(a int, b string)" the
        // text is "a int, b string".
        colTxt = ddl.substring(colbeg + 1, colend);
        String[] cols = colTxt.split(",");
        int subbegidx = -1;
        for (int i = 0; i < cols.length; i++) {
          cols[i] = cols[i].trim();
          int subbeg = cols[i].indexOf(COLEND);
          if (subbeg != -1) {
            int subend = cols[i].indexOf(COLBEG);
            if (subend == -1) {
              cols[i] = cols[i].substring(0, subbeg - 1);
              subbegidx = i;
              break;
            }
          }
        }
        if (subbegidx == -1) {
          return cols;
        } else {
          String[] scols = new String[subbegidx];
          for (int i = 0; i < subbegidx; i++) {
            scols[i] = cols[i];
          }
          return cols;
        }
      }
    }
    return new String[0];
  }

  /**
   * Finds the case-sensitive marker "PARTITIONED BY (" and splits up to the next ")"; for
   * "PARTITIONED BY (dt string, region string)" the result is "dt string" and "region string".
   */
  public static String[] getHivePartitionKeys(String ddl) {
    String partTxt = "";
    String PARTBEG = "PARTITIONED BY (";
    String PARTEND = ")";
    int parttitionbeg = ddl.indexOf(PARTBEG);
    if (parttitionbeg != -1) {
      partTxt = ddl.substring(parttitionbeg + PARTBEG.length());

      int partitionend = partTxt.indexOf(PARTEND);
      if (partitionend != -1) {
        partTxt = partTxt.substring(0, partitionend);
        String[] cols = partTxt.split(",");
        for (int i = 0; i < cols.length; i++) {
          cols[i] = cols[i].trim();
        }
        return cols;
      }
    }
    return new String[0];
  }

  /**
   * Asks Hive for tables in the schema matching the quoted table name; any non-empty answer counts
   * as existing, and an exception is logged and gives false.
   */
  public static boolean existsHive(Connection c, String schema, String table) {
    DBUtil util = DBUtil.getInstance(c);
    String ret;
    try {
      ret = util.executeReturnOneCol(" show tables in " + hiveIdentifier(schema) + " " + hiveLiteral(table));
      if (ret != null && !ret.isEmpty()) {
        return true;
      }
    } catch (Exception e) {
      SQLException se = util.getLastException();
      if (se != null) {
        Logger.fine(HadoopUtils.class, se);
      }
    }
    return false;
  }

  /**
   * Wraps a name in backticks and doubles any backtick inside, so a`b becomes `a``b`.
   */
  private static String hiveIdentifier(String name) {
    return "`" + name.replace("`", "``") + "`";
  }

  /**
   * Backslashes are escaped before quotes; the other order would double the backslash just added
   * before each quote. O'Neil becomes 'O\'Neil'.
   */
  private static String hiveLiteral(String value) {
    return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
  }

  public static String getTerm() {
    return NEW_LINE;
  }

  /** A path for the remote shell as one word (as the loader's options page quotes its job directory). */
  public static String shellQuote(String value) {
    // Each embedded quote closes the string, adds an escaped quote and reopens it, so it's becomes
    // 'it'\''s'.
    return "'" + value.replace("'", "'\\''") + "'";
  }

  /**
   * Schema and object name are each passed through DBUtil.addDoubleQuote and joined with a dot.
   */
  public static String getQualifiedTableName(ExtractObject tbl) {
    BasicDBObject ora = tbl.getDBObject();
    String ret = DBUtil.addDoubleQuote(ora.getSchemaName()) + "." + DBUtil.addDoubleQuote(ora.getObjectName());
    return ret;
  }

  /**
   * Builds the extract query; a null or empty partition list, or the single entry "*", means the
   * whole table with one optional where clause.
   */
  public static String getSQL(ExtractObject tbl) {
    String sql = "";
    ArrayList<String> plist = tbl.getPartitions();
    BasicDBObject ora = tbl.getDBObject();
    String tname = DBUtil.addDoubleQuote(ora.getSchemaName()) + "." + DBUtil.addDoubleQuote(ora.getObjectName());
    if (plist == null || plist.isEmpty() || (plist.size() == 1 && plist.get(0).equals("*"))) {
      String where = getPredicate(tbl);
      return "select " + tbl.getColumns() + " from " + tname + where;
    }
    StringBuffer csql = new StringBuffer();
    // Each partition gets its own select with the same predicate, followed by a line end and "
    // UNION ALL ".
    for (String p : plist) {
      String where = getPredicate(tbl);

      csql.append("select " + tbl.getColumns() + " from " + tname + " PARTITION (" + p + ") " + where + getTerm()
          + " UNION ALL ");
    }
    sql = csql.toString();
    // Cutting the last 10 characters removes "UNION ALL " from the final branch and leaves the
    // line end and one space.
    sql = sql.substring(0, sql.length() - 10);
    return sql;
  }

  /**
   * Returns only the clause that follows the table name: the raw where text when no partitions are
   * chosen, otherwise the partition clauses joined by UNION ALL and cut the same way as in getSQL.
   */
  public static String getWhere(ExtractObject tbl) {
    String sql = "";
    ArrayList<String> plist = tbl.getPartitions();
    if (plist == null || plist.isEmpty() || (plist.size() == 1 && plist.get(0).equals("*"))) {
      String where = tbl.getWhere();
      return where;
    }
    StringBuffer csql = new StringBuffer();
    for (String p : plist) {
      String where = getPredicate(tbl);

      csql.append(" PARTITION (" + p + ") " + where + getTerm() + " UNION ALL ");
    }
    sql = csql.toString();
    sql = sql.substring(0, sql.length() - 10);
    return sql;
  }

  /**
   * Adds a leading " WHERE " unless the trimmed text already starts with "where" in any case; "x >
   * 1" becomes " WHERE x > 1" and an empty string stays empty.
   */
  public static String getPredicate(ExtractObject tbl) {
    String where = tbl.getWhere();
    final String wstring = "where";
    if (!where.equals("")) {
      if (where.trim().toLowerCase().indexOf(wstring) != 0)
        where = " WHERE " + where;
    }
    return where;
  }

  /** Execute a DDL statement.
   *  @return An error message on failure, null on success.
   */
  public static String execDDL(Connection con, String conn, String sql) {
    // The statement is closed after use; a failed lock is reported through the message text
    // rather than an exception.
    if (Connections.getInstance().lock(con)) {
      try (Statement stmt = con.createStatement()) {
        stmt.executeUpdate(sql);
      } catch (Exception e) {
        return e.getMessage();
      } finally {
        Connections.getInstance().unlock(con);
      }
      return null;
    } else {
      return HadoopWizArb.format("EXEC_LOCK_FAILED", conn);
    }
  }

  /** Execute an Update statement using DBUtil.
   *  @return An error message on failure, null on success.
   */
  public static String execUpdate(String conn, String sql) {
    // Null stays the result unless DBUtil records an exception, whose localized message is
    // returned instead.
    String errmsg = null;
    DBUtil util = DBUtil.getInstance(conn);
    try {
      util.executeUpdate(sql, Collections.EMPTY_MAP);
    } finally {
      SQLException se = util.getLastException();
      if (se != null) {
        errmsg = se.getLocalizedMessage();
      }
    }
    return errmsg;
  }

  /**
   * Takes the schema from the object's navigator URL, which can differ from the object's own
   * schema name.
   */
  public static String getFolderSchema(DBObject ora) {
    String urlSchema = DBURLFormatHelper.getSchema(ora.getURL());
    return urlSchema;

  }

  public static String getTempName(String prefix) {
    // Year, month and day, then hour, minutes, seconds and milliseconds; e.g. 10:07:42.123 on
    // 15 March 2024 gives "240315_100742123".
    SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd_HHmmssSSS");
    StringBuilder ret = new StringBuilder(formatter.format(new Date()));
    return prefix + "_" + ret;
  }

  /**
   * Creates, connects and caches the transfer location on the first call; later calls return the
   * cached one without reconnecting.
   */
  public static SshSessionLocation getSSHSessionLocation(HadoopProperties props) throws IOException {
    ClientSession session = (ClientSession) props.get(HadoopKeys.SSH_SESSION);
    SshSessionLocation loc = (SshSessionLocation) props.get(HadoopKeys.SSH_SESSION_LOCATION);
    if (loc == null) {
      loc = new SshSessionLocation(session);
      loc.connect();
      props.put(HadoopKeys.SSH_SESSION_LOCATION, loc);
    }
    return loc;
  }

  /**
   * The host name is stored in all cases; the user is stored only when the descriptor lookup
   * succeeds, and a failed lookup is logged and gives null.
   */
  public static HostDescriptor setSshHostProperties(HadoopProperties hprops, String sshHostName) {
    hprops.put(HadoopKeys.SSH_HOST, sshHostName);
    HostDescriptor hostDesc = null;
    try {
      hostDesc = Client.getInstance().getStore().getHostDescriptor(sshHostName);
      hprops.put(HadoopKeys.SSH_USER, hostDesc.getUsername());
    } catch (Exception e) {
      Logger.warn(HadoopUtils.class, e);
    }
    return hostDesc;
  }

  /**
   * Callback for the outcome of a background task, invoked on the Swing event thread by
   * addListenerToTask.
   */
  private interface SshRaptorTaskHandler {
    public enum State {
      FINISHED, FAILED, CANCELLED
    }

    void taskEnded(final State state, RaptorTaskEvent tev);
  }

  /**
   * Maps the cancelled, failed and finished task events to one handler call, so the handler need
   * not tell them apart by method.
   */
  private static void addListenerToTask(RaptorTask task, final SshRaptorTaskHandler handler) {
    task.getDescriptor().addListener(new RaptorTaskAdapter() {
      @Override
      public void taskCancelled(RaptorTaskEvent tev) {
        dispatchTaskCompletion(SshRaptorTaskHandler.State.CANCELLED, tev);
      }

      @Override
      public void taskFailed(RaptorTaskEvent tev) {
        dispatchTaskCompletion(SshRaptorTaskHandler.State.FAILED, tev);
      }

      @Override
      public void taskFinished(RaptorTaskEvent tev) {
        dispatchTaskCompletion(SshRaptorTaskHandler.State.FINISHED, tev);
      }

      // Runs the handler at once when already on the event dispatch thread, otherwise queues it
      // there so the handler can touch Swing components.
      private void dispatchTaskCompletion(final SshRaptorTaskHandler.State state, final RaptorTaskEvent tev) {

        Runnable r = new Runnable() {
          public void run() {
            handler.taskEnded(state, tev);
          }
        };
        if (SwingUtilities.isEventDispatchThread()) {
          r.run();
        } else {
          SwingUtilities.invokeLater(r);
        }
      }
    });
  }

  /**
   * Background task that yields an open host connection, shows in the task viewer and cannot be
   * cancelled.
   */
  static public abstract class SshTask extends RaptorTask<HostConnection> {
    SshTask(String name) {
      super(name, true, IRaptorTaskRunMode.TASKVIEWER);
      setCancellable(false);
    }
  }

  /**
   * The connection is opened when the task runs, not when it is built; an IOException becomes a
   * TaskException that unravelTaskException can unwrap.
   */
  static public SshTask getOpenSshConnectionTask(final HostDescriptor hostDesc) {
    return new SshTask("!Open SSH Connection!") {
      @Override
      protected HostConnection doWork() throws TaskException {
        try {
          return Client.getInstance().openConnection(hostDesc);
        } catch (IOException ioe) {
          throw new TaskException(ioe);
        }
      }
    };
  } // getOpenSshConnectionTask

  /**
   * User, password and URL are read from the cloned connection properties; each getter returns
   * null when no clone is stored.
   */
  public static String getOracleUser(HadoopProperties props) {
    Properties connProps = (Properties) props.get(HadoopKeys.ORA_CONN_INFO_CLONE);
    return (connProps == null) ? null : connProps.getProperty("user");
  }

  public static String getOraclePass(HadoopProperties props) {
    Properties connProps = (Properties) props.get(HadoopKeys.ORA_CONN_INFO_CLONE);
    return (connProps == null) ? null : connProps.getProperty("password");
  }

  public static String getOracleUrl(HadoopProperties props) {
    Properties connProps = (Properties) props.get(HadoopKeys.ORA_CONN_INFO_CLONE);
    // A custom URL takes precedence over the plain url property.
    return (connProps == null) ? null : connProps.getProperty("customUrl", connProps.getProperty("url")); // the registry's: url
  }

  /**
   * Delegates to the location, which uses the local and remote directories to place and run the
   * script.
   */
  public static ScriptOutput copyAndExecuteScript(SshLocation loc, String ldir, String rdir, String script) {
    ScriptOutput so = loc.executeScript(ldir, rdir, script);
    return so;
  }

  /**
   * One minute, in milliseconds, allowed for opening an SSH channel.
   */
  private static int timeout = 1000 * 60;

  public static ScriptOutput executeScript(ClientSession sess, String script) {
    return executeScript(sess, script, null);
  }

  /**
   * Feeds the script to a remote shell through its standard input, captures stdout and stderr in
   * memory and returns them with the exit status. Errors are logged and handed to ExceptionHandler
   * instead of thrown, so the caller gets a ScriptOutput with whatever was set.
   */
  public static ScriptOutput executeScript(ClientSession sess, String script, Map<String, String> env) {
    assert script != null;
    Logger.fine(HadoopUtils.class, "script = \"" + script + "\"");
    ChannelShell shell = null;
    String nl = "\n";
    // Terminate the script with an explicit exit so the shell reports its status and closes
    final String extra_exit = "exit $?\n";
    script += nl + extra_exit;

    ScriptOutput ret = new ScriptOutput();
    try {

      // Channel creation is synchronized on the session, as are the other helpers that open
      // channels on it.
      synchronized (sess) {
        assert sess != null && sess.isOpen();
        shell = sess.createShellChannel();
      }

      ByteArrayInputStream bais = new ByteArrayInputStream(script.getBytes());
      ByteArrayOutputStream bao = new ByteArrayOutputStream(2048);
      ByteArrayOutputStream bae = new ByteArrayOutputStream(2048);

      shell.setIn(bais);
      shell.setOut(bao);
      shell.setErr(bae);

      // Environment entries are set before open so they are sent with the channel request.
      if (env != null && !env.isEmpty()) { // Optionally, put some additional environment variables in
        for (Map.Entry<String, String> e : env.entrySet()) {
          shell.setEnv(e.getKey(), e.getValue());
        }
      }

      // Waits at most the timeout for the channel to open; verify throws if it does not.
      shell.open().verify(timeout);
      // Checks every half second; all input is already queued, so EOF marks the end of the remote
      // output.
      do {
        Thread.sleep(500); // poll until the remote side signals EOF
      } while (!shell.isEofSignalled());

      ret.stdout = bao.toString();
      ret.stderr = bae.toString();
      ret.rc = shell.getExitStatus();
      shell.close();
    } catch (IOException ioe) {
      Logger.severe(HadoopUtils.class, HadoopWizArb.getString("SSH_ERROR1"), ioe);
      ExceptionHandler.handleException(ioe);
    } catch (Exception e) {
      Logger.severe(HadoopUtils.class, HadoopWizArb.getString("SSH_ERROR2"), e);
      ExceptionHandler.handleException(e);
    } catch (Throwable e) {
      Logger.severe(HadoopUtils.class, HadoopWizArb.getString("SSH_ERROR2"), e);
      ExceptionHandler.handleException(e);
    } finally {
      if (shell != null) {
        // close(false) closes the channel at once; it runs after the graceful close on success and
        // is the only close on failure.
        shell.close(false);
      }
    }
    return ret;
  }

  public static ScriptOutput executeCommand(ClientSession sess, String script) {
    return executeSecureCommand(sess, script, null);
  }

  /**
   * Runs one command on an exec channel and reads its output while it runs, unlike executeScript
   * which sends the text through a shell. On an exception the logged failure leaves the
   * ScriptOutput only partly filled.
   */
  public static ScriptOutput executeSecureCommand(ClientSession sess, String script, Hashtable<String, String> env) {
    assert script != null;
    Logger.fine(HadoopUtils.class, "script = \"" + script + "\"");
    ChannelExec channel = null;
    ScriptOutput so = new ScriptOutput();

    try {
      // Creation, environment and open all happen under the session lock, so environment is set
      // before the request is sent.
      synchronized (sess) {
        assert sess != null && sess.isOpen();
        channel = sess.createExecChannel(script);
        if (env != null && !env.isEmpty()) { // Optionally, put some additional environment variables in
          for (Map.Entry<String, String> e : env.entrySet()) {
            channel.setEnv(e.getKey(), e.getValue());
          }
        }
        channel.open().verify(timeout);
      }

      // Get the standard output, standard error and standard input streams
      DataInputStream output_stream = new DataInputStream(channel.getInvertedOut());
      DataInputStream error_stream = new DataInputStream(channel.getInvertedErr());
      DataOutputStream in_stream = new DataOutputStream(channel.getInvertedIn());
      // The command is given no input: its end is sent now (the served SSH library's channel refuses
      // a close of its input once the command has ended, which failed each command after its output).
      in_stream.close();

      // Raw bytes are collected and decoded only once, after all reads finish.
      ByteArrayOutputStream stdout = new ByteArrayOutputStream(); // decoded once read: a character's bytes may span two reads
      int cnt = 0;
      byte[] bbuff = new byte[1024];

      // Read the output_stream until the channel has been closed and drained
      while (true) {
        // Read the output stream if available
        if (output_stream.available() > 0) {
          cnt = output_stream.read(bbuff, 0, bbuff.length);

          if (cnt >= 0) {
            stdout.write(bbuff, 0, cnt);
            continue;
          }
        }

        // Break the loop if the channel has been closed(main shell
        // dies)
        if (channel.isClosed()) {
          // A closed channel may still hold buffered output, so the loop continues until it is
          // drained.
          if (output_stream.available() > 0) {
            continue;
          }
          break;
        }

        // Else, wait for a second
        try {
          Thread.sleep(1000);
        } catch (Exception ee) {
        }
      }
      so.stdout = stdout.toString();
      ByteArrayOutputStream stderr = new ByteArrayOutputStream();

      // Read the error_stream
      while (error_stream.available() > 0) {
        cnt = error_stream.read(bbuff, 0, bbuff.length);

        if (cnt < 0) {
          break;
        }
        stderr.write(bbuff, 0, cnt);
      }
      so.stderr = stderr.toString();
      // The exit status is taken after the channel is closed, so the remote side has reported it.
      so.rc = channel.getExitStatus();
      // Close the streams
      output_stream.close();
      channel.close();
      return so;
    } catch (IOException ioe) {
      Logger.severe(HadoopUtils.class, HadoopWizArb.getString("SSH_ERROR1"), ioe);
    } catch (Exception e) {
      Logger.severe(HadoopUtils.class, HadoopWizArb.getString("SSH_ERROR2"), e);
    } finally {
      if (channel != null) {
        channel.close(false);
      }
    }
    return so;
  }

  /**
   * Reuses the SFTP file system already registered for this session and creates one only when none
   * exists.
   */
  private static SftpFileSystem createFileSystem(ClientSession sess) throws IOException {
    SftpFileSystemProvider p = new SftpFileSystemProvider(Client.getInstance().getSSHClient());
    SftpFileSystem fs = p.getFileSystem(SftpFileSystemProvider.getFileSystemIdentifier(sess));
    if (fs == null) {
      fs = p.newFileSystem(sess);
    }
    return fs;
  }

  /**
   * Copies a remote file into the caller's stream and returns the number of bytes copied; the
   * output stream is not closed here. A closed or null session fails at once with an IOException.
   */
  public static long getFile(ClientSession sess, String source, OutputStream bao) throws IOException {
    Logger.fine(HadoopUtils.class, source);

    String errMsg = "";
    if (sess == null || !sess.isOpen()) {
      String errmsg = HadoopWizArb.getString("SESSION_UNAVAIL");
      throw new IOException(errmsg);
    }

    long ret = 0;
    try {

      SftpFileSystem fs;
      synchronized (sess) {
        assert sess != null && sess.isOpen();
        fs = createFileSystem(sess);
      }
      try (InputStream is2 = Files.newInputStream(fs.getPath(source));) {
        ret = IoUtils.copy(is2, bao);
      }
    } catch (Exception e) {
      String errmsg = HadoopWizArb.format("COPY_FAILED", source);
      Logger.warn(HadoopUtils.class, errmsg, e);
      // IOExceptions pass through unchanged; anything else is wrapped with a message naming the
      // source path.
      if (e instanceof IOException)
        throw (IOException) e;
      else
        throw new IOException(errmsg, e);
    }
    Logger.fine(HadoopUtils.class, ret + " bytes written");
    return ret;
  }

  /**
   * Writes the stream's bytes to the remote path, replacing any file there, and returns the byte
   * count; failures are logged at fine level and rethrown as IOException.
   */
  public static long putFile(ClientSession sess, String dest, ByteArrayInputStream is) throws IOException {
    Logger.fine(HadoopUtils.class, dest);
    String errMsg = "";
    if (sess == null || !sess.isOpen()) {
      String errmsg = HadoopWizArb.getString("SESSION_UNAVAIL");
      throw new IOException(errmsg);
    }

    long ret = 0;
    try {
      SftpFileSystem fs;
      synchronized (sess) {
        assert sess != null && sess.isOpen();
        fs = createFileSystem(sess);
      }
      try (OutputStream os2 = Files.newOutputStream(fs.getPath(dest));) {
        ret = IoUtils.copy(is, os2);
      }
    } catch (Exception e) {
      String errmsg = HadoopWizArb.format("COPY_FAILED", dest);
      Logger.fine(HadoopUtils.class, errmsg, e);
      if (e instanceof IOException)
        throw (IOException) e;
      else
        throw new IOException(errmsg, e);
    }
    Logger.fine(HadoopUtils.class, ret + " bytes written");
    return ret;
  }

  public static String getUniqueName(String object) {
    // Same pattern style as getTempName: month and day, then hour, minutes, seconds and
    // milliseconds, appended straight after the object name with no separator.
    SimpleDateFormat formatter = new SimpleDateFormat("MMdd_HHmmssSSS");
    // For object "T1" at 10:07:42.123 on 15 March the name is "T10315_100742123".
    StringBuilder ret = new StringBuilder(formatter.format(new Date()));
    return object + ret;
  }

  /**
   * Two objects match only when connection, schema, type and name are all equal, with case
   * counted.
   */
  public static boolean isSame(DBObject a, DBObject b) {
    return a.getConnectionName().equals(b.getConnectionName())
        && a.getSchemaName().equals(b.getSchemaName()) && a.getObjectType().equals(b.getObjectType())
        && a.getObjectName().equals(b.getObjectName());
  }

  public static boolean isSame(BasicDBObject a, BasicDBObject b) {
    return a.getConnectionName().equals(b.getConnectionName()) && a.getSchemaName().equals(b.getSchemaName())
        && a.getObjectType().equals(b.getObjectType()) && a.getObjectName().equals(b.getObjectName());
  }

  /**
   * Shows a dialog over the IDE main window whose text is the given message, a blank line and the
   * innermost non-IO cause's message.
   */
  private static void reportException(Throwable e, String title, String message) {
    Throwable target = unravelException(e);
    String fmessage = MessageFormat.format("{0}\n\n{1}", message, target.getLocalizedMessage());
    ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), target, title, fmessage, null);
  }

  /**
   * Walks down the cause chain while the current throwable is an IOException and has a cause, so
   * an IOException wrapping a SQLException yields the SQLException.
   */
  private static Throwable unravelException(Throwable e) {
    Throwable fe = e;

    while (fe instanceof IOException) {
      Throwable cause = fe.getCause();
      if (cause == null) {
        break;
      }
      fe = cause;
    }
    return fe;
  }
}
