/*
 * Tests whether a database onboarded to the Recovery Service can reach the service catalog. run
 * reads the TNS admin directory from the fleet agent context and the wallet location and
 * credential alias from the protected database cache, then tries to open an engine connection with
 * them. A database without an OCID is skipped.
 */
package oracle.dbtools.extension.rcv.check.health;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.utils.FleetEngine;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class RCVConnectivityCheck extends Check {
    private Connection conn;
    public static final String NAME = "Connectivity to Recovery Service Catalog";
    public static final String ID = "catalog_connectivity";
    private WorkflowLogger logger;

    public RCVConnectivityCheck(Connection conn) {
        super(conn, NAME, ID);
        this.conn = conn;
        this.logger = getLogger();
    }

    @Override
    public CheckResult run() {
        Database database = RCVCommandBase.getDatabase(conn);
        // The cache is read before the OCID test, so it is fetched even for a database that will
        // be skipped.
        ProtectedDatabaseCache protectedDatabaseCache = database.getFleetAgentContext().getProtectedDatabaseCache();

        if (database.getOcid() != null) {
            try {
                // The returned connection is not kept; only whether the call throws matters, and
                // any exception becomes a FAIL whose message carries the exception text.
                FleetEngine.getEngineConnection(
                        database.getFleetAgentContext().getTnsAdmin(),
                        protectedDatabaseCache.getWalletLocation(),
                        protectedDatabaseCache.getCredentialAlias()
                );
            } catch (Exception e) {
                String error = String.format("This database cannot connect to the Recovery Service catalog: %s", e.getMessage());
                return new CheckResult(Status.FAIL, error);
            }

            return new CheckResult(Status.PASS, "Recovery Service is reachable.");
        }

        return new CheckResult(Status.SKIPPED, "Database is not onboarded to Recovery Service. Skipping check.");
    }
}
