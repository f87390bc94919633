package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import com.oracle.bmc.database.model.DatabaseSummary;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.recovery.model.CreateProtectedDatabaseDetails;
import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectedDatabase;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnetInput;
import com.oracle.bmc.recovery.responses.CancelProtectedDatabaseDeletionResponse;
import com.oracle.bmc.recovery.responses.CreateProtectedDatabaseResponse;

import java.io.IOException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVGrammar;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.DatabaseUser;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.oci.DatabaseClientManager;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.ConfigurationManager;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.extension.rcv.workflows.importprotecteddatabase.ImportProtectedDatabaseWorkflow;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

public class OnboardDatabaseStep implements Step {

    private Connection conn;
    private String dbUniqueName;
    private RecoveryClientManager recoveryClientManager;
    private WorkflowLogger logger;
    private char[] vpcPassword;
    private UserDefinedInput userDefinedInput;
    private Boolean onboard;
    private boolean dryRun;
    private FleetAgentContext fleetAgentContext;

    private ProtectedDatabase protectedDatabase;

    public OnboardDatabaseStep(Connection conn, UserDefinedInput userDefinedInput, WorkflowLogger logger) {
        this.conn = conn;
        this.logger = logger;

        vpcPassword = userDefinedInput.getPassword();
        this.userDefinedInput = userDefinedInput;
        dryRun = userDefinedInput.getDryRun();
        dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
        fleetAgentContext = FleetAgentContext.get(dbUniqueName);

        // Fall back to the cached endpoint when none was given
        String endpoint = userDefinedInput.getEndpoint();
        if (endpoint == null) {
            endpoint = fleetAgentContext.getProtectedDatabaseCache().getEndpoint();
        }
        recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());
    }

    @Override
    public Result run() {
        Result result;

        // Onboard database
        result = onboardDatabaseIfNotOnboarded();
        if (result.getStatus().equals(Status.FAILED)) {
            return result;
        }

        if (!dryRun) {
            result = verifyLifecycleState();
            if (result.getStatus().equals(Status.FAILED)) {
                return result;
            }

            return savePassword();
        }

        return result;
    }

    private Result onboardDatabaseIfNotOnboarded() {
        if (dryRun) {
            logger.log(Level.INFO, "Checking if database is ready to be onboarded to Recovery service");
        } else {
            logger.log(Level.INFO, "Onboarding database to Recovery Service");
        }

        ProtectedDatabaseCache cache = fleetAgentContext.getProtectedDatabaseCache();

        if (userDefinedInput.getEndpoint() != null) {
            cache.setEndpoint(userDefinedInput.getEndpoint());
        }

        boolean callCreateProtectedDbAPI = true;
        if (cache.getOcid() != null) {
            try {
                protectedDatabase = recoveryClientManager.getProtectedDatabase(cache.getOcid());
            } catch (BmcException e) {
                logger.getLogger().log(Level.FINE, "Failed to get protected database.", e);
                return Result.rcvGetProtectedDatabaseError(cache.getOcid(), cache.getMetadataFile());
            }
            LifecycleState state = protectedDatabase.getLifecycleState();
            if (state.equals(LifecycleState.Active) || state.equals(LifecycleState.Updating)) {
                return new Result(Status.SKIPPED, "Database is already onboarded to Recovery Service.");
            } else if (state.equals(LifecycleState.DeleteScheduled)) {
                if (dryRun) {
                    String message = String.format("This database is already onboarded to Recovery Service but it is scheduled for deletion. " +
                            "Please rerun %s without the %s option to cancel the deletion, or wait " +
                            "until it is deleted to create a new protected database resource.", RCVGrammar.Base.RCV + " " + RCVCommand.SubCommand.ADD_DATABASE, RCVOptions.Options.VALIDATE);
                    return new Result(Status.SKIPPED, message);
                }

                try {
                    CancelProtectedDatabaseDeletionResponse response = recoveryClientManager.cancelProtectedDatabaseDeletion(cache.getOcid());
                    logger.log(Level.FINE, response.toString());
                    callCreateProtectedDbAPI = false;
                } catch (BmcException e) {
                    // The cached ocid cannot be used; drop it and create a new protected database
                    logger.log(Level.FINE, e.getMessage());
                    cache.clearCache();
                }
            }
        }

        if (callCreateProtectedDbAPI) {
            try {
                if (this.vpcPassword == null || this.vpcPassword.length == 0) {
                    vpcPassword = generateRandomPassword();
                }

                protectedDatabase = onboardProtectedDatabase(conn, userDefinedInput, vpcPassword);

                if (dryRun) {
                    logger.log(Level.INFO, "Database is ready to be onboarded to Recovery Service.");
                    return new Result(Status.SUCCESS);
                }

                if (protectedDatabase != null) {
                    cache.setOcid(protectedDatabase.getId());
                }
            } catch (BmcException e) {
                logger.log(Level.FINE, e.getMessage());

                if (e.getStatusCode() == 409 &&
                        (e.getServiceCode().equalsIgnoreCase("IncorrectState") || e.getServiceCode().equalsIgnoreCase("Conflict"))) {
                    String ocid = null;
                    String regex = "This database is already being protected by Autonomous Recovery Service in this compartment by protected database (.*?)\\s";
                    String regex2 = "This database is already being protected by Autonomous Recovery Service in the (.*?) compartment by protected database (.*?)\\s";

                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(e.getMessage());
                    if (matcher.find()) {
                        ocid = matcher.group(1);
                    } else {
                        pattern = Pattern.compile(regex2);
                        matcher = pattern.matcher(e.getMessage());
                        if (matcher.find()) {
                            ocid = matcher.group(2);
                            cache.setCompartmentId(matcher.group(1));
                        }
                    }

                    if (ocid != null) {
                        cache.setOcid(ocid);

                        if (dryRun) {
                            cache.save();
                            logger.log(Level.INFO, "Database is already onboarded.");
                            return new Result(Status.SKIPPED);
                        }

                        logger.log(Level.FINE, "Found existing protected database. Updating VPC password");
                        ImportProtectedDatabaseWorkflow importWf = new ImportProtectedDatabaseWorkflow(ocid, null);
                        importWf.password(vpcPassword);
                        importWf.endpoint(cache.getEndpoint());
                        importWf.setLogger(logger);
                        return importWf.runWithLock(false);
                    }
                }

                String error;
                if (dryRun) {
                    error = RcvMessages.format("APD_ONBOARD_DB_ERROR_MSG1");
                } else {
                    error = RcvMessages.format("APD_ONBOARD_DB_ERROR_MSG2");
                }

                Workflow.logException(e, logger.getLogger());
                return Result.apdOnboardDbError(error);
            }

            return new Result(Status.SUCCESS);
        }

        return new Result(Status.SKIPPED);
    }

    private Result verifyLifecycleState() {
        logger.log(Level.INFO, "Verifying lifecycle state");
        ProtectedDatabaseCache cache = fleetAgentContext.getProtectedDatabaseCache();
        String ocid = cache.getOcid();

        if (protectedDatabase == null) {
            Objects.requireNonNull(ocid);
            protectedDatabase = recoveryClientManager.getProtectedDatabase(cache.getOcid());
        }

        if (!protectedDatabase.getLifecycleState().equals(LifecycleState.Active)) {
            try {
                protectedDatabase = recoveryClientManager.waitForProtectedDatabaseUpdate(ocid, 600, 20);
            } catch (Exception e) {
                Workflow.logException(e, logger.getLogger());
                return Result.apdLifecycleGetStatusError(ocid);
            }

            LifecycleState lifeCycleState = protectedDatabase.getLifecycleState();

            if (lifeCycleState.equals(LifecycleState.Creating)) {
                return Result.addResourceLifecycleStatusTmt("protected database");
            } else if (!lifeCycleState.equals(LifecycleState.Active)) {
                logger.log(Level.FINE, protectedDatabase.toString());
                return Result.verifyLifecycleStatusError("protected database", lifeCycleState.getValue(), LifecycleState.Active.toString(), LifecycleState.Creating.toString());
            }
        }

        return new Result(Status.SUCCESS);
    }

    private Result savePassword() {
        String vpcUserName = protectedDatabase.getVpcUserName();
        fleetAgentContext.getProtectedDatabaseCache().setVpcUserName(vpcUserName);
        String walletLocation = fleetAgentContext.getProtectedDatabaseCache().getWalletLocation();
        OracleWallet wallet = WalletManager.createWallet(walletLocation);

        try {
            String dbrsAlias = ConfigurationManager.prependAliasWithDbUniqueName(dbUniqueName, "DBRS");

            boolean walletHasDbrsAlias = false;
            List<String> aliases = WalletManager.getAliasesForUser(wallet, vpcUserName);
            for (String alias : aliases) {
                if (alias.equalsIgnoreCase(dbrsAlias)) {
                    walletHasDbrsAlias = true;
                    break;
                }
            }

            if (walletHasDbrsAlias) {
                return new Result(Status.SKIPPED);
            } else if (aliases.isEmpty()) {
                // No stored secret for this user; generate a new password if none was given
                if (vpcPassword == null) {
                    vpcPassword = generateRandomPassword();
                    ImportProtectedDatabaseWorkflow importWf = new ImportProtectedDatabaseWorkflow(protectedDatabase.getId(), null);
                    importWf.password(vpcPassword);
                    importWf.endpoint(fleetAgentContext.getProtectedDatabaseCache().getEndpoint());
                    importWf.setLogger(logger);
                    return importWf.runWithLock(false);
                }
            } else if (vpcPassword == null) {
                vpcPassword = WalletManager.getSecretForUser(wallet, vpcUserName);
            }

            DatabaseUser user = new DatabaseUser(vpcUserName, vpcPassword);
            user.storePassword(walletLocation, dbrsAlias);
        } catch (IOException | OracleSecretStoreException e) {
            Workflow.logException(e, logger.getLogger());
            return Result.apdVpcUserWalletError(walletLocation);
        }

        return new Result(Status.SUCCESS);
    }

    private ProtectedDatabase onboardProtectedDatabase(
            Connection conn,
            UserDefinedInput input,
            char[] vpcPassword) {
        CreateProtectedDatabaseDetails createProtectedDatabaseDetails = createProtectedDatabaseDetails(conn, input, vpcPassword);
        CreateProtectedDatabaseResponse response = recoveryClientManager.onboardProtectedDatabase(createProtectedDatabaseDetails, input.getDryRun());

        @SuppressWarnings("deprecation")
        String workRequestId = response.getOpcWorkRequestId();

        if (workRequestId != null) {
            logger.log(Level.FINE, "OPC request ID: " + response.getOpcRequestId());
            logger.log(Level.FINE, "OPC Work Request ID: " + workRequestId);

            recoveryClientManager.getWorkRequest(workRequestId);
        }

        return response.getProtectedDatabase();
    }

    public static CreateProtectedDatabaseDetails createProtectedDatabaseDetails(
            Connection conn,
            UserDefinedInput input,
            char[] vpcPassword) {
        Database database = RCVCommandBase.getDatabase(conn);
        GlobalMetadata globalMetadata = GlobalMetadata.load();

        String dbUniqueName = database.getDbUniqueName();
        String dbStatus = DatabaseUtils.getDatabaseStatus(conn);

        String displayName = input.getDisplayName();
        if (displayName == null) {
            displayName = dbUniqueName;
        }

        Map<String, String> tags = Map.of(
                "rcvManagementType", "FLEET_AGENT_MANAGED",
                "rcvDbName", DatabaseUtils.getDbName(conn),
                "rcvDbIdentifier", DatabaseUtils.getDbId(conn));

        List<RecoveryServiceSubnetInput> subnetList = new ArrayList<>();
        for (String id : input.getRecoveryServiceSubnets()) {
            subnetList.add(RecoveryServiceSubnetInput.builder().recoveryServiceSubnetId(id).build());
        }

        CreateProtectedDatabaseDetails.Builder builder = CreateProtectedDatabaseDetails.builder()
                .displayName(displayName)
                .dbUniqueName(dbUniqueName)
                .password(new String(vpcPassword))
                .protectionPolicyId(input.getProtectionPolicy())
                .recoveryServiceSubnets(subnetList)
                .compartmentId(input.getCompartmentId())
                .freeformTags(tags);

        // The database size can only be queried from an open database
        if (dbStatus.equalsIgnoreCase("OPEN")) {
            int dbSize = DatabaseUtils.getDbSize(conn);
            builder = builder.databaseSizeInGBs(dbSize);
        }

        if (input.getCompressionRatio() != null) {
            builder = builder.compressionRatio(input.getCompressionRatio());
        }

        if (input.getChangeRate() != null) {
            builder = builder.changeRate(input.getChangeRate());
        }

        String systemType = globalMetadata.getSystemType();

        if (systemType.equals("OCI")) {
            String dbId = input.getDatabaseId();
            if (dbId == null) {
                DatabaseClientManager databaseClientManager = new DatabaseClientManager(globalMetadata.getAuthentication());
                DatabaseSummary dbSummary = databaseClientManager.getDatabaseSummary(dbUniqueName);
                if (dbSummary != null) {
                    dbId = dbSummary.getId();
                }
            }

            builder.databaseId(dbId);
        }

        return builder.build();
    }

    public DryRunResult dryRun() {
        String dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
        ProtectedDatabaseCache cache = RCVCommandBase.getProtectedDatabaseCache(dbUniqueName);

        String ocid = cache.getOcid();
        if (ocid != null) {
            try {
                ProtectedDatabase protectedDatabase = recoveryClientManager.getProtectedDatabase(ocid);
                LifecycleState lifecycleState = protectedDatabase.getLifecycleState();
                if (!lifecycleState.equals(LifecycleState.Deleted) && !lifecycleState.equals(LifecycleState.Deleting)) {
                    return new DryRunResult(protectedDatabase, null);
                }
            } catch (BmcException ignore) {
            }
        }

        char[] dryRunPassword = vpcPassword;
        if (dryRunPassword == null) {
            dryRunPassword = generateRandomPassword();
        }

        CreateProtectedDatabaseDetails createProtectedDatabaseDetails = createProtectedDatabaseDetails(conn, userDefinedInput, dryRunPassword);

        try {
            recoveryClientManager.onboardProtectedDatabase(createProtectedDatabaseDetails, true);
        } catch (BmcException bmcException) {
            if (bmcException.getStatusCode() == 409 && bmcException.getServiceCode().equalsIgnoreCase("IncorrectState")) {
                String regex = "This database is already being protected by Autonomous Recovery Service in this compartment by protected database (.*?)\\s";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(bmcException.getMessage());
                if (matcher.find()) {
                    ocid = matcher.group(1);
                    cache.setOcid(ocid);
                    return new DryRunResult(recoveryClientManager.getProtectedDatabase(ocid), bmcException);
                }
            }
            return new DryRunResult(null, bmcException);
        }

        return new DryRunResult(null, null);
    }

    @Override
    public boolean isApplicable() {
        Database database = RCVCommandBase.getDatabase(conn);
        String walletLocation = database.getFleetAgentContext().getWalletLocation();

        DryRunResult dryRunResult = dryRun();
        if (dryRunResult.protectedDatabase == null) {
            return true;
        } else {
            ProtectedDatabase protectedDatabase = dryRunResult.protectedDatabase;
            LifecycleState state = protectedDatabase.getLifecycleState();
            if (state.equals(LifecycleState.Deleted) || state.equals(LifecycleState.Deleting) || state.equals(LifecycleState.DeleteScheduled)) {
                return true;
            } else {
                String vpcUser = protectedDatabase.getVpcUserName();
                OracleWallet wallet = WalletManager.createWallet(walletLocation);
                return !WalletManager.walletContainsUser(wallet, vpcUser);
            }
        }
    }

    private static class DryRunResult {
        private ProtectedDatabase protectedDatabase;
        private BmcException bmcException;

        private DryRunResult(ProtectedDatabase protectedDatabase, BmcException bmcException) {
            this.protectedDatabase = protectedDatabase;
            this.bmcException = bmcException;
        }
    }

    public static char[] generateRandomPassword() {
        int length = 15;

        char[] passwordChars = new char[length];
        String specialChars = "#_-";
        String upperCaseChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String lowerCaseChars = upperCaseChars.toLowerCase();
        String numbers = "0123456789";

        String[] charSets = {specialChars, upperCaseChars, lowerCaseChars, numbers};
        String allChars = specialChars + upperCaseChars + lowerCaseChars + numbers;

        SecureRandom random = new SecureRandom();

        // Make sure we have two of each type of charset (2 digits, 2 specials, 2
        // upperCase, 2 lowerCase).
        for (int i = 0; i < 2; i++) {
            for (String set : charSets) {
                int randomPosition;
                do {
                    randomPosition = random.nextInt(length);
                } while (passwordChars[randomPosition] != '\u0000');
                passwordChars[randomPosition] = set.charAt(random.nextInt(set.length()));
            }
        }

        // Fill remaining positions with random characters from all charsets
        for (int i = 0; i < passwordChars.length; i++) {
            if (passwordChars[i] == '\u0000') {
                passwordChars[i] = allChars.charAt(random.nextInt(allChars.length()));
            }
        }

        return passwordChars; // Return generated password
    }
}
