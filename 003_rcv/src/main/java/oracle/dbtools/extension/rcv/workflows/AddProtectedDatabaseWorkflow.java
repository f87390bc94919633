/*
 * Onboards the connected database to the recovery service as a protected database, as an ordered
 * list of steps that the constructor hands to setSteps. The constructor rejects bad options first;
 * with the validate flag only the precheck, existence check and a dry-run onboarding request are
 * queued. initState turns command options into fields that the step classes share: the client
 * manager, subnets, policy id, the onboarded flag and the VPC password. Steps pass state forward
 * through these fields and the protected database metadata; for example, a found or newly created
 * OCID sets onboarded, which makes later onboarding steps skip. handleFailure saves both metadata
 * stores when a run fails.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.database.model.DatabaseSummary;
import com.oracle.bmc.recovery.model.CreateProtectedDatabaseDetails;
import com.oracle.bmc.recovery.model.FetchProtectedDatabaseConfigurationDetails;
import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectedDatabase;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnetInput;
import com.oracle.bmc.recovery.model.WorkRequest;
import com.oracle.bmc.recovery.model.WorkRequestResource;
import com.oracle.bmc.recovery.responses.CreateProtectedDatabaseResponse;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.Checks;
import oracle.dbtools.extension.rcv.check.Group;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.extension.rcv.common.SshHelper;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.controllers.BackupManager;
import oracle.dbtools.extension.rcv.controllers.ConfigurationManager;
import oracle.dbtools.extension.rcv.controllers.WalletManager;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.SystemCommand;
import oracle.dbtools.extension.rcv.models.VpcUser;
import oracle.dbtools.extension.rcv.rest.OCIClientManager;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleSecretStoreException;

public class AddProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {
    /**
     * Created in initState; every step that calls the recovery service uses it, so initState must
     * run before the steps.
     */
    private ZRCVClientManager zrcvClientManager;
    /**
     * Taken from the endpoint option, or the default recovery service endpoint when absent, then
     * written into the global metadata.
     */
    private String endpoint;
    private String compartmentId;
    private String protectionPolicyId;
    /**
     * Built in initState from the subnet OCIDs in the command and sent unchanged in the create
     * request.
     */
    private List<RecoveryServiceSubnetInput> recoverySubnets = new ArrayList<>();
    /**
     * VPC user password; reset to null in initState, filled by the onboarding prompt and reused by
     * StorePassword so the user is not asked twice in one run.
     */
    private String password;
    private String libraLocation;
    /**
     * Passed to the onboarding prechecks; stays false unless the realtime redo option is given.
     */
    private boolean realtimeRedo;
    /**
     * Fetched in initState when the metadata already has an OCID, and replaced by
     * VerifyLifeCycleState with the state returned after waiting.
     */
    private ProtectedDatabase protectedDatabase;
    /**
     * True once an OCID is known: from saved metadata, from the service lookup, or from a
     * non-dry-run create. Gates prechecks and onboarding, and StorePassword and
     * VerifyLifeCycleState fail without it.
     */
    private boolean onboarded;
    /**
     * Default wallet credential alias under which the VPC password is stored; UpdateConfiguration
     * renames the entry when the catalog alias differs.
     */
    private static final String DBRS = "DBRS";
    private int instanceId;
    /**
     * Chooses how the database id in the create request is derived: looked up on OCI, or generated
     * for an on-premise client.
     */
    private boolean isOCI;
    /**
     * Set from the validate flag; decides which steps are queued and is passed to the create call.
     */
    private final boolean dryRun;

    /**
     * Loaded once for the class and shared by all instances; saved by SaveMetadata and
     * handleFailure.
     */
    private static GlobalMetadata globalMetadata = GlobalMetadata.load();

    public AddProtectedDatabaseWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super("add protected database", command, conn, ctx);

        // Runs before dryRun is set; a failed check throws so no workflow is built without a
        // protection policy or library location.
        Result optionsCheck = checkOptions();
        if (optionsCheck.getStatus().equals(Status.FAILED)) {
            throw new IllegalArgumentException(optionsCheck.getMessage());
        }

        this.dryRun = command.isFlagSet(RCVOptions.Options.VALIDATE);

        List<UnitOfWork> steps = new ArrayList<>();
        
        steps.add(new RunChecks());
        steps.add(new CheckProtectedDatabaseExistence());
        steps.add(new OnboardProtectedDatabaseToControlPlane());

        // Everything after onboarding changes local or remote state, so a validate run stops after
        // the dry-run create request.
        if (!this.dryRun) {
            steps.add(new StorePassword());
            steps.add(new VerifyLifeCycleState());
            steps.add(new UpdateConfiguration());
            steps.add(new RegisterDatabaseWithRMAN());
            steps.add(new ConfigureProtectedDatabase());
            steps.add(new SaveMetadata());
            steps.add(new CopyMetadataToRemoteNodes());
        }

        super.setSteps(steps);
    }

    @Override
    public boolean isApplicable() {
        return true;
    }


    /**
     * Checks only the options with no fallback: one of policy id or name is required, and the SBT
     * library may come either from the option or from a location already in metadata. All other
     * options pass unchecked here.
     */
    public Result checkOptions() {
        ParsedCommand command = getCommand();
        ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();

        String protectionPolicyId = (String) command.getOptionValue(RCVOptions.Options.PROTECTION_POLICY_ID);
        String protectionPolicyName = (String) command.getOptionValue(RCVOptions.Options.PROTECTION_POLICY_NAME);
        String libraLocation = (String) command.getOptionValue(RCVOptions.Options.SBT_LIBRARY);

        if (protectionPolicyId == null && protectionPolicyName == null) {
            String error = "Missing required options. Please provide either a protection_policy_name or protection_policy_id.";
            return Result.invalidOption(error);
        }

        if (libraLocation == null && metadata.getLibraLocation() == null) {
            String error = String.format("Missing required options. Please provide %s",
                RCVOptions.Options.SBT_LIBRARY);
            return Result.invalidOption(error);
        }

        return new Result(Status.SUCCESS);
    }

    @Override
    public void initState() {
        Logger logger = getLogger();
        ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
        ParsedCommand command = getCommand();

        metadata.setCompartmentId((String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID));

        // The cast is unchecked; the list is consumed by the loop below, one subnet input per
        // OCID.
        List<String> subnets = (List<String>) command.getOptionValue(RCVOptions.Options.RECOVERY_SERVICE_SUBNETS);
        password = null;

        instanceId = DatabaseUtils.getInstanceId(getConnection());

        for (String id : subnets) {
            recoverySubnets.add(RecoveryServiceSubnetInput.builder().recoveryServiceSubnetId(id).build());
        }
        compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);
        endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
        protectionPolicyId = (String) command.getOptionValue(RCVOptions.Options.PROTECTION_POLICY_ID);
        String protectionPolicyName = (String) command.getOptionValue(RCVOptions.Options.PROTECTION_POLICY_NAME);
        libraLocation = (String) command.getOptionValue(RCVOptions.Options.SBT_LIBRARY);

        // Without an explicit endpoint, the default recovery service endpoint is used and recorded
        // in global metadata below.
        if (endpoint == null) {
            endpoint = OCIClientManager.getRecoveryServiceEndpoint();
        }

        if (command.getOptionValue(RCVOptions.Options.REALTIME_REDO) != null) {
            realtimeRedo = (Boolean)command.getOptionValue(RCVOptions.Options.REALTIME_REDO);
        }

        // Only overwrites metadata when given, so a library location saved by an earlier run is
        // kept otherwise.
        if (libraLocation != null) {
            metadata.setLibraLocation(libraLocation);
        }

        globalMetadata.setRecoveryServiceEndpoint(endpoint);

        zrcvClientManager = RCVCommand.createZrcvClientManager(logger);

        // An OCID in saved metadata means an earlier run created the protected database, so
        // onboarding is skipped and its current state is fetched.
        if (metadata.getOcid() != null) {
            onboarded = true;
            protectedDatabase = zrcvClientManager.getProtectedDatabase(metadata.getOcid());
        }

        if (protectionPolicyId == null) {
            if (protectionPolicyName == null) {
                zrcvClientManager.getDefaultProtectionPolicies(compartmentId);
            } else {
                // Strips one leading and one trailing double quote, e.g. the value "\"Gold\""
                // becomes Gold, before the name lookup.
                protectionPolicyName = protectionPolicyName.replaceAll("^\"|\"$", "");
                List<String> protectionPolicyOcids = zrcvClientManager.getProtectionPolicyOcids(
                    protectionPolicyName, compartmentId
                );

                // A name must resolve to exactly one OCID: zero matches and several matches each
                // stop initialization with their own message.
                if (protectionPolicyOcids.isEmpty()) {
                    String error = String.format(
                        "Protection policy %s does not exist. Please provide a valid protection policy name.",
                        protectionPolicyName
                    );
                    throw Result.apdMetadataInitException(error);
                }

                if (protectionPolicyOcids.size() != 1) {
                    String error = String.format(
                        "Found multiple protection policies with the name %s. Please provide an OCID for the desired protection policy using --protection_policy_id <ocid>.",
                        protectionPolicyName
                    );
                    throw Result.apdMetadataInitException(error);
                }

                protectionPolicyId = protectionPolicyOcids.get(0);
            }
        }

        // The metadata directory must exist before later steps write configuration, wallet and
        // metadata files under it.
        try {
            metadata.createMetadataDirectory();
        } catch (IOException e) {
            throw Result.apdMetadataInitException("Failed to create metadata directory: " + e.getMessage());
        }

        String systemType = globalMetadata.getSystemType();
        // Any system type other than exactly "OCI" is treated as on-premise when the database id
        // is derived.
        isOCI = systemType.equals("OCI");
    }

    /**
     * Runs the onboarding precheck group for a database not yet onboarded and turns a FAIL into a
     * precheck error. Because this step comes before CheckProtectedDatabaseExistence, a database
     * known only to the service, not to saved metadata, still goes through prechecks.
     */
    private class RunChecks implements UnitOfWork {
        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Run prechecks");

            if (!onboarded) {
                CheckResult checkResult = Checks.runChecks(
                    Checks.getChecks(Group.ONBOARDING_PRECHECKS, getConnection(), realtimeRedo),
                    logger
                );

                if (checkResult.getStatus().equals(CheckResult.Status.FAIL)) {
                    return Result.apdPrecheckError(checkResult.getMessage());
                }

                return new Result(Status.SUCCESS);
            }
            return new Result(Status.SKIPPED, "Prechecks - Skipped. Database is already onboarded");
        }
    }

    /**
     * Uses a non-empty OCID from metadata as is; otherwise asks the service whether a protected
     * database already matches this connection. A match records its OCID and sets onboarded, so
     * the create step skips instead of creating a duplicate. No match still succeeds.
     */
    private class CheckProtectedDatabaseExistence implements UnitOfWork {
        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Check if protected database exists");

            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            if (metadata.getOcid() != null && !metadata.getOcid().isEmpty()) {
                return new Result(Status.SUCCESS);
            }

            String protectedDatabaseOcid = zrcvClientManager.getProtectedDatabaseOcid(getConnection());
            if (protectedDatabaseOcid != null) {
                metadata.setOcid(protectedDatabaseOcid);
                onboarded = true;
                logger.log(Level.FINE, "Protected database already exists. OCID: " + protectedDatabaseOcid);
            }

            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Creates the protected database when none is known, prompting for the VPC password first
     * because the create request carries it. Any exception becomes an onboarding error whose text
     * depends on dryRun. In a dry run success only means the database is ready; no OCID is stored
     * and onboarded stays false.
     */
    private class OnboardProtectedDatabaseToControlPlane implements UnitOfWork {
        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Onboard protected database with recovery service");

            if (!onboarded) {
                ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
                // Kept in the field so StorePassword can store it without prompting again.
                password = new String(Utils.promptAndConfirmPassword("Enter a new password for the VPC user:", "Confirm password:"));
                String ocid;
                try {
                     ocid = onboardProtectedDatabase(password);
                } catch (Exception e) {
                    String error;
                    if (dryRun) {
                        error = "Database is not ready for onboarding: ";
                    } else {
                        error = "Failed to create protected database.";
                    }
                    logException(e);
                    return Result.apdOnboardDbError(error);
                }

                if (dryRun) {
                    logger.log(Level.INFO, "Database is ready to be onboarded to Recovery Service.");
                } else {
                    logger.log(Level.FINE, "Created protected database with OCID: " + ocid);
                    metadata.setOcid(ocid);

                    onboarded = true;
                }
                return new Result(Status.SUCCESS);
            }
            return new Result(Status.SKIPPED, "Onboard Protected Database to Control Plane - Skipped. Database is already onboarded");
        }
    }

    /**
     * Reads the VPC user name from the service and records it in metadata, which
     * RegisterDatabaseWithRMAN requires. If the wallet already holds that user, the step is
     * SKIPPED without any prompt. Otherwise the password from onboarding is used, or the user is
     * prompted when the database was onboarded in an earlier run, and it is stored under the DBRS
     * alias.
     */
    private class StorePassword implements UnitOfWork {
        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Store VPC user password");

            if (!onboarded) {
                return Result.apdDbNotOnboarded("Failed to store VPC user password - Database is not onboarded.");
            }

            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            String ocid = metadata.getOcid();
            ProtectedDatabase protectedDatabase = zrcvClientManager.getProtectedDatabase(ocid);

            String vpcUserName = protectedDatabase.getVpcUserName();
            metadata.setVpcUserName(vpcUserName);
            
            String walletLocation = metadata.getWalletLocation();
            try {
                if (WalletManager.walletContainsUser(WalletManager.createWallet(walletLocation), vpcUserName)) {
                    return new Result(Status.SKIPPED);
                }

                if (password == null) {
                    password = new String(Utils.promptAndConfirmPassword("Enter a new password for the VPC user:", "Confirm password:"));
                }

                VpcUser user = new VpcUser(vpcUserName, password);
                user.storePassword(walletLocation, DBRS);
            } catch (IOException | OracleSecretStoreException e) {
                logException(e);
                String error = "Failed to check if VPC credentials are in wallet: " + walletLocation;
                return Result.apdVpcUserWalletError(error);
            }

            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Waits on the service for the protected database, then accepts only Active. Still being
     * Creating after the wait is reported as a timeout; any other state is an error naming it.
     */
    private class VerifyLifeCycleState implements UnitOfWork {
        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Verify lifecycle state");

            if (!onboarded) {
                return Result.apdDbNotOnboarded("Failed to verify lifecycle state of database - Database is not onboarded.");
            }

            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            try {
                // The result replaces the shared protectedDatabase field.
                protectedDatabase = zrcvClientManager.waitForProtectedDatabaseUpdate(metadata.getOcid(), 600, 20);
            } catch (Exception e) {
                logException(e);
                return Result.apdLifecycleGetStatusError("Failed to get lifecycle state of the protected database");
            }

            LifecycleState lifeCycleState = protectedDatabase.getLifecycleState();
            if (lifeCycleState.equals(LifecycleState.Creating)) {
                return Result.apdLifecycleStatusTmt("Timed out waiting for protected database to become Active.");
            } else if (!lifeCycleState.equals(LifecycleState.Active)) {
                String error = String.format(
                    "The protected database's state is %s, expected it to be %s or %s",
                    lifeCycleState, LifecycleState.Active, LifecycleState.Creating
                );
                return Result.apdVerifyLifecycleStatusError(error);
            }

            return new Result(Status.SUCCESS);
        }
    }


    /**
     * Downloads every configuration type into config.zip in the network directory and applies it
     * to the client configuration. It then reads the catalog alias; when found it becomes the
     * metadata credential alias, and if it differs from DBRS ignoring case, the wallet entry
     * stored by StorePassword is renamed to it. The wallet alias and the alias written to the
     * backup configuration then match. When no alias is found, metadata keeps its previous
     * credential alias.
     */
    private class UpdateConfiguration implements UnitOfWork {
        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Update client configuration");

            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            String configZipPath = metadata.getNetworkDirectory() +
                                File.separatorChar + "config.zip";
            String ocid = metadata.getOcid();
            try {
                zrcvClientManager.getConfiguration(ocid, FetchProtectedDatabaseConfigurationDetails.ConfigurationType.All, configZipPath);
            } catch (Exception e) {
                logException(e);
                return Result.wfGetClientConfError("Failed to fetch protected database configuration.");
            }

            try {
                ConfigurationManager.updateClientConfiguration(configZipPath, metadata);
            } catch (Exception e) {
                logException(e);
                return Result.wfUpdateClientConfError("Failed to update client configuration.");
            }

            String credentialAlias = DBRS;
            String walletLocation = metadata.getWalletLocation();

            // Check if catalog alias was set
            try {
                // Overwrites the DBRS default, so a null here skips both the metadata update and
                // the wallet rename.
                credentialAlias = ConfigurationManager.getCatalogAlias(metadata);

                if (credentialAlias != null) {
                    metadata.setCredentialAlias(credentialAlias);
                } else {
                    logger.log(Level.FINE, "Cannot find alias from ZRCV conf");
                }
            } catch (IOException e) {
                logException(e);
                return Result.apdGetCatalogAliasError("Failed to get the catalog alias from \"rcv.conf.txt\"");
            }

            if (credentialAlias != null && !credentialAlias.equalsIgnoreCase(DBRS)) {
                try {
                    WalletManager.updateAlias(WalletManager.createWallet(walletLocation), DBRS, credentialAlias);
                } catch (OracleSecretStoreException | IOException e) {
                    logException(e);
                    return Result.apdUpdateWalletWithAliasError("Failed to update wallet with alias: " + credentialAlias);
                }
            }
            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Registers the database with the recovery catalog through RMAN, using the VPC user name that
     * StorePassword put in metadata. A non-zero return code fails the step unless the output shows
     * the database is already registered; an IOException gives a separate error.
     */
    private class RegisterDatabaseWithRMAN implements UnitOfWork {
        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Register database with recovery catalog");

            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            if (metadata.getVpcUserName() == null) {
                return Result.apdVpcUserMetadataError("Failed to register database with the recovery catalog - Cannot find VPC user from metadata");
            }

            try {
                SystemCommand.ExecutionResult registerResult = BackupManager.registerDatabase(metadata, getLogger(), false);
                if (registerResult.getReturnCode() != 0) {
                    if (registerResult.getOutput().contains("RMAN-20002")) {
                        // RMAN-20002 means this database is already registered with the recovery catalog - skip
                        return new Result(Status.SKIPPED);
                    } else {
                        // The detailed RMAN output is not in the message; the user is pointed to
                        // the workflow log file.
                        String error = String.format("Failed to register database with the recovery catalog. See %s for more details.",
                            getLogFile());
                        return Result.apdRegisterDbError(error);
                    }
                }
            } catch (IOException e) {
                logException(e);
                return Result.apdRegisterDbError2("Failed to register database with the recovery catalog.");
            }

            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Applies four backup settings by building a configure backup command for each and running it
     * as a nested ConfigureBackupWorkflow on the same connection and context. The first result
     * that is not SUCCESS, including SKIPPED, is returned and the remaining settings are not
     * applied.
     */
    private class ConfigureProtectedDatabase implements UnitOfWork {
        @Override
        public Result run() {
            Logger logger = getLogger();
            logger.log(Level.INFO, "Configure protected database");

            Connection conn = getConnection();
            ScriptRunnerContext ctx = getContext();

            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();

            // Map.of rejects null values, so wallet location, credential alias and library
            // location must all be set in metadata by this point. Its iteration order is
            // unspecified, so settings are applied in no fixed order.
            Map<String, String> config = Map.of(
                "wallet_location", metadata.getWalletLocation(),
                "credential_alias", metadata.getCredentialAlias(),
                "lib_ra_location", metadata.getLibraLocation(),
                "client_max_channel", "5"
            );

            for (String configName : config.keySet()) {
                Optional<ParsedCommand> configureBackupCommand = Workflow.generateParsedCommand(
                    RCVVerbs.CONFIGURE,
                    RCVObjects.BACKUP,
                    Map.of(
                        RCVOptions.Options.CONFIG_NAME.toString(), configName,
                        RCVOptions.Options.CONFIG_VALUE.toString(), config.get(configName)
                    ),
                    null,
                    ctx
                );

                // get() assumes the command was generated; an empty Optional throws
                // NoSuchElementException.
                ConfigureBackupWorkflow configureBackupWorkflow = new ConfigureBackupWorkflow(
                    configureBackupCommand.get(),
                    conn,
                    ctx,
                    false
                );

                Result configureResult = configureBackupWorkflow.run();
                if (!configureResult.getStatus().equals(Status.SUCCESS)) {
                    return configureResult;
                }
            }
            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Saves the per-database metadata first, then the global metadata; if the first save fails the
     * second is not tried, and each failure has its own message.
     */
    private class SaveMetadata implements UnitOfWork {
        @Override
        public Result run() {
            try {
                saveMetadata();
            } catch (Exception e) {
                logException(e);
                return Result.apdSaveMetadataError("Failed to save protected database metadata.");
            }

            try {
                globalMetadata.save();
            } catch (Exception e) {
                logException(e);
                return Result.apdSaveMetadataError("Failed to save global metadata.");
            }

            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Copies the metadata file and wallet to every remote host the connection reports, over SSH as
     * the oracle user on port 22. With no remote hosts the step is SKIPPED. One key pair in the
     * SSH directory is used without asking; otherwise the user chooses between a password and a
     * key file path. The first connect or copy failure ends the step, so later hosts are not
     * synced.
     */
    private class CopyMetadataToRemoteNodes implements UnitOfWork {
        @Override
        public Result run() {
            Logger logger = getLogger();
            Connection conn = getConnection();
            logger.log(Level.INFO, "Sync Metadata");

            getContext();

            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();

            List<String> remoteHostNames;
            try {
                remoteHostNames = DatabaseUtils.getRemoteHostNames(conn);
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Failed to get remote hostnames: " + e.getMessage());
                return new Result(Status.FAILED, "Failed to copy metadata to remote nodes.");
            }

            if (remoteHostNames.isEmpty()) {
                return new Result(Status.SKIPPED);
            }

            File sshDirectory = new File("/home/oracle/.ssh/");

            // Accepts a private key only if its name starts with id_, is not itself a .pub file,
            // and has a matching public key, e.g. id_rsa with id_rsa.pub is accepted but id_rsa
            // alone is not.
            FilenameFilter privateKeyFileFilter = (dir, name) -> name.startsWith("id_") && !name.endsWith(".pub") &&
                Files.exists(Paths.get(sshDirectory + File.separator + name + ".pub"));

            File[] privateKeyFiles = sshDirectory.listFiles(privateKeyFileFilter);
            // listFiles returns null when the directory is missing or unreadable
            if (privateKeyFiles == null) {
                privateKeyFiles = new File[0];
            }
            char[] sshPassword = null;
            String privateKeyFile = null;

            if (privateKeyFiles.length != 1) {
                Scanner scanner = Utils.SCANNER;

                String message;
                if (privateKeyFiles.length == 0) {
                    message = String.format("Failed to locate SSH key files in %s. ", sshDirectory);
                } else {
                    message = "Found multiple SSH key files. ";
                }

                message += "Please choose one of the following ways to connect to remote node(s).\n" +
                    "1. Password\n" +
                    "2. SSH key\n" +
                    "Please enter 1 or 2.";
                // Repeats the menu until the input is exactly 1 or 2 after stripping whitespace.
                while (true) {
                    logger.log(Level.INFO, message);

                    String choice = scanner.nextLine().strip();
                    if (choice.equals("1")) {
                        sshPassword = Utils.promptForPassword("Please enter the oracle SSH password: ");
                        break;
                    } else if (choice.equals("2")) {
                        // Repeats until the given path exists; the file is not checked further.
                        while (true) {
                            logger.log(Level.INFO, "Please enter the full path to the oracle SSH private key file: ");
                            privateKeyFile = scanner.nextLine().strip();
                            if (Files.exists(Paths.get(privateKeyFile))) {
                                break;
                            }
                            logger.log(Level.INFO, "The file you provided does not exist.");
                        }
                        break;
                    } else {
                        logger.log(Level.INFO, "Invalid option.");
                    }
                }
            } else {
                privateKeyFile = String.valueOf(privateKeyFiles[0]);
            }

            for (String hostName : remoteHostNames) {
                SshHelper sshHelper;
                // A chosen password takes priority; otherwise the single found key or the path the
                // user entered is used.
                if (sshPassword != null) {
                    sshHelper = new SshHelper("oracle", hostName, 22, null);
                    sshHelper.setPassword(new String(sshPassword));
                } else {
                    sshHelper = new SshHelper("oracle", hostName, 22, privateKeyFile);
                }

                try {
                    sshHelper.connect();
                } catch (IOException e) {
                    sshHelper.disconnect();
                    return new Result(Status.FAILED, "Fail to connect to remote host " + hostName + ": " + e.getMessage());
                }


                List<File> files = new ArrayList<>();

                files.add(new File(metadata.getMetadataFile()));
                files.add(new File(metadata.getWalletLocation()));

                // Walks the metadata file and wallet tree breadth-first, taking from the front and
                // appending directory contents. Only regular files are copied, each to the same
                // path on the remote host. A directory that cannot be listed is skipped without
                // error.
                while (!files.isEmpty()) {
                    File file = files.remove(0);
                    if (file.isDirectory()) {
                        File[] nestedFiles = file.listFiles();
                        if (nestedFiles != null) {
                            Collections.addAll(files, nestedFiles);
                        }
                    } else {
                        try {
                            sshHelper.copy(file.toString(), file.toString());
                        } catch (IOException e) {
                            String error = String.format("Failed to copy %s to %s: %s", file, hostName, e.getMessage());
                            sshHelper.disconnect();
                            return new Result(Status.FAILED, error);
                        }
                    }
                }
                sshHelper.disconnect();
            }
            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Submits the create request, passing dryRun to the client. When the response has a work
     * request id, the OCID is taken from the first resource of that work request; without one the
     * method returns null.
     */
    private String onboardProtectedDatabase(String vpcPassword) {
        Logger logger = getLogger();

        CreateProtectedDatabaseDetails createProtectedDatabaseDetails = createProtectedDatabaseDetails(vpcPassword);

        CreateProtectedDatabaseResponse response =
            zrcvClientManager.onboardProtectedDatabase(createProtectedDatabaseDetails, dryRun);
        
        String workRequestId = response.getOpcWorkRequestId();
        if (workRequestId != null) {
            logger.log(Level.FINE, "OPC request ID: " + response.getOpcRequestId());
            logger.log(Level.FINE, "OPC Work Request ID: " + workRequestId);

            WorkRequest workRequest = zrcvClientManager.getWorkRequest(workRequestId);
            WorkRequestResource resource = workRequest.getResources().get(0);
            return resource.getIdentifier();
        }

        return null;
    }

    /**
     * Builds the create request from the database unique name, its size in GB, the VPC password
     * and the policy, subnets and compartment resolved in initState. The display name defaults to
     * the unique name unless the display name option is given. The database id is looked up by
     * unique name on OCI or generated from the connection on-premise, and is omitted when the
     * lookup finds nothing.
     */
    private CreateProtectedDatabaseDetails createProtectedDatabaseDetails(String vpcPassword) {
        Connection conn = getConnection();
        ParsedCommand command = getCommand();
        String dbUniqueName = getDbUniqueName();
        int dbSize = DatabaseUtils.getDbSize(conn);

        String displayName = dbUniqueName;
        if (command.getOptionValue(RCVOptions.Options.DISPLAY_NAME) != null) {
            displayName = (String) command.getOptionValue(RCVOptions.Options.DISPLAY_NAME);
        }

        CreateProtectedDatabaseDetails.Builder builder = CreateProtectedDatabaseDetails.builder()
            .displayName(displayName)
            .dbUniqueName(dbUniqueName)
            .databaseSizeInGBs(dbSize)
            .password(vpcPassword)
            .protectionPolicyId(protectionPolicyId)
            .recoveryServiceSubnets(recoverySubnets)
            .compartmentId(compartmentId);

        String dbId = null;
        if (isOCI) {
            OCIClientManager ociClientManager = new OCIClientManager(globalMetadata.getAuthentication());
            DatabaseSummary dbSummary = ociClientManager.getDatabaseSummary(getDbUniqueName());
            if (dbSummary != null) {
                dbId = dbSummary.getId();
            }
        } else {
            dbId = DatabaseUtils.generateDatabaseIdForOnPremiseClient(conn);
        }

        if (dbId != null) {
            builder = builder.databaseId(dbId);
        }

        return builder.build();
    }

    /**
     * Saves both metadata stores even when a step fails. Errors are logged at SEVERE rather than
     * thrown, and a failure of the first save does not prevent the second.
     */
    @Override
    public void handleFailure() {
        try {
            saveMetadata();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to save database metadata: " + e.getMessage());
        }

        try {
            globalMetadata.save();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to save global metadata: " + e.getMessage());
        }
    }
}
