/*
 * Returns connection info only while a migration repository is open and null otherwise. A name
 * starting with "Converted:" gets the MIGREPOC type, and any other name, including null, gets
 * MIGREPO. Both use version 9 and the default repository from the migration config.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.sql.Connection;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.navigator.ConnectionInfo;
import oracle.dbtools.raptor.navigator.ConnectionRecognizer;

public class MigrationProjectConnectionRecognizer implements ConnectionRecognizer {
 
  public ConnectionInfo createConnectionInfo(String name, Connection con) {
      if (!MigrationAddin.isRepositoryOpen()) return null;
      ConnectionInfo info = null;
      if (name!= null && name.startsWith("Converted:")) {
          info = new ConnectionInfo(name, con, new Version("9"), "MIGREPOC", null, MigrationAddin.getMigrationConfig().getDefaultRepository());
      } else {
          info = new ConnectionInfo(name, con, new Version("9"), "MIGREPO", null, MigrationAddin.getMigrationConfig().getDefaultRepository());
      }
      return info;
  }
}
