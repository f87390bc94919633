/*
 * Decides whether the database is in a usable state for onboarding, from a map of host name to
 * instance status on all nodes. The local host's status decides the path: OPEN passes at once,
 * MOUNTED passes only if every other node is also MOUNTED, and any other status fails. A local
 * host absent from the map also fails.
 */
package oracle.dbtools.extension.rcv.check.onboarding;

import java.sql.Connection;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class DatabaseStatusCheck extends Check {
    public static final String ID = "db_status";
    private Connection conn;

    public DatabaseStatusCheck(Connection conn) {
        super(conn, "Database Status Check", ID);
        this.conn = conn;
    }

    @Override
    public CheckResult run() {
        WorkflowLogger logger = getLogger();
        Map<String, String> statusMap = DatabaseUtils.getDatabaseStatusOnAllNodes(conn);
        String localHost = DatabaseUtils.getLocalHost(conn);

        // The key must equal the local host name exactly as getLocalHost returns it.
        if (statusMap.containsKey(localHost)) {
            String status = statusMap.get(localHost);

            if (status.equalsIgnoreCase("OPEN")) {
                return new CheckResult(Status.PASS, "Local database instance is open.");
            } else if (status.equalsIgnoreCase("MOUNTED")) {
                // Only a mixed mounted state fails here: with the local node MOUNTED, one remote
                // node that is OPEN returns FAIL, and the full map is logged at FINE.
                for (String host : statusMap.keySet()) {
                    if (host.equals(localHost)) {
                        continue;
                    }

                    if (!statusMap.get(host).equalsIgnoreCase("MOUNTED")) {
                        logger.log(Level.FINE, "Database status: " + statusMap.toString());
                        return new CheckResult(
                                Status.FAIL,
                                "Database state is inconsistent across nodes.",
                                "Please make sure database is either open on all nodes or mounted on all nodes."
                        );
                    }
                }

                String message = "Database is mounted on all nodes.";
                // A map with one key holds only the local host, so the message drops the all-nodes
                // wording.
                if (statusMap.keySet().size() == 1) {
                    message = "Database is mounted.";
                }
                return new CheckResult(Status.PASS, message);
            } else {
                return new CheckResult(Status.FAIL, "Database is not open.", "Please make sure database is open or at least in mounted state.");
            }
        }

        return new CheckResult(Status.FAIL, "Failed to get database instance on local node.");
    }
}
