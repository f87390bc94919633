/*
 * Reports backup health for the connected database by looking up its protected-database record in
 * the recovery service. A database with no OCID is SKIPPED as not onboarded. Otherwise a
 * RecoveryClientManager is built on the endpoint held in the fleet agent context's
 * protected-database cache. The returned Health value is mapped to a CheckResult status.
 */
package oracle.dbtools.extension.rcv.check.health;

import com.oracle.bmc.recovery.model.Health;
import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckId;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.extension.rcv.workflows.check.rtrt.CheckMessages;

public class BackupHealthCheck extends Check {

  /**
   * The connection is kept so that run can resolve the Database model on each call.
   */
  private Connection conn;
  private WorkflowLogger logger;

  public final static String NAME = "Backup Health Check";

  public BackupHealthCheck(Connection conn) {
    super(conn, NAME, CheckId.BACKUP_HEALTH);
    this.conn = conn;
    // The logger is taken from the base Check after super has run, and its underlying Logger is
    // passed to the recovery client.
    this.logger = getLogger();
  }

  @Override
  public CheckResult run() {
    Database database = RCVCommandBase.getDatabase(conn);
    String ocid = database.getOcid();
    // A null OCID falls through to the final SKIPPED result.
    if(ocid != null) {
      String endpoint = database.getFleetAgentContext()
          .getProtectedDatabaseCache()
          .getEndpoint();
      // A new client is built on every run, with the endpoint read from the cache at that moment.
      RecoveryClientManager recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());
      ProtectedDatabase protectedDatabase = recoveryClientManager.getProtectedDatabase(ocid);
      if(protectedDatabase != null) {
        Health health = protectedDatabase.getHealth();
        // A null health means no backups exist yet, and gives SKIPPED.
        if(health == null) {
          return new CheckResult(CheckResult.Status.SKIPPED, "BACKUP_HEALTH_NO_BACKUPS");
        } else {
          if(health.equals(Health.Protected)) {
            return new CheckResult(CheckResult.Status.PASS, "BACKUPS_PROTECTED");
          } else {
            // Warning maps to ALERT and any other non-Protected health maps to FAIL. Both carry
            // the service's health details as the message.
            if(health.equals(Health.Warning)) {
              return new CheckResult(CheckResult.Status.ALERT, protectedDatabase.getHealthDetails());
            } else {
              return new CheckResult(CheckResult.Status.FAIL, protectedDatabase.getHealthDetails());
            }
          }
        }
      } else {
        // A null protected database means the lookup returned nothing, which counts as FAIL.
        String error = CheckMessages.format("FAILED_TO_GET_PROTECTED_DATABASE_INFO", ocid);
        return new CheckResult(CheckResult.Status.FAIL, error);
      }
    }
    return new CheckResult(CheckResult.Status.SKIPPED, "DATABASE_NOT_ONBOARDED");
  }
}
