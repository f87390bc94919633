/*
 * Registers FoldersConnectionPropertiesUpdater with ConnectionGrinder when the IDE initializes
 * this add-in; nothing else happens here.
 */
package oracle.dbtools.raptor.navigator.folders;

import oracle.dbtools.raptor.connections.ConnectionGrinder;
import oracle.ide.Addin;

public class DatabasesFoldersAddin implements Addin {

  public DatabasesFoldersAddin() {
    super();
  }

  public void initialize() {
    ConnectionGrinder.registerPropertiesUpdater(FoldersConnectionPropertiesUpdater.class);
  }
}
