package oracle.dbtools.extension.rcv.check.rtrt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.List;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseMetadataCache;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.workflows.check.rtrt.CheckMessages;

/**
 * This check will make sure that wallet root has been set to an existing location.
 * For a RAC database, isWalletRootShared verifies that all nodes can access it.
 */
public class WalletRootCheck extends Check {
    /**
     * The wallet root is read once in the constructor, so later changes to the cache are not seen
     * by run or isWalletRootShared.
     */
    private Connection conn;
    public static final String NAME = "Wallet Root Setup";
    public static final String ID = "wallet_root";

    private String walletRoot;
    private boolean onboardingCheck;
    private Database database;

    public WalletRootCheck(Connection conn) {
        this(conn, false);
    }

    public WalletRootCheck(Connection conn, boolean onboardingCheck) {
        super(conn, NAME, ID);
        this.conn = conn;
        database = RCVCommandBase.getDatabase(conn);
        walletRoot = database.getDatabaseMetadataCache().getWalletRoot();
        this.onboardingCheck = onboardingCheck;
    }

    @Override
    public CheckResult run() {
        // Null, empty and the literal "null" all count as unconfigured; onboarding treats that as
        // SKIPPED, other callers as FAIL.
        if(walletRoot == null || walletRoot.isEmpty() || walletRoot.equals("null")) {
            if (onboardingCheck) {
                return new CheckResult(CheckResult.Status.SKIPPED, "wallet_root is not configured.");
            }
            return new CheckResult(CheckResult.Status.FAIL, CheckMessages.getString("UNCONFIGURED_WALLET_ROOT"));
        } else {
            Path walletRootPath = Paths.get(walletRoot);
            // Only existence is tested; a wallet root that is a plain file still passes.
            if (!Files.exists(walletRootPath)) {
                return new CheckResult(CheckResult.Status.FAIL, CheckMessages.getString("INVALID_WALLET_ROOT"));
            }
        }
        return new CheckResult(CheckResult.Status.PASS, "wallet_root is configured correctly.");
    }

    /**
     * Checks whether all nodes in the RAC database can access the configured wallet root.
     * Always returns true for non-RAC databases.
     *
     * @return true if wallet root is accessible by all nodes, false otherwise
     */
    public boolean isWalletRootShared() {
        DatabaseMetadataCache dbMetadataCache = database.getDatabaseMetadataCache();

        if (dbMetadataCache.runsOnMultipleNodes()) {
            // Create a random temp file under wallet root so we can test if all nodes can access it
            Path testFile;
            try {
                // The temp file name carries this process id as its suffix, for example
                // rcv123…4711, so concurrent runs do not collide.
                testFile = Files.createTempFile(Paths.get(walletRoot), "rcv", String.valueOf(ProcessHandle.current().pid()));
            } catch (IOException e) {
                // This needs a configured wallet root; an unset or unwritable one ends in an
                // exception rather than returning false.
                throw new RuntimeException("Failed to check if wallet_root points to a shared location", e);
            }

            // test if each node can see the temp file
            List<SshHelper> sshConnections = dbMetadataCache.getSshConnections();
            // The path is placed into the shell command without quoting, so a wallet root with
            // spaces makes ls fail and the result is false.
            String command = String.format("ls %s", testFile.toString());
            for (SshHelper sshConnection : sshConnections) {
                SystemCommand.ExecutionResult result = sshConnection.executeCommand(command);
                // The first node that cannot list the file decides the result, and the temp file
                // is removed before returning.
                if (result.getReturnCode() != 0) {
                    try {
                        Files.deleteIfExists(testFile);
                    } catch (IOException e) {
                        // do nothing
                    }
                    return false;
                }
            }

            // delete temp file
            try {
                // Failing to delete the temp file is ignored, so a stray rcv file may stay under
                // the wallet root.
                Files.deleteIfExists(testFile);
            } catch (IOException e) {
                // do nothing
            }
        }
        // always true for non-RAC databases
        return true;
    }
}
