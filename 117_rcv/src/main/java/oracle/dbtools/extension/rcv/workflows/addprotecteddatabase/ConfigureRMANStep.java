/*
 * Workflow step that assembles the RMAN configuration values for the connected database and runs
 * ConfigureRMANWorkflow with them, returning that workflow's result as its own. The values come
 * from the fleet agent's protected database cache (wallet location, credential alias, library
 * location), the database and RMAN versions, the node count, and fixed defaults.
 */
package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.utils.BackupManager;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.ConfigureRMANWorkflow;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.ShowRMANConfigWorkflow;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class ConfigureRMANStep implements Step {

  private Connection conn;
  private WorkflowLogger logger;

  public ConfigureRMANStep(Connection conn, WorkflowLogger logger) {
    this.conn = conn;
    this.logger = logger;
  }

  @Override
  public Result run() {
    logger.log(Level.INFO, "Configuring RMAN");
    Database database = RCVCommandBase.getDatabase(conn);
    ShowRMANConfigWorkflow.getRMANConfig(database.getDbUniqueName());
    ProtectedDatabaseCache metadataCache =
        database.getFleetAgentContext().getProtectedDatabaseCache();
    Map<String, String> config = new HashMap<>();
    String databaseVersion = DatabaseUtils.getDatabaseVersion(conn);
    config.put("wallet_location", metadataCache.getWalletLocation());
    config.put("credential_alias", metadataCache.getCredentialAlias());
    config.put("lib_ra_location", metadataCache.getLibraLocation());
    config.put("db_version", databaseVersion);
    // The node count is the remote host names plus one for the local host, so two remote hosts
    // give "3".
    config.put(
        "node_count",
        String.valueOf(database.getDatabaseMetadataCache().getRemoteHostNames().size() + 1));
    // defaults
    config.put("client_max_channels", "16");
    config.put("compression_algorithm", "LOW");
    // Evaluates to 900, stored as the string "900".
    config.put("archive_log_backup_interval", String.valueOf(15L * 60L));
    config.put("preferred_backup_db_unique_name", database.getDbUniqueName());
    config.put("backup_level_one_database", "FALSE");
    config.put("backup_level_zero_database", "FALSE");
    // The preferred start time is the timestamp taken when this step runs.
    config.put("preferred_backup_start_time", Utils.getTimeStampWithTimeZone());
    config.put("encryption_algorithm", "AES256");
    try {
      String rmanVersion = BackupManager.getRMANVersion();
      // The RMAN version is added only when it is non-empty.
      if (rmanVersion != null && !rmanVersion.isEmpty()) {
        config.put("rman_version", rmanVersion);
      }
    } catch (IOException e) {
      // An IOException is logged at FINE and the step continues without rman_version rather than
      // failing.
      logger.log(Level.FINE, "Failed to get RMAN version.");
    }

    ConfigureRMANWorkflow configureRMANWorkflow =
        new ConfigureRMANWorkflow.Builder(config).fetchLatestConfig(false).build(conn);
    configureRMANWorkflow.setLogger(logger);
    return configureRMANWorkflow.run(false);
  }
}
