/* Stand-in for the IDE platform's DatabaseConnectionStores: the connection stores, their labels
   and icons. This host has the program's own store only (and temporary ones in memory), so each
   store shows under its id. */
package oracle.jdeveloper.db;

import javax.swing.Icon;

public class DatabaseConnectionStores {
  private static final DatabaseConnectionStores INSTANCE = new DatabaseConnectionStores();

  public static DatabaseConnectionStores getInstance() {
    return INSTANCE;
  }

  private final java.util.Map<String, DatabaseConnections> temporary = new java.util.HashMap<>();

  /** The store with this id: the IDE's own, or a temporary one. */
  public DatabaseConnections getStore(String storeId) throws ConnectionException {
    if (DatabaseConnections.IDE_STORE.equals(storeId)) {
      return DatabaseConnections.getInstance();
    }
    synchronized (temporary) {
      DatabaseConnections store = temporary.get(storeId);
      if (store == null) {
        throw new ConnectionException("No connection store " + storeId);
      }
      return store;
    }
  }

  /** A store kept in memory for this session, made on first use. */
  public DatabaseConnections getTemporaryStore(String storeId) {
    synchronized (temporary) {
      return temporary.computeIfAbsent(storeId, DatabaseConnections::newTemporaryInstance);
    }
  }

  public String getShortLabel(String storeId) {
    return storeId;
  }

  public String getToolTipText(String storeId) {
    return storeId;
  }

  public Icon getIcon(String storeId) {
    return null;
  }
}
