/*
 * Keeps the connection state and query-object list for spatial query views. Setting a connection
 * name looks it up through the Connections registry and records the connection, the name, and
 * whether it is Oracle. The connection's user name is read on request under a connection lock, and
 * query objects sit in one internal list found by type.
 */
package oracle.dbtools.spatial.views.tables;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class QueryListModel {
  public static final String KEY_SPATIAL_QUERY_LIST_MODEL = "SPATIAL_QUERY_LIST_MODEL";
  public static final int GEOMETRY_OBJ = 0;
  public static final int ALL_OBJECTS = 1000;

  private String connectionSourceName;
  private String connectionUser;
  private Connection connectionSource;
  private int dataObjectType;
  private boolean isConnectionOra;
  private ArrayList<QueryObject> queryObjectList = new ArrayList<QueryObject>();
  private HashMap<String, Object> extendedObjectProperties = new HashMap<String, Object>();

  public QueryListModel() {
    super();
    dataObjectType = GEOMETRY_OBJ;
  }

  public QueryListModel(JTable dataTable, String connectionSourceName) {
    super();
    dataObjectType = GEOMETRY_OBJ;
    setConnectionSourceProperties(connectionSourceName);
  }

  private void setConnectionSourceProperties(String connectionSourceName) {
    try {
      // On DBException the previous name and connection both stay in place (null on first use).
      connectionSource = Connections.getInstance().getConnection(connectionSourceName);
      this.connectionSourceName = connectionSourceName;
    } catch (DBException e) {
      // The message is the top stack frame, and the full exception is attached.
      Logger.getLogger(this.getClass().getName())
          .log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      return;
    }
    // Reached only after a successful lookup, so each change of connection clears the stored user
    // and asks the registry afresh whether it is Oracle.
    connectionUser = "";
    isConnectionOra = Connections.getInstance().isOracle(connectionSourceName);
  }

  public void setConnectionSourceName(String connectionSourceName) {
    setConnectionSourceProperties(connectionSourceName);
  }

  public String getConnectionName() {
    return connectionSourceName;
  }


  public Connection getConnection() {
    return connectionSource;
  }

  /**
   * Get the user name of connection
   * @return name or empty
   */
  public String getConnectionUser(Connection con) {
    // Records whether the lock was actually taken, so the finally block unlocks only a lock this
    // call holds; any exception leaves the result empty.
    boolean locked = false;
    String userName = "";
    try {
      locked = Connections.getInstance().lock(con, true);
      if (con != null && locked) {
        userName = con.getMetaData().getUserName();
      }
    } catch (Exception e) {
      Logger.getLogger(this.getClass().getName())
          .log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    } finally {
      if (con != null && locked) {
        Connections.getInstance().unlock(con);
      }
    }
    return userName;
  }

  /**
   * Linear scan that returns the first object whose type equals obj, or null when none matches;
   * with duplicate types only the first is found.
   */
  private QueryObject getQueryObject(int obj) {
    for (QueryObject queryObject : queryObjectList)
      if (queryObject.getType() == obj) {
        return queryObject;
      }
    return null;
  }


  public boolean isConnectionOracle() {
    return isConnectionOra;
  }

  public ArrayList<QueryObject> getList(int type) {
    // Every type value falls to default and gets the live internal list itself, so callers that
    // change it change the model.
    switch (type) {
      default:
        return queryObjectList;
    }
  }
}
