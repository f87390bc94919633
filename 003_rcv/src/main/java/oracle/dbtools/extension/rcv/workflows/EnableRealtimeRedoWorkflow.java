/*
 * Enables real-time redo shipping for a protected database by running a fixed list of steps that
 * the base workflow executes. initState first runs a client configuration update, then loads the
 * current and target log archive settings, the protected database record from the service client
 * and the wallet root; every step reads these shared fields. The steps check preconditions, link
 * the wallet, add include files to tnsnames.ora and sqlnet.ora, test each target service, confirm
 * a backup exists and set the destination, config and transport-user parameters. They then notify
 * the control plane and finally report whether a restart is needed, based on the restartDatabase
 * flag the earlier steps set.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.extension.rcv.common.TnsnamesHelper;
import oracle.dbtools.extension.rcv.controllers.ConfigurationManager;
import oracle.dbtools.extension.rcv.controllers.WalletManager;
import oracle.dbtools.extension.rcv.models.LogArchiveConfig;
import oracle.dbtools.extension.rcv.models.LogArchiveDestination;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.Sqlnet;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.utils.TNSHelper;

/**
 * Holds state that initState fills once and the inner step classes share, so initState must run
 * before any step.
 */
public class EnableRealtimeRedoWorkflow extends ProtectedDatabaseWorkflow {

    /**
     * Config read from the database, replaced by an empty config when the parameter is null;
     * ConfigureLogArchiveDestinations appends missing names to its list in place.
     */
    private LogArchiveConfig currentLogArchiveConfig;
    /**
     * Config that the rcv conf file asks for; its names drive which current destinations are
     * loaded and which names are missing.
     */
    private LogArchiveConfig targetLogArchiveConfig;
    /**
     * Destinations already set in the database, keyed by the numeric suffix of their
     * log_archive_dest_N parameter.
     */
    private HashMap<Integer, LogArchiveDestination> currentDestinations;
    private List<LogArchiveDestination> targetDestinations;
    private ProtectedDatabase protectedDatabase;
    /**
     * Set by any step that changed a file or parameter; only RestartDatabase reads it, so it must
     * stay the last step.
     */
    private boolean restartDatabase = false;
    private ZRCVClientManager zrcvClientManager;
    /**
     * Read once from the database in initState; RunChecks validates it and ConfigureWallet builds
     * the server_seps path under it.
     */
    private String walletRoot;

    /**
     * Step order matters: checks come first, the wallet, tnsnames and sqlnet setup must precede
     * VerifyConnection, and RestartDatabase must come after every step that can set
     * restartDatabase.
     */
    public EnableRealtimeRedoWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super("enable realtime_redo", command, conn, ctx);
        List<UnitOfWork> steps = new ArrayList<>();
        steps.add(new RunChecks());
        steps.add(new ConfigureWallet());
        steps.add(new ConfigureTnsNames());
        steps.add(new ConfigureSqlnet());
        steps.add(new VerifyConnection());
        steps.add(new VerifyBackupsExist());
        steps.add(new ConfigureLogArchiveDestinations());
        steps.add(new ConfigureRedoTransportUser());
        steps.add(new NotifyControlPlane());
        steps.add(new RestartDatabase());
        super.setSteps(steps);
    }

    /**
     * Runs the client configuration update before reading rcv conf, so the conf values used below
     * come from that refreshed configuration; each failure here is thrown rather than returned as
     * a Result.
     */
    @Override
    public void initState() {
        Connection conn = getConnection();
        ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
        Logger logger = getLogger();
        ScriptRunnerContext ctx = getContext();
        String rcvConf = ConfigurationManager.getRcvConf(metadata);

        zrcvClientManager = RCVCommand.createZrcvClientManager(logger);

        // A null parameter value leaves an empty config, so getMissingDgConfig then reports every
        // target name as missing.
        String dgConfigString = DatabaseUtils.getLogArchiveConfig(conn);
        currentLogArchiveConfig = new LogArchiveConfig();
        if (dgConfigString != null) {
            currentLogArchiveConfig = new LogArchiveConfig(dgConfigString);
        }
        Optional<ParsedCommand> updateZRCVConfigurationCommand = Workflow.generateParsedCommand(RCVVerbs.UPDATE, RCVObjects.ZRCV_CONFIG, null, null, ctx);
        // The nested workflow is run synchronously, and only a FAILED status aborts; any other
        // status, such as SKIPPED, lets initialisation continue.
        UpdateZRCVConfigurationWorkflow wf = new UpdateZRCVConfigurationWorkflow(updateZRCVConfigurationCommand.get(), getConnection(), getContext());
        Result updateConfigResult = wf.run();
        if (updateConfigResult.getStatus().equals(Status.FAILED)) {
            // A null message is replaced by an empty string so the thrown text never ends in the
            // word null.
            String error = updateConfigResult.getMessage() != null ? updateConfigResult.getMessage() : "";
            throw Result.errInitUpdateException("Failed to update client configuration! " + error);
        }

        targetDestinations = new ArrayList<>();
        try {
            targetLogArchiveConfig = new LogArchiveConfig(ConfigurationManager.getLogArchiveConfig(rcvConf));
        } catch (IOException e) {
            throw Result.errInitLogConfigException("Failed to get log archive config from RCV conf: " + e.getMessage());
        }

        try {
            targetDestinations = ConfigurationManager.getLogArchiveDestinationGroups(rcvConf);
        } catch (IOException e) {
            throw Result.errInitLogDestException("Failed to get log archive destination groups from RCV conf: " + e.getMessage());
        }

        try {
            // Uses the target config's names, so this depends on targetLogArchiveConfig having
            // been loaded just above.
            currentDestinations = getLogArchiveDestinationsByDestinationName(targetLogArchiveConfig.getDgConfig());
        } catch (SQLException e) {
            throw Result.errInitLogDestDbException("Failed to retrieve log archive destinations from database: " + e.getMessage());
        }
        protectedDatabase = zrcvClientManager.getProtectedDatabase(metadata.getOcid());
        walletRoot = WalletManager.getWalletRoot(conn);
    }

    /*
    ----------------------------------- Unit of Work Classes --------------------------------------
     */

    private class RunChecks implements UnitOfWork {

        /**
         * Returns at the first failing check, in order: PDB connection, conflicting transport
         * user, then wallet root.
         */
        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Run prechecks");
            getProtectedDatabaseMetadata();
            Connection conn = getConnection();
            /* Checks:
            * Is this a cdb?
            * Is REDO_TRANSPORT_USER empty?
            * Is Wallet_root set and exists?
            */
            if (DatabaseUtils.isPDB(conn))  {
                String error = "You are connected to a PDB. This command requires a CDB connection to run. Please reconnect to the CDB and rerun this command.";
                return Result.errCheckPdbError(error);
            }
            String currentUser = DatabaseUtils.getRedoTransportUser(conn);
            // Passes when the user is null, the text "null", blank after trimming, or already the
            // VPC user name; any other value fails.
            if (currentUser != null && !currentUser.equals("null") && currentUser.trim().length() > 0 && !currentUser.equals(protectedDatabase.getVpcUserName())) {
                String error = "The REDO_TRANSPORT_USER is not empty and does not match the VPC username. Please verify it is empty and rerun this command.";
                return Result.errCheckRedoUserError(error);
            }
            // The wallet root must be non-null, non-empty, not the text "null", and must exist on
            // disk.
            if (walletRoot == null || walletRoot.length() == 0 || walletRoot.equals("null") || !Files.exists(Paths.get(walletRoot))) {
                String error = "wallet_root is not set up. Please verify wallet_root exists and rerun this command.";
                return Result.errCheckWalletError(error);
            }

            return new Result(Status.SUCCESS);
        }
    }

    private class ConfigureWallet implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Configure wallet");
            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            try {
                // Builds walletRoot/server_seps, e.g. /u01/wallet plus the separator gives
                // /u01/wallet/server_seps.
                String serverSepsPathString = String.join(File.separator, walletRoot, "server_seps");

                // If symbolic link already exists and points to the correct location, return success without re-creating.
                // Create the link if the path is not an existing symbolic link.
                Path serverSepsPath = Paths.get(serverSepsPathString);
                Path walletLocationPath = Paths.get(metadata.getWalletLocation());
                if (Files.isSymbolicLink(serverSepsPath)) {
                    // Path.equals compares the link target as written, so a link to an equivalent
                    // but differently spelled path counts as pointing elsewhere and fails.
                    if (Files.readSymbolicLink(serverSepsPath).equals(walletLocationPath)) {
                        return new Result(Status.SUCCESS);
                    } else {
                        String error = serverSepsPathString + " is a symlink but it does not point to the agent's wallet location.";
                        return new Result(Status.FAILED, error);
                    }
                }
                // If server_seps already exists as a plain file or directory, createSymbolicLink
                // throws FileAlreadyExistsException, which is caught below as an IOException.
                Files.createSymbolicLink(serverSepsPath, walletLocationPath);
            } catch (IOException e) {
                String error = String.format("Failed to create symlink wallet_root: %s", e.getMessage());
                return Result.errConfigWalletError(error);
            }

            return new Result((Status.SUCCESS));
        }
    }

    private class ConfigureTnsNames implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Configure tnsnames");

            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            try {
                // A false return means the tnsnames.ora include needed no change, so the step is
                // skipped and no restart is requested.
                boolean updated = TnsnamesHelper.updateIfile(metadata.getTnsnamesFile());
                if (!updated) {
                    return new Result(Status.SKIPPED);
                }
                restartDatabase = true;
            } catch (FileNotFoundException e) {
                return Result.errConfigTnsError("Failed to check and update tnsnames.ora: " + e.getMessage());
            } catch (IOException e) {
                return Result.errConfigTnsError("Failed to check and update tnsnames.ora: " + e.getMessage());
            }

            return new Result(Status.SUCCESS);
        }
    }

    private class ConfigureSqlnet implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Configure sqlnet");

            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            // The sqlnet.ora path comes from Sqlnet itself, while the file to include comes from
            // the agent metadata.
            Sqlnet sqlnet = new Sqlnet(Sqlnet.getSqlnetOraPath().toString());
            try {
                // addIfile only edits the in-memory content; nothing reaches disk until writeFile
                // succeeds.
                boolean updated = sqlnet.addIfile(metadata.getSqlnetFile());
                if (!updated) {
                    return new Result(Status.SKIPPED);
                }
                restartDatabase = true;
                sqlnet.writeFile();
            } catch (FileNotFoundException e) {
                return Result.errConfigSqlError("Failed to check and update sqlnet.ora: " + e.getMessage());
            } catch (IOException e) {
                return Result.errConfigSqlError("Failed to check and update sqlnet.ora: " + e.getMessage());
            }

            return new Result(Status.SUCCESS);
        }
    }

    private class VerifyConnection implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Verify connection to recovery service");
            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            // These are JVM-wide system properties, so they stay in effect for every later
            // thin-driver connection in this process.
            System.setProperty("oracle.net.wallet_location", metadata.getWalletLocation());
            // Points the driver at ORACLE_HOME/network/admin, the directory whose tnsnames.ora
            // ConfigureTnsNames updated, so the service aliases below can resolve.
            System.setProperty("oracle.net.tns_admin", TNSHelper.getOracleHome() + File.separator+"network"+File.separator+"admin");

            // Each target service is used as a connect alias; the first failure stops the loop,
            // and an empty target list passes.
            for (LogArchiveDestination dest : targetDestinations) {
                String url = "jdbc:oracle:thin:@"+dest.getService();
                // The connection is only opened to verify reachability
                try (Connection verifyConn = DriverManager.getConnection(url)) {
                } catch (SQLException e) {
                    logger.log(Level.SEVERE, "Failed to establish connection to service "+dest.getService());
                    return Result.errVerifyDbConnectionError(e.getMessage());
                }
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class VerifyBackupsExist implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Check backups");
            String healthDetails = protectedDatabase.getHealthDetails();
            // The check is a prefix match on the service's health text, so any other wording is
            // treated as having backups.
            if (healthDetails.startsWith("No backups available")) {
                return Result.errVerifyBackupExistsError("No backups exist. " +
                        "Please run 'rcv backup protected_database' to take a backup before enabling realtime redo.");
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class ConfigureLogArchiveDestinations implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Configure log archive destinations");
            Connection conn = getConnection();
            // Changes are collected into updatedParameters and applied in a single call at the
            // end, so nothing is written if a lookup fails first.
            List<String> freeDestinations = new ArrayList<>();
            int freeDestinationIndex = 0;
            HashMap<String, String> updatedParameters = new HashMap<>();

            try {
                freeDestinations = DatabaseUtils.getFreeLogArchiveDestinations(conn);
            } catch (SQLException e) {
                return Result.errConfLogDestFreeError("Failed to get free log archive destinations: " + e.getMessage());
            }

            List<Integer> destinationIds = new ArrayList<>();
            // Match each target destination against the currently configured ones
            for (LogArchiveDestination targetDest : targetDestinations) {
                String targetDestDbUniqueName = targetDest.getDbUniqueName();
                String targetDestService = targetDest.getService();
                boolean foundTarget = false;
                for (int id : currentDestinations.keySet()) {
                    LogArchiveDestination currentDest = currentDestinations.get(id);
                    String currentDestDbUniqueName = currentDest.getDbUniqueName();
                    String currentDestService = currentDest.getService();
                    if (currentDestDbUniqueName.equalsIgnoreCase(targetDestDbUniqueName) &&
                            currentDestService.equalsIgnoreCase(targetDestService)) {
                        foundTarget = true;
                        destinationIds.add(id);
                        // A matched slot is rewritten only when the whole destination differs,
                        // e.g. same service but other attributes.
                        if (!targetDest.equals(currentDest)) {
                            String updateSql = "alter system set log_archive_dest_"+id+" = '"+ targetDest.toString()+"'";
                            logger.log(Level.FINE,"The following sql will be executed:");
                            logger.log(Level.FINE, "\t" + updateSql + "\n");
                            updatedParameters.put("log_archive_dest_"+id, targetDest.toString());
                        }
                        break;
                    }
                }
                // An unmatched target with no free slot left fails the step before any parameter
                // is written.
                if (!foundTarget && freeDestinationIndex >= freeDestinations.size()) {
                    return Result.errConfLogDestFreeError("No free log archive destination available for service " + targetDestService);
                }
                // Add log archive destinations that are not configured at all
                if (!foundTarget && freeDestinationIndex < freeDestinations.size()) {
                    String freeDestination = freeDestinations.get(freeDestinationIndex);
                    String sql = String.format("alter system set %s = '%s'", freeDestination, targetDest.toString());
                    logger.log(Level.FINE, "The following sql will be executed:");
                    logger.log(Level.FINE, "\t" + sql + "\n");

                    freeDestinationIndex++;
                    // The slot id is the digits after the last underscore, e.g. log_archive_dest_5
                    // gives 5.
                    int ui =  freeDestination.lastIndexOf("_");
                    if (ui >= 0) {
                        destinationIds.add(Integer.parseInt(freeDestination.substring(ui + 1)));
                    }
                    updatedParameters.put(freeDestination, targetDest.toString());
                }
            }
            // States are fetched for every slot used above, whether matched or newly assigned.
            HashMap<String, String> destinationStates = new HashMap<>();
            try {
                destinationStates = DatabaseUtils.getLogArchiveDestinationState(conn, destinationIds);
            } catch (SQLException e) {
                return Result.errConfLogDestStateError("Failed to get log archive destination states: " + e.getMessage());
            }
            for (String parameterName : destinationStates.keySet()) {
                // Any state other than ENABLE, in any case, is queued to be set to enable, keyed
                // by the parameter name the state query returned.
                if (!destinationStates.get(parameterName).equalsIgnoreCase("ENABLE")) {
                    logger.log(Level.FINE,"The following sql will be executed:");
                    String sql = String.format("alter system set parameter %s = '%s'", parameterName, "enable");
                    logger.log(Level.FINE,"\t" + sql + "\n");
                    updatedParameters.put(parameterName, "enable");
                }
            }

            // Only names absent from the current config trigger an update; they are appended to
            // the current list so existing names are kept.
            List<String> missingDgConfig = getMissingDgConfig();
            if (missingDgConfig.size() > 0) {
                String sql = String.format("alter system set log_archive_config = '%s'", currentLogArchiveConfig.toString());
                logger.log(Level.FINE,"The following sql will be executed:");
                logger.log(Level.FINE,"\t" + sql);
                List<String> currentDgConfig = currentLogArchiveConfig.getDgConfig();
                for (String missing : missingDgConfig) {
                    currentDgConfig.add(missing);
                }
                updatedParameters.put("log_archive_config", currentLogArchiveConfig.toString());
            }
            // When no destination, state or config change was queued, the step is skipped and
            // restartDatabase stays unchanged.
            if (updatedParameters.keySet().size() > 0) {
                try {
                    DatabaseUtils.updateParameter(conn, updatedParameters);
                } catch (SQLException e) {
                    return Result.errConfLogDestUpdateError("Failed to update log archive destinations: "+e.getMessage());
                }
            } else {
                return new Result(Status.SKIPPED);
            }

            restartDatabase = true;
            return new Result(Status.SUCCESS);
        }
    }

    private class ConfigureRedoTransportUser implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Configure redo transport user");
            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();

            Connection conn = getConnection();
            String currentRedoTransportUser = DatabaseUtils.getRedoTransportUser(conn);
            String vpcUser = protectedDatabase.getVpcUserName();
            // Make sure current redo transport user is either empty or equal to vpc user
            if (currentRedoTransportUser != null && currentRedoTransportUser.equals(vpcUser)) {
                return new Result(Status.SKIPPED);
            }
            else if (currentRedoTransportUser != null && !currentRedoTransportUser.equals("null") && currentRedoTransportUser.length() > 0 && !currentRedoTransportUser.equals(vpcUser)) {
                return Result.errConfRedoUserError(String.format("Found an unexpected redo_transport_user %s. Please make sure the redo_transport_user is empty before enabling realtime redo.", currentRedoTransportUser));
            } else if (currentRedoTransportUser == null || currentRedoTransportUser.equals("null") || currentRedoTransportUser.length() == 0) {
                HashMap<String, String> updatedParameters = new HashMap<>();
                updatedParameters.put("redo_transport_user", vpcUser);
                try {
                    DatabaseUtils.updateParameter(conn, updatedParameters);
                } catch (SQLException e) {
                    return Result.errConfRedoUserUpdateError(("Failed to update redo_transport_user: " +e.getMessage()));
                }
                logger.log(Level.FINE,"The following sql will be executed:");
                logger.log(Level.FINE,String.format("alter system set redo_transport_user='%s'", metadata.getVpcUserName()));
                restartDatabase = true;
                return new Result(Status.SUCCESS);
            } else {
                return new Result(Status.SKIPPED);
            }
        }
    }

    private class NotifyControlPlane implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Notify control plane");

            // Only when the service record shows redo logs are not shipped yet; the nested
            // workflow's Result is returned as this step's result.
            if (!protectedDatabase.getIsRedoLogsShipped()) {
                Connection conn = getConnection();
                ScriptRunnerContext ctx = getContext();
                Optional<ParsedCommand> updateProtectedDatabaseCommand = Workflow.generateParsedCommand(RCVVerbs.UPDATE, RCVObjects.PROTECTED_DATABASE,
                        Map.of(RCVOptions.Options.REALTIME_REDO.toString(), "true"), null, ctx);
                UpdateProtectedDatabaseWorkflow updateProtectedDatabaseWorkflow = new UpdateProtectedDatabaseWorkflow(updateProtectedDatabaseCommand.get(), conn, ctx);
                return updateProtectedDatabaseWorkflow.run();
            }
            return new Result(Status.SKIPPED);
        }
    }

    private class RestartDatabase implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Check database");
            // Only prints a reminder; the database is never restarted here, and the step reports
            // success either way.
            if (restartDatabase) {
                logger.log(Level.INFO, "!! Action Required: Please restart the database to finish enabling real-time redo !!");
            }
            return new Result(Status.SUCCESS);
        }
    }

    /*
    ------------------------------------- Helper Methods -------------------------------------------
     */

    private HashMap<Integer, LogArchiveDestination> getLogArchiveDestinationsByDestinationName(List<String> destinationNames) throws SQLException {
        // Looks up destination ids for the given names, then reads each log_archive_dest_N
        // parameter and parses its value into a LogArchiveDestination keyed by N.
        Connection conn = getConnection();
        ResultSet rs = DatabaseUtils.getLogArchiveDestinations(conn, destinationNames);
        List<String> logArchiveDestinationParameters = new ArrayList<>();
        HashMap<Integer, LogArchiveDestination> destinations = new HashMap<>();
        // A null result set yields an empty map, so every target is then treated as unmatched.
        if (rs != null) {
            try {
                while (rs.next()) {
                    int destId = rs.getInt("DEST_ID");
                    logArchiveDestinationParameters.add("log_archive_dest_"+destId);
                }
            } finally {
                // The statement is fetched before the result set is closed, and both are closed
                // even when reading ids fails.
                Statement stmt = rs.getStatement();
                rs.close();
                if (stmt != null) {
                    stmt.close();
                }
            }
            HashMap<String, String> logArchiveDestinationMap = DatabaseUtils.getParameters(conn, logArchiveDestinationParameters);
            for (String parameterName : logArchiveDestinationMap.keySet()) {
                String destinationValue = logArchiveDestinationMap.get(parameterName);
                parameterName = parameterName.trim();
                // Parameter names without an underscore are skipped; otherwise the suffix becomes
                // the key, e.g. log_archive_dest_3 gives 3.
                int i = parameterName.lastIndexOf("_");
                if (i != -1) {
                    int id = Integer.parseInt(parameterName.substring(i+1));
                    destinations.put(id, LogArchiveDestination.createInstance(destinationValue));
                }
            }
        }
        return destinations;
    }

    /**
     * Returns target names absent from the current config, ignoring case and keeping target order;
     * a name repeated in the target list is reported once per repeat.
     */
    private List<String> getMissingDgConfig() {
        List<String> missing = new ArrayList<>();
        for (String targetDest : targetLogArchiveConfig.getDgConfig()) {
            boolean found = false;
            for (String currentDest : currentLogArchiveConfig.getDgConfig()) {
                if (currentDest.equalsIgnoreCase(targetDest)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                missing.add(targetDest);
            }
        }
        return missing;
    }

    /**
     * True when every target name appears in the current config, ignoring case; an empty target
     * list gives true.
     */
    private boolean isZRCVInLogArchiveConfig() {
        for (String targetDest : targetLogArchiveConfig.getDgConfig()) {
            boolean found = false;
            for (String currentDest : currentLogArchiveConfig.getDgConfig()) {
                if (currentDest.equalsIgnoreCase(targetDest)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

}
