package oracle.dbtools.raptor.cloud.connection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.http.SessionManager;
import oracle.dbtools.http.SessionType;
import oracle.ide.Ide;

/**
 * The IDE's web service connections: one {@link SessionManager} a connection type, its
 * connections kept in the system folder ({@code cloud-connections-<type id>.properties}).
 */
public final class CConnections {
  private static final Map<String, SessionManager> MANAGERS = new HashMap<String, SessionManager>();

  private CConnections() {
  }

  public static synchronized SessionManager getInstance(SessionType type) {
    SessionManager manager = MANAGERS.get(type.getId());
    if (manager == null) {
      File store = new File(Ide.getSystemDirectory(), "cloud-connections-" + type.getId() + ".properties");
      manager = new SessionManager(type, store);
      MANAGERS.put(type.getId(), manager);
    }
    return manager;
  }
}
