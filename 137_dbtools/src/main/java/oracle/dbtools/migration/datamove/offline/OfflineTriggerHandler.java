/*
 * Reads the triggers of one catalog and schema from the repository's MGV_ALL_TABLE_TRIGGERS view
 * for the handler's connection id and collects them in the inherited m_disabledTriggers set.
 * getTriggers adds each row and returns that same set, so triggers from earlier calls stay in it
 * and a caller holding the set sees later additions. disableTriggers never reaches a database: the
 * public form passes a null connection, and the protected form throws IllegalArgumentException for
 * a null and a non-null connection alike.
 */
package oracle.dbtools.migration.datamove.offline;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.online.TriggerHandler;

/**
 * OfflineTriggerHandler - trigger handling for offline data move, where triggers are only read from the repository
 */
public class OfflineTriggerHandler extends TriggerHandler
{

  /**
   * The three placeholders are bound in order to the connection id, the catalog name and the
   * schema name.
   */
  private static final String            GET_TRIGGERS_QUERY              = "SELECT TRIGGER_NAME, SCHEMA_NAME FROM MGV_ALL_TABLE_TRIGGERS WHERE CONNECTION_ID = ? AND CATALOG_NAME = ? AND SCHEMA_NAME = ?"; 

  public OfflineTriggerHandler(DBObjectId connectionId, PersistenceManager pers)
  {
    super(connectionId, pers);
  }
  
  /**
   * Delegates without a live connection for the given catalog and schema
   * @param catalog
   * @param schema
   * @param disable
   */
  public void disableTriggers(String catalog, String schema, boolean disable)
  {
    Connection conn = null;

    disableTriggers(conn, catalog, schema, disable);
  }
  
  
  /**
   * Rejects any connection argument, null or not
   * @param conn
   * @param catalog
   * @param schema
   * @param disable
   */
  protected void disableTriggers(Connection conn, String catalog, String schema, boolean disable) {

    // The public overload always arrives here with null, so it throws with the TriggerHandler.1
    // message.
    if (conn == null) {
          throw new IllegalArgumentException(oracle.dbtools.migration.datamove.online.Messages.getString("TriggerHandler.1"));
      }

    if (conn != null){
          throw new IllegalArgumentException(oracle.dbtools.migration.datamove.online.Messages.getString("TriggerHandler.2"));
    }

      PreparedStatement stmt =  null;
      ResultSet rs = null;


      try
      {
          try
          {
              stmt = m_persistenceManager.getPreparedStatement(GET_TRIGGERS_QUERY);
              stmt.setLong(1, m_connectionId.getId());
              stmt.setString(2, catalog);
              stmt.setString(3, schema);
              rs = stmt.executeQuery();
          }
          catch (SQLException e)
          {
              s_log.warning(e.getLocalizedMessage());
              // A query failure is logged, and the method returns without recording anything.
              return;
          }
          try
          {
              if (rs != null){
                  while (rs.next()) {
                      TriggerInformation ti = new TriggerInformation(rs);
                      boolean isSuccessful = false;
                      if (conn != null){
                          isSuccessful = issueTriggerStmt(conn, ti.getDisableStatment(disable));
                      }
                      // A trigger is recorded only when its disable or enable statement was issued
                      // successfully.
                      if (isSuccessful){
                          m_disabledTriggers.add(ti);
                      }
                  }
              }
              rs.close();
          }
          catch (SQLException e)
          {
              s_log.warning(e.getLocalizedMessage());
          }
      }
      finally{
          CloseableResultSet.close(null, rs);
      }

  }

  /**
   * Reads the triggers of the given catalog and schema from the repository and adds them to the tracked set
   * @param catalog
   * @param schema
   */
  public HashSet<TriggerHandler.TriggerInformation> getTriggers(String catalog, String schema) {
      PreparedStatement stmt =  null;
      ResultSet rs = null;

      try
      {
          try
          {
              stmt = m_persistenceManager.getPreparedStatement(GET_TRIGGERS_QUERY);
              stmt.setLong(1, m_connectionId.getId());
              stmt.setString(2, catalog);
              stmt.setString(3, schema);
              rs = stmt.executeQuery();
          }
          catch (SQLException e)
          {
              s_log.warning(e.getLocalizedMessage());
              // Null signals that the query could not run; when it does run, the shared set is
              // returned even if no row was added.
              return null;
          }
          try
          {
            if (rs != null){
              while (rs.next()) {
                  TriggerInformation ti = new TriggerInformation(rs);
                  // Rows are added as they are read, so a failure part-way through keeps the
                  // triggers already added and still returns the set.
                  m_disabledTriggers.add(ti);
              }
            }
            rs.close();
          }
          catch (SQLException e)
          {
              s_log.warning(e.getLocalizedMessage());
          }
      }
      finally{
          CloseableResultSet.close(null, rs);
      }
      return m_disabledTriggers;
  }
}
