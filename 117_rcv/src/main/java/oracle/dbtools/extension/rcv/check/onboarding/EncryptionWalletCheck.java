/*
 * Checks that backups can be encrypted: the database must have at least one encryption key, and
 * its TDE wallets must be usable on every instance. run first counts keys and stops on a failure,
 * then reads every instance's wallet rows joined to host names. The wallet step fails on no rows,
 * on any non-SECONDARY ASM wallet, on a missing FILE wallet path on the local instance, or on any
 * container with no open non-SECONDARY wallet; otherwise it passes.
 */
package oracle.dbtools.extension.rcv.check.onboarding;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class EncryptionWalletCheck extends Check {
    /**
     * The count comes back through queryOneRow as a string and is parsed in checkEncryptionKeys.
     */
    private static final String GET_ENCRYPTION_KEY = "select count(*) from v$encryption_keys";
    /**
     * The join to gv$instance attaches each instance's host name to its wallet rows, so failure
     * messages can name the node.
     */
    private static final String GET_ENCRYPTION_WALLET = "select w.inst_id, w.wrl_type, w.wrl_parameter, w.status, "
            + "w.wallet_type, w.wallet_order, w.con_id, i.host_name "
            + "from (gv$encryption_wallet w "
            + "join (select host_name, inst_id from gv$instance) i "
            + "on w.inst_id = i.inst_id)";

    /**
     * Holds the columns of one wallet row that the checks below read.
     */
    private static class EncryptionWallet {
        private int instId;
        private String hostName;
        private String wrlType;
        private String wrlParameter;
        private String status;
        private String walletOrder;
        private String conId;
    }

    private Connection conn;
    private ScriptRunnerContext ctx;

    public static final String ID = "encryption_wallet";

    public EncryptionWalletCheck(Connection conn, ScriptRunnerContext ctx) {
        super(conn, "Encryption Key Check", ID);
        this.ctx = ctx;
        this.conn = conn;
    }

    @Override
    public CheckResult run() {
        CheckResult encryptionKeyResult = checkEncryptionKeys();

        // Only FAIL stops here; a PASS from the key count moves on to the wallet rows.
        if (encryptionKeyResult.getStatus().equals(Status.FAIL)) {
            return encryptionKeyResult;
        }

        return checkEncryptionWallet();
    }

    private CheckResult checkEncryptionKeys() {
        String countInString = DatabaseUtils.queryOneRow(conn, GET_ENCRYPTION_KEY);

        //Make sure countInString is a valid number
        try {
            // Text that is not a number, including a null result, makes parseInt throw, and that
            // is reported as a FAIL rather than propagated.
            int count = Integer.parseInt(countInString);

            // Zero keys means backups cannot be encrypted, so the check fails with a three-step
            // action plan.
            if (count == 0) {
                String message =
                        "No encryption keys found. Backups to the Recovery Service will fail without an encryption key.";
                String actionPlan =
                        "\n\t1. Run the following query to verify the encryption wallet is open and open it if it's closed: select * from v$encryption_wallet;"
                                + "\n\t2. If the encryption wallet is open but there is no master key, please create a TDE master key."
                                + "\n\t3. If there is no encryption wallet, please configure a TDE wallet.";
                return new CheckResult(Status.FAIL, message, actionPlan);
            }
        } catch (NumberFormatException e) {
            return new CheckResult(Status.FAIL, "Failed to check if encryption keys exist: " + e.getMessage());
        }

        return new CheckResult(Status.PASS, "Found encryption keys.");
    }

    private CheckResult checkEncryptionWallet() {
        WorkflowLogger logger = getLogger();
        String successMessage = "Encryption wallet is configured correctly.";
        String errorMessage = "Failed to check if encryption wallet is open.";
        // The local instance ID picks out the rows whose FILE paths can be tested on this host's
        // file system.
        int localInstId = DatabaseUtils.getNodeId(conn);

        // Try-with-resources closes the result set; a null result set goes to the else branch,
        // which logs and asks for a rerun.
        try (ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(GET_ENCRYPTION_WALLET, null)) {
            if (rs != null) {
                List<EncryptionWallet> rows = new ArrayList<>();
                int numRows = 0;

                while (rs.next()) {
                    numRows++;
                    EncryptionWallet encWallet = new EncryptionWallet();
                    // INST_ID is read as a string and parsed, so rows group by the numeric ID that
                    // is compared with getNodeId.
                    encWallet.instId = Integer.parseInt(rs.getString("INST_ID"));
                    encWallet.hostName = rs.getString("HOST_NAME");
                    encWallet.status = rs.getString("STATUS");
                    encWallet.conId = rs.getString("CON_ID");
                    encWallet.walletOrder = rs.getString("WALLET_ORDER");
                    encWallet.wrlParameter = rs.getString("WRL_PARAMETER");
                    encWallet.wrlType = rs.getString("WRL_TYPE");
                    rows.add(encWallet);
                }

                //There needs to be at least one row
                if (numRows == 0) {
                    return new CheckResult(
                            Status.FAIL,
                            "No encryption wallet found.",
                            "Please verify you have a TDE wallet configured."
                    );
                }

                // ASM rows fail unless their order is SECONDARY; a row with a null type or order
                // is not counted here. For example, an ASM row with order PRIMARY fails the whole
                // check.
                List<EncryptionWallet> rowsWithAsmWallets = rows.stream()
                        .filter(encWallet -> encWallet.wrlType != null
                                && encWallet.wrlType.equalsIgnoreCase("ASM")
                                && encWallet.walletOrder != null
                                && !encWallet.walletOrder.equals("SECONDARY"))
                        .collect(Collectors.toList());

                if (!rowsWithAsmWallets.isEmpty()) {
                    return new CheckResult(
                            Status.FAIL,
                            "ASM wallets are not supported.",
                            "Please configure the TDE wallet using ACFS, regular file system, or external keystore manager like OKV or OCI KMS."
                    );
                }

                // Rows are grouped by instance ID so each node is judged on its own wallets.
                Map<Integer, List<EncryptionWallet>> encWalletsPerNode =
                        rows.stream().collect(Collectors.groupingBy(encWallet -> encWallet.instId));

                for (int instId : encWalletsPerNode.keySet()) {
                    List<EncryptionWallet> encWallets = encWalletsPerNode.get(instId);

                    if (instId == localInstId) {
                        // Files.exists runs on this host, which is why only the local instance's
                        // paths are tested; every missing non-SECONDARY FILE path is collected so
                        // one message lists them all.
                        List<String> invalidWalletPaths = encWallets.stream()
                                .filter(wallet -> wallet.wrlParameter != null
                                        && wallet.wrlType != null
                                        && wallet.walletOrder != null
                                        && wallet.wrlType.equalsIgnoreCase("FILE")
                                        && !wallet.walletOrder.equalsIgnoreCase("SECONDARY")
                                        && !Files.exists(Paths.get(wallet.wrlParameter)))
                                .map(wallet -> wallet.wrlParameter)
                                .collect(Collectors.toList());

                        if (!invalidWalletPaths.isEmpty()) {
                            String message = String.format(
                                    "The following wallet(s) do not exist: %s",
                                    String.join(", ", invalidWalletPaths)
                            );
                            return new CheckResult(Status.FAIL, message, "Please create this wallet if it does not exist.");
                        }
                    }

                    // Within a node, wallets are grouped by container ID, since each container
                    // needs its own open wallet.
                    Map<String, List<EncryptionWallet>> encWalletsPerContainer = encWallets.stream()
                            .collect(Collectors.groupingBy(wallet -> wallet.conId));

                    for (String conId : encWalletsPerContainer.keySet()) {
                        List<EncryptionWallet> wallets = encWalletsPerContainer.get(conId);
                        // A container is open when at least one non-SECONDARY wallet reports OPEN
                        // or OPEN_UNKNOWN_MASTER_KEY_STATUS, ignoring case; the first container
                        // without one fails the whole check.
                        boolean isOpen = wallets.stream()
                                .anyMatch(wallet -> wallet.status != null
                                        && wallet.walletOrder != null
                                        && (wallet.status.equalsIgnoreCase("OPEN")
                                        || wallet.status.equalsIgnoreCase("OPEN_UNKNOWN_MASTER_KEY_STATUS"))
                                        && !wallet.walletOrder.equalsIgnoreCase("SECONDARY"));

                        if (!isOpen) {
                            // Container 0 is labelled Database, 1 becomes CDB 1 and any other ID
                            // becomes PDB with its ID, for example 3 gives PDB 3; the host comes
                            // from the group's first row.
                            String msg =
                                    String.format(
                                            "%s's wallet on node %s is not open",
                                            conId.equals("0") ? "Database"
                                                    : (conId.equals("1") ? "CDB " : "PDB ") + conId,
                                            wallets.get(0).hostName
                                    );
                            String actionPlan =
                                    "\n\t1. Please open the wallet(s)."
                                            + "\n\t2. Please execute the following SQL query and verify the status is 'OPEN' for the container database and all pluggable databases: select * from gv$encryption_wallet;";
                            return new CheckResult(Status.FAIL, msg, actionPlan);
                        }
                    }
                }

                return new CheckResult(Status.PASS, successMessage);
            } else {
                logger.log(Level.FINE, errorMessage);
                return new CheckResult(Status.FAIL, errorMessage, "Please try rerunning the check.");
            }
        } catch (SQLException e) {
            logger.getLogger().log(Level.FINE, errorMessage, e);
            return new CheckResult(Status.FAIL, errorMessage + " " + e.getMessage());
        }
    }
}
