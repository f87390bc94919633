package oracle.dbtools.raptor.cloud.connection;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.http.SessionManager;
import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.ide.Ide;

/**
 * The IDE's web service connections: one {@link SessionManager} a connection type, its
 * connections kept in the system folder ({@code cloud-connections-<type id>.properties}).
 */
public final class CConnections {
  private static final Map<String, Manager> MANAGERS = new HashMap<String, Manager>();
  private static CConnections s_cloud;

  private final Manager m_manager;
  private final Map<String, CConnection> m_open = new HashMap<String, CConnection>();
  private Client m_client;

  private CConnections(Manager manager) {
    m_manager = manager;
  }

  /**
   * The connections to the IDE's cloud service ({@link CloudConnectionType}), kept by that type's
   * manager and opened as {@link CConnection}s: a connection authenticates with its service when it
   * is opened.
   */
  public static synchronized CConnections getInstance() {
    if (s_cloud == null) {
      s_cloud = new CConnections(getInstance(CloudConnectionType.getInstance()));
    }
    return s_cloud;
  }

  /**
   * The open connection of the name; with open, it is opened (authenticated) when it is not.
   *
   * @return null when there is no such connection, or it is not open and open is false
   */
  public synchronized CConnection getConnection(String name, boolean open) throws CConnectionException {
    CConnection conn = m_open.get(name);
    if (conn == null && open) {
      SessionInfo info = m_manager.getConnectionInfo(name);
      if (info == null) {
        return null;
      }
      CConnectionInfo cinfo = new CConnectionInfo(info);
      if (m_client == null) {
        m_client = new DefaultClient(CloudConnectionType.getInstance());
      }
      try {
        conn = new CConnection(cinfo, m_client, m_client.getAuthenticationEngine().authenticate(cinfo));
      } catch (AuthenticationFailedException e) {
        throw new CConnectionException(e);
      }
      conn.open();
      m_open.put(name, conn);
      for (CConnectionsListener l : m_manager.listeners) {
        l.connectionOpened(new CConnectionEvent(m_manager, name));
      }
    }
    return conn;
  }

  /** Closes the connection of the name (nothing when it is not open); true once it is closed. */
  public synchronized boolean closeConnection(String name) {
    CConnection conn = m_open.remove(name);
    if (conn != null) {
      conn.close();
      for (CConnectionsListener l : m_manager.listeners) {
        l.connectionClosed(new CConnectionEvent(m_manager, name));
      }
    }
    return true;
  }

  public void removeConnection(String name) {
    closeConnection(name);
    m_manager.removeConnection(name);
  }

  public void addListener(CConnectionsListener listener) {
    m_manager.addListener(listener);
  }

  public static synchronized Manager getInstance(SessionType type) {
    Manager manager = MANAGERS.get(type.getId());
    if (manager == null) {
      File store = new File(Ide.getSystemDirectory(), "cloud-connections-" + type.getId() + ".properties");
      manager = new Manager(type, store);
      MANAGERS.put(type.getId(), manager);
    }
    return manager;
  }

  /**
   * The connections of one type, telling its listeners of each connection added, removed, opened
   * and closed.
   */
  public static final class Manager extends SessionManager {
    private final List<CConnectionsListener> listeners = new CopyOnWriteArrayList<CConnectionsListener>();

    Manager(SessionType type, File store) {
      super(type, store);
    }

    public void addListener(CConnectionsListener listener) {
      listeners.add(listener);
    }

    public void removeListener(CConnectionsListener listener) {
      listeners.remove(listener);
    }

    @Override
    public void addConnection(SessionInfo info) {
      boolean existed = getConnectionInfo(info.getName()) != null;
      super.addConnection(info);
      CConnectionEvent event = new CConnectionEvent(this, info.getName());
      for (CConnectionsListener l : listeners) {
        if (existed) {
          l.connectionModified(event);
        } else {
          l.connectionAdded(event);
        }
      }
    }

    @Override
    public void removeConnection(String name) {
      super.removeConnection(name);
      for (CConnectionsListener l : listeners) {
        l.connectionRemoved(new CConnectionEvent(this, name));
      }
    }

    @Override
    public Session getConnection(String name, boolean open) throws SessionException {
      Session before = super.getConnection(name, false);
      Session session = super.getConnection(name, open);
      if (session != null && session != before) {
        for (CConnectionsListener l : listeners) {
          l.connectionOpened(new CConnectionEvent(this, name));
        }
      }
      return session;
    }

    @Override
    public void closeConnection(String name) {
      Session session;
      try {
        session = super.getConnection(name, false);
      } catch (SessionException e) {
        session = null;
      }
      super.closeConnection(name);
      if (session != null) {
        for (CConnectionsListener l : listeners) {
          l.connectionClosed(new CConnectionEvent(this, name));
        }
      }
    }
  }
}
