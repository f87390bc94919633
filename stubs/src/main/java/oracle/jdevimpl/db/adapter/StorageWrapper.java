// Stand-in for the IDE platform's connection storage (the host): the connections of each type kept by
// oracle.dbtools.connections.StorageManager in connection-storage.json of the host's system folder.
package oracle.jdevimpl.db.adapter;

import java.nio.file.Paths;

import oracle.dbtools.connections.Location;
import oracle.dbtools.connections.Storage;
import oracle.dbtools.connections.StorageException;
import oracle.dbtools.connections.StorageManager;
import oracle.ide.Ide;

public final class StorageWrapper {
  private static StorageWrapper s_default;
  private final StorageManager manager;

  private StorageWrapper(StorageManager manager) {
    this.manager = manager;
  }

  public static synchronized StorageWrapper getDefaultWrapper() {
    if (s_default == null) {
      try {
        s_default = new StorageWrapper(StorageManager.builder()
            .location(Location.createFileLocation(Paths.get(Ide.getSystemDirectory(), "connection-storage.json")))
            .build());
      } catch (StorageException e) {
        throw new IllegalStateException(e);
      }
    }
    return s_default;
  }

  public <T> Storage<T> getStorage(String type) {
    return manager.getStorage(type);
  }
}
