/*
 * Reports the backup health that the Recovery Service records for this database and turns it into
 * a check status. run looks up the database model for the connection and skips when there is no
 * OCID. Otherwise it builds a recovery client from the endpoint in the protected database cache
 * and fetches the protected database by OCID. It then maps the health: none yet is SKIPPED,
 * Protected is PASS, Warning is ALERT and anything else is FAIL, with the service's health details
 * as the message.
 */
package oracle.dbtools.extension.rcv.check.health;

import com.oracle.bmc.recovery.model.Health;
import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class BackupHealthCheck extends Check {
    private Connection conn;
    private WorkflowLogger logger;
    public static final String NAME = "Backup Health Check";
    public static final String ID = "backup_health";

    public BackupHealthCheck(Connection conn) {
        super(conn, NAME, ID);
        this.conn = conn;
        // The logger is fetched once here, which makes the base class build it from the check ID
        // and the database unique name; run uses this copy.
        this.logger = getLogger();
    }

    @Override
    public CheckResult run() {
        Database database = RCVCommandBase.getDatabase(conn);
        String ocid = database.getOcid();

        if (ocid != null) {
            String endpoint = database.getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
            RecoveryClientManager recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());
            ProtectedDatabase protectedDatabase = recoveryClientManager.getProtectedDatabase(ocid);

            if (protectedDatabase != null) {
                // Any health other than "Protected" or "Warning" is treated as a failure.
                com.oracle.bmc.recovery.model.Health health = protectedDatabase.getHealth();

                // A missing health value is read as no backups received yet, so the check is
                // skipped rather than failed.
                if (health == null) {
                    return new CheckResult(
                            Status.SKIPPED,
                            "Cannot retrieve health information from Recovery Service because no backups have been sent yet. Please try again later."
                    );
                } else if (health.equals(com.oracle.bmc.recovery.model.Health.Protected)) {
                    return new CheckResult(Status.PASS, "Backups are protected.");
                } else if (health.equals(com.oracle.bmc.recovery.model.Health.Warning)) {
                    return new CheckResult(Status.ALERT, protectedDatabase.getHealthDetails());
                } else {
                    // For any other health, display the healthDetails
                    return new CheckResult(Status.FAIL, protectedDatabase.getHealthDetails());
                }
            } else {
                // A null lookup result fails the check, with the OCID inserted so the message
                // names the database.
                String error = "Failed to get information for protected database with OCID %s from the Recovery Service";
                error = String.format(error, ocid);
                return new CheckResult(Status.FAIL, error);
            }
        }

        return new CheckResult(Status.SKIPPED, "Database is not onboarded to Recovery Service. Skipping Check.");
    }
}
