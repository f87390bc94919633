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
import oracle.ide.Ide;

/**
 * The IDE's web service connections: one {@link SessionManager} a connection type, its
 * connections kept in the system folder ({@code cloud-connections-<type id>.properties}).
 */
public final class CConnections {
  private static final Map<String, Manager> MANAGERS = new HashMap<String, Manager>();

  private CConnections() {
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
