/*
 * Maps RCV subcommands to the workflows that carry them out. Each constant pairs a SubCommand with
 * a flag telling callers whether its workflow needs a database connection, and with a generator
 * that builds that workflow from the parsed command, connection and script context. getWorkflow is
 * the entry point: it joins the second and third tokens of the command into an upper-case "VERB
 * OBJECT" key, resolves that key to a SubCommand, finds the constant holding it by scanning in
 * declaration order, and asks its generator for a workflow. An unrecognised or too-short command
 * gives null rather than an exception.
 */
package oracle.dbtools.extension.rcv.commands;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.extension.rcv.commands.RCVCommand.SubCommand;
import oracle.dbtools.extension.rcv.workflows.AddProtectionPolicyWorkflow;
import oracle.dbtools.extension.rcv.workflows.AddRecoveryServiceSubnetWorkflow;
import oracle.dbtools.extension.rcv.workflows.AddScheduleWorkflow;
import oracle.dbtools.extension.rcv.workflows.AddSysbackupUserWorkflow;
import oracle.dbtools.extension.rcv.workflows.BackupProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureAuthenticationWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureLogWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureProtectionPolicyWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureRMANEnvWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureRMANWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureRecoveryServiceSubnetWorkflow;
import oracle.dbtools.extension.rcv.workflows.DisableRealtimeRedoWorkflow;
import oracle.dbtools.extension.rcv.workflows.EnableRealtimeRedoWorkflow;
import oracle.dbtools.extension.rcv.workflows.RemoveOldLogsWorkflow;
import oracle.dbtools.extension.rcv.workflows.RemoveProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.RemoveProtectionPolicyWorkflow;
import oracle.dbtools.extension.rcv.workflows.RemoveScheduleWorkflow;
import oracle.dbtools.extension.rcv.workflows.RunChecksWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowAuthenticationWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowChecksWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowProtectionPolicyWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowRMANConfigWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowRecoveryServiceSubnetWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowRestoreRangeWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowScheduleWorkflow;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.addprotecteddatabase.AddDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.configureeprotecteddatabase.ConfigureProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.fetchtask.FetchTaskWorkflow;
import oracle.dbtools.extension.rcv.workflows.importprotecteddatabase.ImportProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateZRCVConfigurationWorkflow;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * Handles all RCV Commands with a workflow associated with them.
 */
public enum RCVCommandHandler {
    /**
     * Every constant copies its flag from the REQUIRES_CONNECTION constant of the workflow class
     * it builds, and its lambda calls new, so every dispatch gets its own workflow instance.
     */
    ADD_DATABASE(SubCommand.ADD_DATABASE, AddDatabaseWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new AddDatabaseWorkflow(p, c, ctx)),
    ADD_PROTECTION_POLICY(SubCommand.ADD_PROTECTION_POLICY, AddProtectionPolicyWorkflow.REQUIRES_CONNECTION, (p,c,ctx) -> new AddProtectionPolicyWorkflow(p, c, ctx)),
    /**
     * The ADD and REMOVE realtime redo subcommands map to the enable and disable workflows
     * respectively.
     */
    ADD_REALTIME_REDO(SubCommand.ADD_REALTIME_REDO, EnableRealtimeRedoWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new EnableRealtimeRedoWorkflow(p, c, ctx)),
    ADD_RECOVERY_SERVICE_SUBNET(SubCommand.ADD_RECOVERY_SERVICE_SUBNET, AddRecoveryServiceSubnetWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new AddRecoveryServiceSubnetWorkflow(p, c, ctx)),
    ADD_SCHEDULE(SubCommand.ADD_SCHEDULE, AddScheduleWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new AddScheduleWorkflow(p, c, ctx)),
    ADD_SYSBACKUP_USER(SubCommand.ADD_SYSBACKUP_USER, AddSysbackupUserWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new AddSysbackupUserWorkflow(p, c, ctx)),
    BACKUP_DATABASE(SubCommand.BACKUP_DATABASE, BackupProtectedDatabaseWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new BackupProtectedDatabaseWorkflow(p, c, ctx)),
    CONFIGURE_AUTHENTICATION(SubCommand.CONFIGURE_AUTHENTICATION, ConfigureAuthenticationWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ConfigureAuthenticationWorkflow(p, c, ctx)),
    CONFIGURE_LOG(SubCommand.CONFIGURE_LOG, ConfigureLogWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ConfigureLogWorkflow(p, c, ctx)),
    CONFIGURE_DATABASE(SubCommand.CONFIGURE_DATABASE, ConfigureProtectedDatabaseWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ConfigureProtectedDatabaseWorkflow(p, c, ctx)),
    CONFIGURE_PROTECTION_POLICY(SubCommand.CONFIGURE_PROTECTION_POLICY, ConfigureProtectionPolicyWorkflow.REQUIRES_CONNECTION, (p,c,ctx) -> new ConfigureProtectionPolicyWorkflow(p, c, ctx)),
    CONFIGURE_RECOVERY_SERVICE_SUBNET(SubCommand.CONFIGURE_RECOVERY_SERVICE_SUBNET, ConfigureRecoveryServiceSubnetWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ConfigureRecoveryServiceSubnetWorkflow(p, c,ctx)),
    CONFIGURE_RMAN(SubCommand.CONFIGURE_RMAN, ConfigureRMANWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ConfigureRMANWorkflow(p, c, ctx)),
    /**
     * Dispatch matches on the SubCommand argument, not on the constant's name, so this constant
     * answers CONFIGURE_RMAN_ENV even though its name says SCRIPT.
     */
    CONFIGURE_RMAN_SCRIPT(SubCommand.CONFIGURE_RMAN_ENV, ConfigureRMANEnvWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ConfigureRMANEnvWorkflow(p, c, ctx)),
    /**
     * Configuring a schedule uses the same workflow class and connection flag as adding one, so
     * both subcommands produce an AddScheduleWorkflow.
     */
    CONFIGURE_SCHEDULE(SubCommand.CONFIGURE_SCHEDULE, AddScheduleWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new AddScheduleWorkflow(p, c, ctx)),
        FETCH_TASK(SubCommand.FETCH_TASK, FetchTaskWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new FetchTaskWorkflow(p, c, ctx)),
        FETCH_CONFIG(SubCommand.FETCH_CONFIG, UpdateZRCVConfigurationWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new UpdateZRCVConfigurationWorkflow(p, c, ctx)),
    IMPORT_DATABASE(SubCommand.IMPORT_DATABASE, ImportProtectedDatabaseWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ImportProtectedDatabaseWorkflow(p, c, ctx)),
    REMOVE_DATABASE(SubCommand.REMOVE_DATABASE, RemoveProtectedDatabaseWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new RemoveProtectedDatabaseWorkflow(p, c, ctx)),
    REMOVE_LOG(SubCommand.REMOVE_LOG, RemoveOldLogsWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new RemoveOldLogsWorkflow(p, c, ctx)),
    REMOVE_PROTECTION_POLICY(SubCommand.REMOVE_PROTECTION_POLICY, RemoveProtectionPolicyWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new RemoveProtectionPolicyWorkflow(p, c, ctx)),
    REMOVE_REALTIME_REDO(SubCommand.REMOVE_REALTIME_REDO, DisableRealtimeRedoWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new DisableRealtimeRedoWorkflow(p, c, ctx)),
    REMOVE_SCHEDULE(SubCommand.REMOVE_SCHEDULE, RemoveScheduleWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new RemoveScheduleWorkflow(p, c, ctx)),
    RUN_CHECKS(SubCommand.RUN_CHECKS, RunChecksWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new RunChecksWorkflow(p, c, ctx)),
    SHOW_AUTHENTICATION(SubCommand.SHOW_AUTHENTICATION, ShowAuthenticationWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ShowAuthenticationWorkflow(p, c, ctx)),
    SHOW_CHECKS(SubCommand.SHOW_CHECKS, ShowChecksWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ShowChecksWorkflow(p, c, ctx)),
    SHOW_DATABASE(SubCommand.SHOW_DATABASE, ShowProtectedDatabaseWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ShowProtectedDatabaseWorkflow(p, c, ctx)),
    SHOW_PROTECTION_POLICY(SubCommand.SHOW_PROTECTION_POLICY, ShowProtectionPolicyWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ShowProtectionPolicyWorkflow(p, c, ctx)),
    SHOW_RECOVERY_SERVICE_SUBNET(SubCommand.SHOW_RECOVERY_SERVICE_SUBNET, ShowRecoveryServiceSubnetWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ShowRecoveryServiceSubnetWorkflow(p, c, ctx)),
    SHOW_RESTORE_RANGE(SubCommand.SHOW_RESTORE_RANGE, ShowRestoreRangeWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ShowRestoreRangeWorkflow(p, c, ctx)),
    SHOW_SCHEDULE(SubCommand.SHOW_SCHEDULE, ShowScheduleWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ShowScheduleWorkflow(p, c, ctx)),
    SHOW_RMAN(SubCommand.SHOW_RMAN, ShowRMANConfigWorkflow.REQUIRES_CONNECTION, (p, c, ctx) -> new ShowRMANConfigWorkflow(p, c, ctx));

    /**
     * The three fields are set only in the constructor and never reassigned, so each constant's
     * mapping is fixed for the life of the program.
     */
    private SubCommand subCommand;
    private boolean requiresConnection;
    private WorkflowGenerator workflowGenerator;

    RCVCommandHandler(SubCommand subCommand, boolean requiresConnection, WorkflowGenerator workflowGenerator) {
        this.subCommand = subCommand;
        this.requiresConnection = requiresConnection;
        this.workflowGenerator = workflowGenerator;
    }

    /**
     * getWorkflow does not consult this flag, so a caller that must have a connection has to check
     * it before asking for the workflow.
     */
    public boolean requiresConnection() {
        return this.requiresConnection;
    }

    public SubCommand getSubCommand() {
        return subCommand;
    }

    public WorkflowGenerator getWorkflowGenerator() {
        return workflowGenerator;
    }

    /**
     * Scans the constants in declaration order and returns the first whose SubCommand equals the
     * argument. A null argument, or a SubCommand with no workflow listed here, gives null because
     * enum equals never matches null.
     */
    public static RCVCommandHandler getHandler(SubCommand subCommand) {
        for (RCVCommandHandler rcvCommandHandler : RCVCommandHandler.values()) {
            if (rcvCommandHandler.subCommand.equals(subCommand)) {
                return rcvCommandHandler;
            }
        }
        return null;
    }

    /**
     * Reads the verb and object from tokens 1 and 2, skipping token 0, so a command with fewer
     * than three tokens cannot name a subcommand and gives null. For example, the tokens of "rcv
     * show schedule" give the key "SHOW SCHEDULE". Tokens after the third are ignored here but
     * stay in the ParsedCommand handed to the workflow.
     */
    public static RCVCommandHandler getHandler(ParsedCommand parsedCommand) {
        List<Token> tokens = parsedCommand.getTokens();
        if (tokens.size() >= 3) {
            String verb = String.valueOf(tokens.get(1));
            String object = String.valueOf(tokens.get(2));
            // Upper-casing lets the user type the verb and object in any case, and it uses the
            // default locale.
            String key = (verb + " " + object).toUpperCase();
            SubCommand subCommand;
            // An IllegalArgumentException from fromString, thrown for a key it does not recognise,
            // becomes null here so callers see a single not-found signal. Any other exception
            // propagates.
            try {
                subCommand = SubCommand.fromString(key);
            } catch (IllegalArgumentException e) {
                return null;
            }
            return getHandler(subCommand);
        }
        return null;
    }

    /**
     * Returns null when the command does not resolve to a handler. Otherwise the command,
     * connection and context go unchanged to the handler's generator, and whatever workflow it
     * builds is returned.
     */
    public static Workflow getWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        RCVCommandHandler handler = getHandler(command);
        if (handler == null) {
            return null;
        }
        return handler.getWorkflowGenerator().generateWorkflow(command, conn, ctx);
    }

    /**
     * Has a single abstract method, so each constant supplies its generator as a lambda taking the
     * command, connection and context.
     */
    public interface WorkflowGenerator {
        public Workflow generateWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx);
    }
}
