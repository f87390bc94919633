/*
 * Changes the recovery settings of one protected database: its VPC password, protection policy,
 * recovery subnets, realtime redo flag or compartment. The settings come either from parsed
 * command options or from builder calls. The Builder creates the workflow from a connection or a
 * unique name and fills its fields. build() checks that a database name is known and that some
 * change was requested. run() takes the endpoint and protected database id from the protected
 * database cache, gives an UpdateProtectedDatabaseStep only the values that were set, and runs it.
 * After a password change it also writes the new password into the wallet and, when needed, into
 * the ASM wallet.
 */
package oracle.dbtools.extension.rcv.workflows.configureeprotecteddatabase;

import com.oracle.bmc.recovery.model.RecoveryServiceSubnetInput;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions.Options;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.utils.ConfigurationManager;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.ProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.extension.rcv.workflows.addprotecteddatabase.OnboardDatabaseStep;
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateWalletStep;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigureProtectedDatabase extends ProtectedDatabaseWorkflow<Void> {

    /**
     * This is a public, mutable static that is set to false. The Builder accepts a null connection
     * and falls back to a name-only workflow.
     */
    public static boolean REQUIRES_CONNECTION = false; 

    /**
     * When true, getLockFileName returns a lock file and run() sets a password and then updates
     * the wallet.
     */
    private boolean updatePassword;
    private String protectionPolicyId;
    private List<RecoveryServiceSubnetInput> recoverySubnets = new ArrayList<>();
    /**
     * The field is boxed so that null means not requested, and run() passes it on only when it is
     * non-null.
     */
    private Boolean realtimeRedo;
    private String compartmentId;
    private boolean scheduled;
    /**
     * The array reference is stored as given. A scheduled run replaces it with a generated
     * password, and a null value leads to a prompt.
     */
    private char[] password;

    /**
     * Binds the workflow to an open connection.
     */
    private ConfigureProtectedDatabase(Connection conn, ScriptRunnerContext context) {
        super(RCVCommand.SubCommand.CONFIGURE_DATABASE, conn, context);
    }

    /**
     * Binds the workflow to a unique name only, which may be null until build() resolves one.
     */
    private ConfigureProtectedDatabase(String dbUniqueName, ScriptRunnerContext context) {
        super(RCVCommand.SubCommand.CONFIGURE_DATABASE, dbUniqueName, context);
    }

    public static class Builder extends Workflow.Builder<Builder> {

        private ConfigureProtectedDatabase configureProtectedDatabase;
        /**
         * Every setter except scheduled() sets this flag, and it is checked only when there is no
         * parsed command.
         */
        private boolean requiresUpdate;

        public Builder(ParsedCommand command, Connection conn, ScriptRunnerContext context) {
            super(command, conn, context);
            if (conn == null) {
                // The cast selects the name constructor, so this instance has no name until
                // build() finds one in the command.
                configureProtectedDatabase = new ConfigureProtectedDatabase((String)null, context);
            } else {
                configureProtectedDatabase = new ConfigureProtectedDatabase(conn, context);
            }
        }

        public Builder(Connection conn, ScriptRunnerContext context) {
            super(conn, context);
            if (conn == null) {
                configureProtectedDatabase = new ConfigureProtectedDatabase((String)null, context);
            } else {
                configureProtectedDatabase = new ConfigureProtectedDatabase(conn, context);
            }
        }

        /**
         * Passes a null connection to the parent, so the workflow is keyed only by the unique
         * name.
         */
        public Builder(String dbUniqueName, ScriptRunnerContext ctx) {
            super((Connection) null, ctx);
            configureProtectedDatabase = new ConfigureProtectedDatabase(dbUniqueName, ctx);
        }

        public Builder updatePassword() {
            configureProtectedDatabase.updatePassword = true;
            requiresUpdate = true;
            return this;
        }

        public Builder protectionPolicyId(String protectionPolicyId) {
            configureProtectedDatabase.protectionPolicyId = protectionPolicyId;
            requiresUpdate = true;
            return this;
        }

        /**
         * Each id is wrapped in a RecoveryServiceSubnetInput and appended. Repeated calls
         * accumulate subnets, and even an empty list sets requiresUpdate.
         */
        public Builder recoveryServiceSubnets(List<String> subnets) {
            for (String id : subnets) {
                configureProtectedDatabase.recoverySubnets.add(RecoveryServiceSubnetInput.builder().recoveryServiceSubnetId(id).build());
            }
            requiresUpdate = true;
            return this;
        }

        public Builder realtimeRedo(boolean realtimeRedo) {
            configureProtectedDatabase.realtimeRedo = realtimeRedo;
            requiresUpdate = true;
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            configureProtectedDatabase.compartmentId = compartmentId;
            requiresUpdate = true;
            return this;
        }

        /**
         * This does not set requiresUpdate, so calling scheduled() alone fails build() when there
         * is no command.
         */
        public Builder scheduled() {
            configureProtectedDatabase.scheduled = true;
            return this;
        }

        public Builder password(char[] password) {
            this.configureProtectedDatabase.password = password;
            this.requiresUpdate = true;
            return this;
        }

        @Override
        public ConfigureProtectedDatabase build() {
            ParsedCommand command = getParsedCommand();
            if (command != null) {
                // When the option is given, the instance is rebuilt for that name. Values set on
                // the earlier instance are dropped.
                String dbUniqueName = (String) command.getOptionValue(Options.DB_UNIQUE_NAME);
                if (dbUniqueName != null) {
                    configureForDbUniqueName(dbUniqueName);
                }
                // Without the option, the name must come from the builder's connection.
                if (configureProtectedDatabase.getDbUniqueName() == null) {  
                    throw Result.missingOptionException(String.format("Please connect to a database or specify the database unique name using \"-%s\" option.", Options.DB_UNIQUE_NAME.getName().toLowerCase()));
                }
                // For example, a command that gives only the unique-name option fails here.
                checkOptions(command);
                // Command values overwrite the fields, so protectionPolicyId and compartmentId
                // become null when their options are absent.
                configureProtectedDatabase.protectionPolicyId = (String) command.getOptionValue(Options.PROTECTION_POLICY_ID);
                @SuppressWarnings({ "unchecked" })
                List<String> subnets = (List<String>) command.getOptionValue(Options.RECOVERY_SERVICE_SUBNETS);
                if (subnets != null) {
                    for(String id : subnets) {
                        configureProtectedDatabase.recoverySubnets.add(RecoveryServiceSubnetInput.builder().recoveryServiceSubnetId(id).build());
                    }
                }
                configureProtectedDatabase.compartmentId = (String) command.getOptionValue(Options.COMPARTMENT_ID);
                // The flag only requests a password change, and run() generates or prompts for the
                // password itself.
                configureProtectedDatabase.updatePassword = command.isFlagSet(Options.PASSWORD);             
                configureProtectedDatabase.scheduled = command.isFlagSet(Options.SCHEDULED);
            } else {
                // Without a parsed command, at least one update setter must have been called
                // first.
                if (!requiresUpdate) {
                    throw new IllegalArgumentException("Missing required options for ConfigureProtectedDatabase");
                }
                if (configureProtectedDatabase.getDbUniqueName() == null) {
                    throw Result.missingOptionException(String.format("Please connect to a database or specify the database unique name using \"-%s\" option.", Options.DB_UNIQUE_NAME.getName().toLowerCase()));
                }
            }
            return configureProtectedDatabase;
        }

        @Override
        public Builder self() {
            return this;
        }

        /**
         * Returns as soon as any option other than the unique name has a non-null value, and
         * throws otherwise. An empty options map therefore throws.
         */
        public static void checkOptions(ParsedCommand command) {
            Map<String, Object> options = command.getOptions();
            for (String option : options.keySet()) {
                if (options.get(option) != null && !option.equals(Options.DB_UNIQUE_NAME.getName())) {
                    return;
                }
            }

            throw Result.missingOptionException(RcvMessages.format("WF_MISSING_PROVIDE_AT_LEAST_ONE"));
        }

        private void configureForDbUniqueName(String dbUniqueName) {
            Optional<Connection> connOptional = Optional.empty();
            // Any failure while looking up the connection is ignored, and the workflow continues
            // in name-only mode.
            try {
                connOptional = RCVCommandBase.getConnection(dbUniqueName);
            } catch(Exception e) {
                // continue without connection
            }
            if (connOptional.isPresent()) {
                // The context of the instance being replaced is carried over to the new one.
                configureProtectedDatabase = new ConfigureProtectedDatabase(connOptional.get(), configureProtectedDatabase.getContext());
            } else {
                configureProtectedDatabase = new ConfigureProtectedDatabase(dbUniqueName, configureProtectedDatabase.getContext());
            }
        }
    }

    @Override
    public String getLockFileName() {
        if (updatePassword) {
            // The lock file is named after the FETCH_CONFIG subcommand and lives in the database's
            // locks directory.
            return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(), RCVCommand.SubCommand.FETCH_CONFIG + ".lock");
        }
        // Null means this run takes no lock.
        return null;
    }

    @Override
    public int getLockTimeout() {
        // The timeout is 10 when there is a password change and 0 when no lock file is named.
        return updatePassword ? 10 : 0;
    }

    @Override
    public Void run() {

        WorkflowLogger logger = getLogger();
        logger.log(Level.INFO, "Log file: " + logger.getLogFile());

        Database database = getDatabase();
        String dbUniqueName = getDbUniqueName();

        // With a database, the cache comes from that database's fleet agent context. Otherwise the
        // cache is looked up by unique name, which requires the name to be non-null.
        ProtectedDatabaseCache cache = (database != null) ? database.getFleetAgentContext().getProtectedDatabaseCache() :
                                    FleetAgentContext.get(dbUniqueName).getProtectedDatabaseCache();
        // The protected database id comes from the database when one is present and from the cache
        // otherwise.
        String protectedDatabaseId = (database != null) ? database.getOcid() : cache.getOcid();
        UpdateProtectedDatabaseStep step = new UpdateProtectedDatabaseStep(cache.getEndpoint(), protectedDatabaseId, getLogger());

        if (updatePassword) {
            // A scheduled run generates a random password, even when one was passed to password().
            if (scheduled) {
                password = OnboardDatabaseStep.generateRandomPassword();
            } else if (password == null) {
                // The user is prompted only when the run is not scheduled and no password was
                // supplied.
                password = Utils.promptAndConfirmPassword("Enter a new password for VPC user:",
                    "Confirm new password for VPC user:");
            }
            step.password(password);
        }

        // Each optional setting is handed to the step only when it was set.
        if (compartmentId != null) {
            step.compartmentId(compartmentId);
        }

        if (protectionPolicyId != null) {
            step.protectionPolicyId(protectionPolicyId);
        }

        if (!recoverySubnets.isEmpty()) {
            step.recoveryServiceSubnets(recoverySubnets);
        }

        if (realtimeRedo != null) {
            step.realtimeRedo(realtimeRedo);
        }

        // The update request is sent once, with all the collected settings.
        step.run();

        // After the step, the VPC entries of the rcv configuration are given the new password. The
        // ASM wallet is updated only when the step reports that it needs it.
        if (updatePassword && password != null) {
            UpdateWalletStep updateWalletStep = new UpdateWalletStep(dbUniqueName, logger);
            updateWalletStep.updateVpcPasswordInWallet(ConfigurationManager.getWalletEntriesFromRcvConf(dbUniqueName), password);
            if (updateWalletStep.asmWalletNeedsUpdate()) {
                updateWalletStep.updateASMWallet();
            }
        }

        return null;
    }

    /**
     * No cleanup is done on failure.
     */
    @Override
    public void handleFailure() {}

}
