/*
 * Turns off, and later back on, the database triggers recorded in the migration repository for one
 * connection id. disableTriggers reads trigger and schema names from MGV_ALL_TABLE_TRIGGERS
 * through the persistence manager. For each row it sends an ALTER TRIGGER ... DISABLE on the
 * target connection and keeps the rows that succeeded in m_disabledTriggers. enableTriggers walks
 * only that set, so it re-enables nothing unless disableTriggers ran first on the same instance.
 * TriggerInformation holds one row and builds the ALTER text.
 */
package oracle.dbtools.migration.datamove.online;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistenceManager;

public class TriggerHandler
{

  public TriggerHandler(DBObjectId connectionId, PersistenceManager persistenceManager)
  {
    setConnectionId(connectionId);
    setPersistenceManager(persistenceManager);
  }

  /**
   * A null connection is rejected before the repository is touched. If the trigger query itself
   * fails, the warning is logged and the method returns with no trigger disabled.
   */
  protected void disableTriggers(Connection connection, boolean includeSchema)
  {
    if (connection == null)
      throw new IllegalArgumentException(Messages.getString("TriggerHandler.1")); //$NON-NLS-1$
    Statement stmt = null;
    ResultSet rs = null;

    try
    {
      // Query the repository
      PreparedStatement getTriggers = m_persistenceManager
        .getPreparedStatement(GET_TRIGGERS_QUERY);
      getTriggers.setLong(1, m_connectionId.getId());
      rs = getTriggers.executeQuery();
    }
    catch (SQLException ex)
    {
      s_log.warning(ex.getLocalizedMessage());
      return;
    }

    try
    {
      if (null != rs)
        while (rs.next())
        {
          TriggerInformation ti = new TriggerInformation(rs);
          boolean triggerDisabled = false;
          if (connection != null)
          {
            // A failed ALTER is not fatal: the loop moves on to the next row and leaves that
            // trigger out of the set.
            triggerDisabled = issueTriggerStmt(connection, ti
              .getDisableStatment(includeSchema));
          }
          if (triggerDisabled)
          {
            m_disabledTriggers.add(ti);
          }
        }

      rs.close();
    }
    catch (SQLException ex)
    {
      s_log.warning(ex.getLocalizedMessage());
    }
    finally
    {
      CloseableResultSet.close(stmt, rs);
    }
  }

  /**
   * Failures while re-enabling are logged by issueTriggerStmt but do not stop the loop, and the
   * set is not cleared afterwards.
   */
  void enableTriggers(Connection connection, boolean includeSchema)
  {
    for (TriggerInformation ti : m_disabledTriggers)
    {
      if (connection != null)
        issueTriggerStmt(connection, ti.getEnableStatement(includeSchema));
    }
  }

  public void enableTriggers(boolean includeSchema)
  {
    enableTriggers(null, includeSchema);
  }

  protected void setConnectionId(DBObjectId connectionId)
  {
    m_connectionId = connectionId;
  }

  protected void setPersistenceManager(PersistenceManager pm)
  {
    m_persistenceManager = pm;
  }

  /**
   * Returns true only when executeUpdate completes; any SQLException yields false, which keeps the
   * trigger out of m_disabledTriggers.
   */
  protected boolean issueTriggerStmt(Connection connection, String sql)
  {
    Statement stmt = null;
    try
    {
      stmt = connection.createStatement();
      stmt.executeUpdate(sql);
      // The statement is closed here on success; the finally block closes it on an exception.
      stmt.close();
      return true;
    }
    catch (SQLException ex)
    {

      // Errors with the no-such-trigger code are dropped quietly; every other error code is logged
      // as a warning.
      if (ex.getErrorCode() != ORA_ERR_NO_SUCH_TRIGGER)
        s_log.warning(ex.getLocalizedMessage());
      return false;
    }
    finally
    {
      CloseableResultSet.close(stmt, null);
    }
  }

  protected static Logger s_log = Logger
    .getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle"); //$NON-NLS-1$

  public static class TriggerInformation
  {

    /**
     * Column 1 is the trigger name and column 2 the schema name, matching the column order of
     * GET_TRIGGERS_QUERY.
     */
    public TriggerInformation(ResultSet rs) throws SQLException
    {
      m_triggerName = rs.getString(1);
      m_schemaName = rs.getString(2);
    }

    public String getTriggerName()
    {
      return m_triggerName;
    }

    public String getSchemaName()
    {
      return m_schemaName;
    }

    /**
     * Names are appended unquoted. Example: schema HR, trigger T1 and includeSchema true give
     * ALTER TRIGGER HR.T1, while false gives ALTER TRIGGER T1.
     */
    private String getAlterStatement(boolean includeSchema)
    {
      StringBuffer sbuf = new StringBuffer("ALTER TRIGGER "); //$NON-NLS-1$
      if (includeSchema)
      {
        sbuf.append(m_schemaName);
        sbuf.append('.');
      }
      sbuf.append(m_triggerName);
      return sbuf.toString();
    }

    public String getDisableStatment(boolean includeSchema)
    {
      return getAlterStatement(includeSchema) + " DISABLE"; //$NON-NLS-1$
    }

    public String getEnableStatement(boolean includeSchema)
    {
      return getAlterStatement(includeSchema) + " ENABLE"; //$NON-NLS-1$
    }

    private String m_triggerName;

    private String m_schemaName;

  }

  protected HashSet<TriggerInformation> m_disabledTriggers = new HashSet<TriggerInformation>();

  protected DBObjectId m_connectionId;

  protected PersistenceManager m_persistenceManager;

  private static final String GET_TRIGGERS_QUERY = "SELECT TRIGGER_NAME, SCHEMA_NAME FROM MGV_ALL_TABLE_TRIGGERS WHERE CONNECTION_ID = ?"; //$NON-NLS-1$

  protected static final int ORA_ERR_NO_SUCH_TRIGGER = 4080;
}
