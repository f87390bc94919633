/*
 * Checks the server_seps wallet location recorded in the database metadata cache. The database is
 * resolved once in the constructor. run then steps through the cases: no recorded path gives FAIL,
 * a path that does not exist gives SKIPPED, and a path that is a plain file gives FAIL. A
 * directory that WalletManager reports as not accessible also gives FAIL; otherwise the check
 * passes.
 */
package oracle.dbtools.extension.rcv.check.rtrt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.extension.rcv.workflows.check.rtrt.CheckMessages;

public class ServerSepsWalletCheck extends Check {
    private Connection conn;
    public static final String ID = "server_seps_wallet";
    public static final String SUCCESS_MESSAGE = "server_seps wallet is accessible.";
    private Database database;

    public ServerSepsWalletCheck(Connection conn) {
        super(conn, "Server Seps Wallet Check", ID);
        this.conn = conn;
        // The database is resolved here, so every later run reads the metadata cache through this
        // same reference.
        database = RCVCommandBase.getDatabase(conn);
    }
    @Override
    public CheckResult run() {
        return run(getLogger());
    }

    /**
     * A null logger falls back to the check's own logger, which is what the no-argument run passes
     * anyway.
     */
    public CheckResult run(WorkflowLogger logger) {
        if (logger == null) {
            logger = getLogger();
        }
        String serverSeps = database.getDatabaseMetadataCache().getServerSeps();
        // Only null is treated as unconfigured here; unlike the wallet root check, the literal
        // text "null" and an empty value are not caught at this point.
        if (serverSeps == null) {
            String error = CheckMessages.get("UNCONFIGURED_WALLET_ROOT");
            return new CheckResult(CheckResult.Status.FAIL, error);
        }

        Path serverSepsPath = Paths.get(serverSeps);
        // Files.exists and Files.isDirectory follow symbolic links by default, so a link that
        // points to a directory is handled as a directory.
        if(Files.exists(serverSepsPath)){
            if (!Files.isDirectory(serverSepsPath)) {
                String error = String.format("%s exists but is not a directory. Please either remove this file or convert it to a directory.", serverSeps);
                return new CheckResult(CheckResult.Status.FAIL, error);
            } else {
                if (!WalletManager.walletIsAccessible(serverSeps)) {
                    String error = String.format("%s is not accessible.", serverSeps);
                    String actionPlan = "Please verify the wallet is readable and writable to the database owner and that it is NOT password protected.";
                    return new CheckResult(CheckResult.Status.FAIL, error, actionPlan);
                }
            }
        } else {
            // A missing location is reported as SKIPPED rather than FAIL, so a wallet that has not
            // been created yet does not fail this check.
            return new CheckResult(CheckResult.Status.SKIPPED, serverSeps + " does not exist. Skipping check.");
        }
        return new CheckResult(CheckResult.Status.PASS, SUCCESS_MESSAGE);
    }
}
