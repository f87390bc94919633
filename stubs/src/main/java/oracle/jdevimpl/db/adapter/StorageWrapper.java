// Stand-in for the IDE platform's connection storage (the host): the connections of each type kept by
// oracle.dbtools.connections.StorageManager in connection-storage.json of the host's system folder.
// As the platform does at its start, it sets the default reference worker that encrypts the
// connections' secure values, with a key it makes once and keeps beside the file (the key store).
package oracle.jdevimpl.db.adapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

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
        Path file = Paths.get(Ide.getSystemDirectory(), "connection-storage.json");
        Path key = file.resolveSibling(file.getFileName() + ".key");
        if (!Files.isRegularFile(key)) {
          Files.createDirectories(key.getParent());
          Files.write(key, UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        }
        DatabaseProviderHelper.setDefaultWorker(
            ReferenceWorker.createDefaultWorker(new String(Files.readAllBytes(key), StandardCharsets.UTF_8)));
        s_default = new StorageWrapper(StorageManager.builder().location(Location.createFileLocation(file)).build());
      } catch (StorageException | IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return s_default;
  }

  public <T> Storage<T> getStorage(String type) {
    return manager.getStorage(type);
  }
}
