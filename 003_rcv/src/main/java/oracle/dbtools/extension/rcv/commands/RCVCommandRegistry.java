/*
 * Maps each rcv "VERB OBJECT" command string to a workflow constructor and builds a new workflow
 * for a parsed command. Building the single private instance fills the static map once, when the
 * class initialises. getWorkflow joins the parsed command's second and third tokens, upper-cases
 * them, and looks the result up. It returns null when nothing matches, and RCVCommand reports that
 * as an invalid command.
 */
package oracle.dbtools.extension.rcv.commands;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.extension.rcv.workflows.AddProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.AddRecoveryServiceSubnetWorkflow;
import oracle.dbtools.extension.rcv.workflows.BackupProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.ChecksWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureAuthenticationWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureBackupWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureLogWorkflow;
import oracle.dbtools.extension.rcv.workflows.DisableRealtimeRedoWorkflow;
import oracle.dbtools.extension.rcv.workflows.EnableRealtimeRedoWorkflow;
import oracle.dbtools.extension.rcv.workflows.FetchTaskWorkflow;
import oracle.dbtools.extension.rcv.workflows.RemoveProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowBackupConfigWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowProtectionPolicyWorkflow;
import oracle.dbtools.extension.rcv.workflows.ShowRecoveryServiceSubnetWorkflow;
import oracle.dbtools.extension.rcv.workflows.UpdateProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.UpdateZRCVConfigurationWorkflow;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

public class RCVCommandRegistry {
    /**
     * Must be declared before instance. Static fields initialise in textual order, and the
     * constructor that fills this map runs while instance is being initialised.
     */
    private static final Map<String, RCVCommandHandler> registry = new HashMap<>();
    // Creating the instance fills the registry.
    private static final RCVCommandRegistry instance = new RCVCommandRegistry();

    /**
     * Each value is a constructor reference that matches RCVCommandHandler's three-argument
     * signature. A duplicate key would silently replace the earlier entry.
     */
    private RCVCommandRegistry() {
        registry.put(RCVCommand.ADD_PROTECTED_DATABASE, AddProtectedDatabaseWorkflow::new);
        registry.put(RCVCommand.ADD_RECOVERY_SERVICE_SUBNET, AddRecoveryServiceSubnetWorkflow::new);
        registry.put(RCVCommand.BACKUP_PROTECTED_DATABASE, BackupProtectedDatabaseWorkflow::new);
        registry.put(RCVCommand.CONFIGURE_AUTHENTICATION, ConfigureAuthenticationWorkflow::new);
        registry.put(RCVCommand.CONFIGURE_BACKUP, ConfigureBackupWorkflow::new);
        registry.put(RCVCommand.CONFIGURE_LOG, ConfigureLogWorkflow::new);
        registry.put(RCVCommand.DISABLE_REALTIME_REDO, DisableRealtimeRedoWorkflow::new);
        registry.put(RCVCommand.ENABLE_REALTIME_REDO, EnableRealtimeRedoWorkflow::new);
        registry.put(RCVCommand.FETCH_TASK, FetchTaskWorkflow::new);
        registry.put(RCVCommand.REMOVE_PROTECTED_DATABASE, RemoveProtectedDatabaseWorkflow::new);
        registry.put(RCVCommand.RUN_CHECKS, ChecksWorkflow::new);
        registry.put(RCVCommand.SHOW_BACKUP_CONFIG, ShowBackupConfigWorkflow::new);
        registry.put(RCVCommand.SHOW_PROTECTED_DATABASE, ShowProtectedDatabaseWorkflow::new);
        registry.put(RCVCommand.SHOW_PROTECTION_POLICY, ShowProtectionPolicyWorkflow::new);
        registry.put(RCVCommand.SHOW_RECOVERY_SERVICE_SUBNET, ShowRecoveryServiceSubnetWorkflow::new);
        registry.put(RCVCommand.UPDATE_CONFIG, UpdateZRCVConfigurationWorkflow::new);
        registry.put(RCVCommand.UPDATE_PROTECTED_DATABASE, UpdateProtectedDatabaseWorkflow::new);
    }

    public static Workflow getWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        List<Token> tokens = command.getTokens();
        // Commands with fewer than three tokens never match. Tokens after the third are ignored
        // here, but the handler still receives the whole parsed command.
        if (tokens.size() >= 3) {
            String verb = String.valueOf(tokens.get(1));
            String object = String.valueOf(tokens.get(2));
            // For example, typed tokens rcv, Show and Foo give the key SHOW FOO. Matching is
            // therefore case-insensitive on the user's side, as long as the registered keys are
            // uppercase.
            String key = (verb + " " + object).toUpperCase();
            if (registry.containsKey(key)) {
                RCVCommandHandler handler = registry.get(key);
                // Returns a new workflow on every call, so no workflow state carries over between
                // commands.
                return handler.generateWorkflow(command, conn, ctx);
            }
        }
        return null;
    }

    /**
     * Functional interface that lets workflow constructors taking (ParsedCommand, Connection,
     * ScriptRunnerContext) serve directly as registry values.
     */
    public interface RCVCommandHandler {
        Workflow generateWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx);
    }
}
