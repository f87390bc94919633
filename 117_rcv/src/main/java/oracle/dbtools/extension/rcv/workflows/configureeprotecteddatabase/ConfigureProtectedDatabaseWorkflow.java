/*
 * Configures an already protected database from a parsed command. The constructor rejects a
 * command with no option values, then copies the chosen options into fields. run hands only the
 * supplied options to an UpdateProtectedDatabaseStep and returns that step's result. The database,
 * its OCID and the service endpoint come from the base workflow's database and its fleet agent
 * context cache. Only a password update reports a lock file and a non-zero lock timeout to the
 * base workflow.
 */
package oracle.dbtools.extension.rcv.workflows.configureeprotecteddatabase;

import com.oracle.bmc.recovery.model.RecoveryServiceSubnetInput;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.ProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.extension.rcv.workflows.addprotecteddatabase.OnboardDatabaseStep;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Workflow to configure protected database.
 */
public class ConfigureProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {
    
    /**
     * Set from the PASSWORD flag; it decides both the lock choice and whether run asks for a
     * password or generates one.
     */
    private boolean updatePassword;
    private String protectionPolicyId;
    /**
     * Each subnet id from the command becomes one input object; the list stays empty when the
     * option is absent.
     */
    private List<RecoveryServiceSubnetInput> recoverySubnets = new ArrayList<>();
    private Boolean realtimeRedo;
    private String compartmentId;
    private boolean scheduled;
    
    public ConfigureProtectedDatabaseWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.CONFIGURE_DATABASE, conn, ctx);
        // Validation runs before any field is read, so a command without a single option value
        // fails with an exception instead of building a workflow that would change nothing.
        Result optionsCheck = checkOptions(command);
        if (!optionsCheck.getStatus().equals(Status.SUCCESS)) {
            throw Result.wfResultToException(optionsCheck.getMessage());
        }
        this.protectionPolicyId = (String) command.getOptionValue(RCVOptions.Options.PROTECTION_POLICY_ID);
        List<String> subnets = (List<String>) command.getOptionValue(RCVOptions.Options.RECOVERY_SERVICE_SUBNETS);
        if (subnets != null) {
            for (String id : subnets) {
                this.recoverySubnets.add(RecoveryServiceSubnetInput.builder().recoveryServiceSubnetId(id).build());
            }
        }
        this.compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);
        this.updatePassword = command.isFlagSet(RCVOptions.Options.PASSWORD);
        this.scheduled = command.isFlagSet(RCVOptions.Options.SCHEDULED);
        
    }
    
    @Override
    public String getLockFileName() {
        // The lock file is the one named after the FETCH_CONFIG subcommand with a .lock suffix,
        // inside this database's locks directory and joined with File.separator.
        if (updatePassword) {
            return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(), 
                               RCVCommand.SubCommand.FETCH_CONFIG + ".lock");
        } else {
            return null;
        }
    }
    
    @Override
    public int getLockTimeout() {
        return updatePassword ? 10 : 0;
    }
    
    /**
     * Succeeds as soon as any option has a non-null value; an empty map, or one whose values are
     * all null, yields the missing-option result.
     */
    public Result checkOptions(ParsedCommand command) {
        Map<String, Object> options = command.getOptions();
        for (String option : options.keySet()) {
            if (options.get(option) != null) {
                return new Result(Status.SUCCESS);
            }
        }
        return Result.missingOption(RcvMessages.format("WF_MISSING_PROVIDE_AT_LEAST_ONE"));
    }
    
    @Override
    public Result run(boolean verbose) {
        WorkflowLogger logger = getWorkflowLogger();
        if (verbose) {
            logger.log(Level.INFO, "Log file: " + logger.getLogFile());
        }
        
        Database database = getDatabase();
        ProtectedDatabaseCache cache = database.getFleetAgentContext().getProtectedDatabaseCache();
        String protectedDatabaseId = database.getOcid();
        UpdateProtectedDatabaseStep step = new UpdateProtectedDatabaseStep(cache.getEndpoint(),
                protectedDatabaseId, getWorkflowLogger());
        // Scheduled runs get a generated random password without any prompt; other runs prompt for
        // the password and its confirmation.
        if (this.updatePassword) {
            char[] password;
            if (scheduled) {
                password = OnboardDatabaseStep.generateRandomPassword();
            } else {
                password = Utils.promptAndConfirmPassword("Enter a new password for VPC user:", 
                                                          "Confirm new password for VPC user:");
            }
            step.password(password);
        }
        
        if (this.compartmentId != null) {
            step.compartmentId(compartmentId);
        }

        if (this.protectionPolicyId != null) {
            step.protectionPolicyId(this.protectionPolicyId);
        }

        // An empty list is not passed on, which leaves the step's subnet field null.
        if (!this.recoverySubnets.isEmpty()) {
            step.recoveryServiceSubnets(this.recoverySubnets);
        }

        // The null check keeps an unset Boolean from being unboxed into the step's primitive
        // parameter.
        if (this.realtimeRedo != null) {
            step.realtimeRedo(this.realtimeRedo);
        }
        return step.run();
    }

    @Override
    public void handleFailure() {
    }
}
