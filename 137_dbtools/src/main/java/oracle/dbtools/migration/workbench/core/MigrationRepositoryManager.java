/*
 * Keeps the migration repository's connections for one named IDE connection: a main connection and
 * a clone of it used for logging, each with a lazily created PersistenceManager. openConnections
 * must succeed before either getter is called, since both throw IllegalStateException while
 * isConnected is false. closeConnections drops all four references and the name, returning the
 * manager to that state. The name is set last in openConnections, so the manager counts as
 * connected only after both connections exist.
 */
package oracle.dbtools.migration.workbench.core;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.ConnectionException;

public class MigrationRepositoryManager
{
  private Connection m_connection;
  private String m_name;
  private Connection m_loggerConnection;
  private PersistenceManager m_persistenceManager;
  private PersistenceManager m_loggerPersistenceManager;
  
  public PersistenceManager getLoggerPersistenceManager()
  {
    if (!isConnected()) {
      throw new IllegalStateException(Messages.getString("MigrationRepositoryManager.1"));
    }
    if (this.m_loggerPersistenceManager == null) {
      this.m_loggerPersistenceManager = new PersistenceManager(this.m_loggerConnection);
    }
    return this.m_loggerPersistenceManager;
  }
  
  public PersistenceManager getPersistenceManager()
  {
    if (!isConnected()) {
      throw new IllegalStateException(Messages.getString("MigrationRepositoryManager.2"));
    }
    // The manager is created on first use and reused until closeConnections clears it.
    if (this.m_persistenceManager == null) {
      this.m_persistenceManager = new PersistenceManager(this.m_connection);
    }
    return this.m_persistenceManager;
  }
  
  public boolean isConnected()
  {
    if (this.m_name == null) {
      return false;
    }
    if (this.m_connection != null) {
      return true;
    }
    return false;
  }
  
  protected String getName()
  {
    return this.m_name;
  }
  
  protected void setName(String name)
  {
    this.m_name = name;
  }
  
  public void closeConnections()
  {
    // Only the logger connection is closed here; the main connection, obtained from the
    // Connections registry, just has its cache released and its reference cleared.
    closeConnection(this.m_loggerPersistenceManager, this.m_loggerConnection);
    if (this.m_persistenceManager != null) {
      this.m_persistenceManager.releaseCache();
    }
    this.m_connection = null;
    this.m_persistenceManager = null;
    this.m_loggerConnection = null;
    this.m_loggerPersistenceManager = null;
    
    setName(null);
  }
  
  private void closeConnection(PersistenceManager pm, Connection conn)
  {
    if (conn == null) {
      return;
    }
    try
    {
      if (pm != null) {
        pm.releaseCache();
      }
      conn.close();
    }
    catch (SQLException e)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
  
  public boolean openConnections(String name)
  {
    // Reopening the current name is a no-op that returns true. A different name first closes the
    // existing pair, so a later failure leaves the manager disconnected.
    if (isConnected())
    {
      if (getName().equals(name)) {
        return true;
      }
      closeConnections();
    }
    Connections conns = Connections.getInstance();
    if (conns.isConnectionOpen(name)) {
      try
      {
        Connection newConn = conns.getConnection(name);
        int repoVersion = RepositoryManager.getCurentRepoVersion(newConn);
        // A repository below version 64 is upgraded before use: version 63 is passed to
        // upgradeRepository, while 64 or above skips it. A failed upgrade shows a message and
        // returns false without storing the connection.
        if (repoVersion < 64)
        {
          URL url = DBURLFormatHelper.getURL("sqldev.nav", name);
          boolean success = RepositoryManager.upgradeRepository(new DBObject(url).getConnectionName(), repoVersion, getClass().getClassLoader());
          if (!success)
          {
            MessageDialog.information(Ide.getMainWindow(), 
              Messages.getString("MigrationRepositoryManager.CannotUseConn"), null, null);
            
            return false;
          }
        }
        this.m_connection = newConn;
        this.m_loggerConnection = conns.cloneConnection(newConn);
        try
        {
          // Each session is tagged through dbms_application_info with a distinct action so the
          // main and log sessions can be told apart in the database. Tagging errors are only
          // logged and do not stop the open.
          Statement s = this.m_connection.createStatement();
          s.execute("begin dbms_application_info.set_module('SQL Developer MigrationWorkbench','Main connection'); end;");
          s.close();
          s = this.m_loggerConnection.createStatement();
          s.execute("begin dbms_application_info.set_module('SQL Developer MigrationWorkbench','Migration log connection'); end;");
          s.close();
        }
        catch (SQLException e)
        {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        setName(name);
        return true;
      }
      catch (DBException e)
      {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        return false;
      }
      catch (ConnectionException e)
      {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        return false;
      }
    }
    return false;
  }
}
