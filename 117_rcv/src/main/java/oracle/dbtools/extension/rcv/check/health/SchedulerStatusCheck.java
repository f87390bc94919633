/*
 * Verifies that the scheduler daemon runs on the local node and on each node reachable over the
 * SSH connections cached in the database metadata. It runs the sql launcher with -daemon status
 * locally as a process and remotely through each SSH helper, and logs every output at FINE. It
 * collects the host of each node whose result does not show a running daemon. The check passes
 * only when that list is empty; otherwise it fails, naming the nodes and the start command.
 */
package oracle.dbtools.extension.rcv.check.health;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.RCVContext;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand.ExecutionResult;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class SchedulerStatusCheck extends Check {
    public static final String NAME = "Scheduler Status";
    public static final String ID = "scheduler_status";
    private WorkflowLogger logger;
    private Connection conn;

    public SchedulerStatusCheck(Connection conn) {
        super(conn, NAME, ID);
        this.conn = conn;
        this.logger = getLogger();
    }

    @Override
    public CheckResult run() {
        List<SshHelper> sshConnections = RCVCommandBase.getDatabase(conn).getDatabaseMetadataCache().getSshConnections();
        List<String> failedNodes = new ArrayList<>();
        ExecutionResult statusResult;

        // SQL_HOME in the environment wins; without it the Oracle home is used, giving a path such
        // as <home>/bin/sql joined with the platform separator.
        String sqlclHome = System.getenv("SQL_HOME");
        if (sqlclHome == null) {
            sqlclHome = RCVCommandBase.getOracleHome();
        }
        String sqlPath = String.join(File.separator, sqlclHome, "bin", "sql");
        List<String> daemonStatusArgs = List.of(sqlPath, "-daemon", "status");

        // Check daemon on the current node
        statusResult = new SystemCommand().logger(this.logger.getLogger()).run(daemonStatusArgs);
        logger.log(Level.FINE, statusResult.getOutput());
        if (!isDaemonRunning(statusResult)) {
            failedNodes.add(RCVContext.getLocalHost());
        }

        for (SshHelper sshConnection : sshConnections) {
            // Remote nodes get the same launcher path built from this host's home, joined with
            // spaces into one command string.
            String remoteCommand = String.join(" ", sqlPath, "-daemon", "status");
            String remoteHost = sshConnection.getHost();

            statusResult = sshConnection.executeCommand(remoteCommand);
            logger.log(Level.FINE, remoteHost + ": " + statusResult.getOutput());

            if (!isDaemonRunning(statusResult)) {
                failedNodes.add(remoteHost);
            }
        }

        if (failedNodes.isEmpty()) {
            return new CheckResult(Status.PASS, "Scheduler daemon is running.");
        }

        String message = "Scheduler daemon is not running on the following nodes: " + String.join(", ", failedNodes);
        return new CheckResult(
                Status.FAIL,
                message,
                "Please start the scheduler on these nodes to protect your database by running: sql -daemon start"
        );
    }

    /**
     * A node counts as running only when the exit code is 0 and the output contains daemon is
     * running in any case; for example exit code 0 with Daemon is not running gives false, because
     * that text lacks the exact phrase.
     */
    private boolean isDaemonRunning(ExecutionResult executionResult) {
        if (executionResult.getReturnCode() == 0) {
            String output = executionResult.getOutput();
            if (!output.toLowerCase().contains("daemon is running")) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
