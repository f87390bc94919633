/*
 * Adds connection helpers on top of the translator task base: getting a named connection, reading
 * the schema user name from its metadata, and checking whether a package already exists for an
 * owner. getConnection and getSchemaName return null instead of throwing when the connection or
 * metadata lookup fails.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.gui.SEMessages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.db.DBException;

public abstract class ABablefishInstallTask extends ABabelfishTask {
  DBObject _node = null;
  String _userName = null;
  String _translatorType = null;
  
  public ABablefishInstallTask(final String title) {
    super(title);
  }

  public ABablefishInstallTask(final String title, final boolean background) {
    super(title, background);
  }

  public ABablefishInstallTask(final String title, final boolean background, final IRaptorTaskRunMode mode) {
    super(title, background, mode);
  }

  protected Connection getConnection(String connName) {
    Connection conn = null;
    try {
      conn = Connections.getInstance().getConnection(connName);
    } catch (DBException e1) {
      conn = null;
    }
    return conn;
  }

  /**
   * Both a DBException from the connection lookup and an SQLException from the metadata give null.
   */
  protected String getSchemaName(String connName) {
    String userName = null;
    Connection conn = null;
    try {
      conn = Connections.getInstance().getConnection(connName);
      try {
        userName = conn.getMetaData().getUserName();
      } catch (SQLException e) {
        userName = null;
      }
    } catch (DBException e1) {
      conn = null;
    }
    return userName;
  }

  /**
   * Looks up a package with the owner matched exactly and the name upper-cased. When the query
   * returns "1", this returns the formatted PackageExists message naming owner.package; otherwise
   * it returns null.
   */
  protected String checkPackage(Connection conn,String userName, String packageName) {
    HashMap<String,String> args = new HashMap<String,String>();
    args.put("OWNER", userName);
    args.put("PACKAGENAME", packageName);
    DBUtil dbUtil = DBUtil.getInstance(conn);
    String val = dbUtil
        .executeOracleReturnOneCol(
            "select 1 from all_objects where owner=:OWNER and object_type='PACKAGE' and object_name=UPPER(:PACKAGENAME)", args);
    if (val != null && val.equals("1")) {
      return SEMessages.format("PackageExists", userName + "." + packageName);
    }
    return null;
  }

  
}
