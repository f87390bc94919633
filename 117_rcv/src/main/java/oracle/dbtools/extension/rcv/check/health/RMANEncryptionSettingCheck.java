/*
 * Runs an RMAN health check that reports whether backup encryption is configured for the database.
 * It writes a show-encryption script into the agent's scripts directory. It then resolves the
 * Oracle home and SID for the connection's database, runs RMAN with the sysbackup privilege, and
 * scans the output for the OFF setting. A nonzero RMAN return code gives a FAIL result that points
 * to the log.
 */
package oracle.dbtools.extension.rcv.check.health;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.Objects;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.ConnectString;
import oracle.dbtools.extension.rcv.models.RMANScript;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.RMANCommand;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.ScriptFactory;

public class RMANEncryptionSettingCheck extends Check {
  public static final String ID = "rman_encryption_check";

  /**
   * Kept so run() can look up the database and its unique name.
   */
  private Connection conn;


  public RMANEncryptionSettingCheck(Connection conn) {
    super(conn, "RMAN Encryption check", ID);
    this.conn = conn;
  }

  @Override
  public CheckResult run() {
    // Joins the agent base directory and "scripts" with the platform separator, so a base of
    // /opt/agent gives /opt/agent/scripts; a null base directory throws NullPointerException.
    String scriptsDirectory = String.join(
            File.separator,
            Objects.requireNonNull(RCVCommandBase.getAgentBaseDirectory()),
            "scripts"
    );

    RMANScript script;
    try {
      script = ScriptFactory.generateShowEncryptionRMANScript(scriptsDirectory);
    } catch (IOException e) {
      // run() declares no checked exceptions, so a failure to generate the script is rethrown
      // unchecked.
      throw new RuntimeException(e);
    }

    Database db = RCVCommandBase.getDatabase(conn);
    String dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
    // The Oracle home comes from configuration keyed by the unique name, while the SID comes from
    // the database's metadata cache.
    String oracleHome = DatabaseConfig.getOracleHome(dbUniqueName);
    String oracleSid = db.getDatabaseMetadataCache().getOracleSid();

    // Only the sysbackup privilege is set on the target connect string.
    ConnectString target = new ConnectString.Builder().privilege("sysbackup").build();
    RMANCommand rmanCommand = new RMANCommand.Builder(target, null, script).
            oracleHome(oracleHome).oracleSid(oracleSid).logger(getLogger().getLogger()).build();
    SystemCommand.ExecutionResult rmanResult = rmanCommand.executeWithRetryAsSys();
    String output = rmanResult.getOutput();
    // Output is logged at FINE only when RMAN produced some.
    if (output != null) {
      getLogger().log(Level.FINE, output);
    }

    if (rmanResult.getReturnCode() == 0) {
      String[] lines = rmanResult.getOutput().split("\n");
      for (String line : lines) {
        // Each line is trimmed and upper-cased before matching, so "  configure encryption for
        // database off;" also counts as disabled; with no matching line the check passes.
        if (line.trim().toUpperCase().startsWith("CONFIGURE ENCRYPTION FOR DATABASE OFF;")) {
          return new CheckResult(
                  CheckResult.Status.FAIL,
                  "RMAN encryption is disabled.",
                  "Please login to the target database using RMAN and run 'configure encryption for database on' to enable encryption.");
        }
      }
      return new CheckResult(CheckResult.Status.PASS, "RMAN encryption is enabled.");

    }
    // Reached for any nonzero RMAN return code.
    return new CheckResult(CheckResult.Status.FAIL, "Failed to check RMAN settings. Please see log for more details.");
  }
}
