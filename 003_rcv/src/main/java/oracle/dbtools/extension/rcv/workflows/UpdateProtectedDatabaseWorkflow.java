/*
 * Changes a protected database's settings through the recovery service and, when its password
 * changes, also updates the stored VPC password. The constructor refuses a command that has no
 * option values. initState turns the options into fields. The single step builds an update body
 * that holds only the fields that were given, sends it, checks for an HTTP 2xx status, and waits
 * for the database to become Active. Only after the update succeeds is the new password written to
 * the wallet.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectedDatabase;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnetInput;
import com.oracle.bmc.recovery.model.UpdateProtectedDatabaseDetails;
import com.oracle.bmc.recovery.responses.UpdateProtectedDatabaseResponse;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.VpcUser;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleSecretStoreException;

public class UpdateProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {
    /**
     * True when the password flag is set. The step then prompts for and confirms a new VPC
     * password.
     */
    private boolean updatePassword;
    private String protectionPolicyId;
    /**
     * Starts empty and stays empty when no subnet option is given; an empty list is left out of
     * the update body.
     */
    private List<RecoveryServiceSubnetInput> recoverySubnets = new ArrayList<RecoveryServiceSubnetInput>();
    /**
     * Left at 0 when no size option is given. The update body includes the size only when it is
     * above 0.
     */
    private int databaseSizeInGbs;
    private boolean realtimeRedo;

    /**
     * Constructor
     * @param command    The ParsedCommand
     * @param conn       The database connection
     * @param sctx       The ScriptRunnerContext
     */
    public UpdateProtectedDatabaseWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext sctx) {
        super("update protected database", command, conn, sctx);

        // The check runs in the constructor, so a command without any option values fails with an
        // IllegalArgumentException and its message, and no steps are registered.
        Result optionsCheck = checkOptions();
        if (!optionsCheck.getStatus().equals(Status.SUCCESS)) {
            throw new IllegalArgumentException(optionsCheck.getMessage());
        }

        List<UnitOfWork> steps = new ArrayList<UnitOfWork>();
        steps.add(new CallControlPlane());
        super.setSteps(steps);
    }

    @Override
    public void initState() {
        ParsedCommand command = getCommand();
        protectionPolicyId = (String) command.getOptionValue(RCVOptions.Options.PROTECTION_POLICY_ID);

        // Each subnet ID becomes a RecoveryServiceSubnetInput in the order given. A null list adds
        // none.
        List<String> subnets = (List<String>) command.getOptionValue(RCVOptions.Options.RECOVERY_SERVICE_SUBNETS);
        if (subnets != null) {
            for (String subnetId : subnets) {
                recoverySubnets.add(RecoveryServiceSubnetInput.builder().recoveryServiceSubnetId(subnetId).build());
            }
        }

        if (command.getOptionValue(RCVOptions.Options.DATABASE_SIZE) != null) {
            // The option value is cast to Integer and unboxed into the int field, so a value of 0
            // acts the same as no option.
            databaseSizeInGbs = (Integer) command.getOptionValue(RCVOptions.Options.DATABASE_SIZE);
        }

        // The real-time redo option is not stored here; the update body reads it from the command
        // directly.
        updatePassword = command.isFlagSet(RCVOptions.Options.PASSWORD);
    }

    /**
     * Succeeds as soon as any option has a non-null value. An empty map, or one whose values are
     * all null, gives the missing-option result.
     */
    public Result checkOptions() {
        ParsedCommand command = getCommand();
        Map<String, Object> options = command.getOptions();
        for (String key : options.keySet()) {
            if (options.get(key) != null) {
                return new Result(Status.SUCCESS);
            }
        }

        String message = "Please provide at least one option.";
        return Result.missingOption(message);
    }

    private class CallControlPlane implements UnitOfWork {
        /**
         * Call the service control plane to update this protected database.
         * @return     The result of the operation
         */
        @Override
        public Result run() {
            Logger logger = getLogger();
            getCommand();
            ProtectedDatabaseMetadata protectedDatabaseMetadata = getProtectedDatabaseMetadata();

            String protectedDatabaseId = protectedDatabaseMetadata.getOcid();
            String newPassword = null;
            // The password is asked for only when the flag is set, so newPassword stays null
            // otherwise and is kept out of both the body and the wallet step.
            if (updatePassword) {
                newPassword = new String((Utils.promptAndConfirmPassword("Enter a new password for VPC user:", "Confirm new password for VPC user:")));
            }
            ZRCVClientManager zrcvClientManager = RCVCommand.createZrcvClientManager(logger);
            UpdateProtectedDatabaseDetails updateProtectedDatabaseDetails = getUpdateProtectedDatabaseDetails(newPassword);
            try {
                UpdateProtectedDatabaseResponse response = zrcvClientManager.updateProtectedDatabase(updateProtectedDatabaseDetails, protectedDatabaseId);
                int httpStatusCode = response.get__httpStatusCode__();
                // Any status outside 200 to 299 counts as a failure. For example, 204 passes,
                // while 199 and 300 both return the HTTP error result.
                if (httpStatusCode < 200 || httpStatusCode >= 300) {
                    logger.log(Level.FINE, "Failed to update protected database " + protectedDatabaseMetadata.getOcid());
                    return Result.updProtectedDatabaseHttpError("Failed to update protected database " + protectedDatabaseId);
                }

                logger.log(Level.FINE, "Waiting for protected database state to change to Active...");
                // The lifecycle state of the database that comes back decides the outcome. Any
                // state other than Active is reported with the timeout result.
                ProtectedDatabase db = zrcvClientManager.waitForProtectedDatabaseUpdate(protectedDatabaseId, 300, 5);
                if (!db.getLifecycleState().equals(LifecycleState.Active)) {
                    String message = "Timed out waiting for update protected database to become active" + protectedDatabaseId;
                    logger.log(Level.FINE, message);
                    return Result.updProtectedDatabaseStatusTmt(message);
                } else {
                    logger.log(Level.FINE, "Successfully updated protected database.");
                }
            } catch (Exception e) {
                // Any exception from the update or the wait is logged and turned into the
                // call-error result. The wallet is then left unchanged.
                logException(e);
                return Result.updProtectedDatabaseCallError("Failed to update protected database settings.");
            }

            // Update wallet if password is updated
            if (newPassword != null && !newPassword.isEmpty()) {
                VpcUser vpcUser = new VpcUser(protectedDatabaseMetadata.getVpcUserName(), newPassword);
                try {
                    vpcUser.storePassword(protectedDatabaseMetadata.getWalletLocation(), protectedDatabaseMetadata.getCredentialAlias());
                } catch (IOException | OracleSecretStoreException e) {
                    logException(e);
                    String message = String.format("Failed to update the VPC password in wallet: %s", protectedDatabaseMetadata.getWalletLocation());
                    return Result.updVpcWalletError(message);
                }
            }

            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Return  an UpdateProtectedDatabaseDetails instance with all of the values set from the user input
     *
     * @param password  The new VPC user password, or null
     * @return  An UpdateProtectedDatabaseDetails instance
     */
    private UpdateProtectedDatabaseDetails getUpdateProtectedDatabaseDetails(String password) {
        ParsedCommand command = getCommand();

        // Each builder call is made only for a value that was given. For example, an update with
        // only a protection policy ID sends just that field.
        UpdateProtectedDatabaseDetails.Builder bodyBuilder = UpdateProtectedDatabaseDetails.builder();
        if (protectionPolicyId != null) {
            bodyBuilder.protectionPolicyId(protectionPolicyId);
        }

        if (!recoverySubnets.isEmpty()) {
            bodyBuilder.recoveryServiceSubnets(recoverySubnets);
        }

        if (databaseSizeInGbs > 0) {
            bodyBuilder.databaseSizeInGBs(databaseSizeInGbs);
        }

        // The redo option is sent whenever it is present, so an explicit false turns shipping off,
        // while leaving it out keeps the current setting.
        if (command.getOptionValue(RCVOptions.Options.REALTIME_REDO) != null) {
            bodyBuilder.isRedoLogsShipped((Boolean) command.getOptionValue(RCVOptions.Options.REALTIME_REDO));
        }

        // An empty password is treated the same as no password and is not sent.
        if (password != null && !password.isEmpty()) {
            bodyBuilder.password(password);
        }

        return bodyBuilder.build();
    }

    /**
     * Overrides the inherited failure handling with an empty body, so this workflow takes no extra
     * action when a step fails.
     */
    @Override
    public void handleFailure() {}

}
