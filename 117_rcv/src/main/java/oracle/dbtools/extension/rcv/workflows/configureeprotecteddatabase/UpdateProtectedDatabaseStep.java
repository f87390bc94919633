/*
 * Applies user-chosen changes to one protected database through the recovery service client, in up
 * to three phases inside run. First, a single update request carries any protection policy,
 * subnets, redo shipping setting and password, and is followed by a wait for the Active state.
 * Next, a non-empty password is written into the local wallet under each recovery appliance alias,
 * and the wallet is copied over the SSH connections found for the database. Last, a compartment
 * change is requested and its state is polled. The fluent setters must be called before run, and a
 * field left null means that attribute is not changed; a failing phase returns its error result at
 * once and skips the later ones.
 */
package oracle.dbtools.extension.rcv.workflows.configureeprotecteddatabase;

import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectedDatabase;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnetInput;
import com.oracle.bmc.recovery.model.UpdateProtectedDatabaseDetails;
import com.oracle.bmc.recovery.requests.ChangeProtectedDatabaseCompartmentRequest;
import com.oracle.bmc.recovery.responses.ChangeProtectedDatabaseCompartmentResponse;
import com.oracle.bmc.recovery.responses.UpdateProtectedDatabaseResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.DatabaseUser;
import oracle.dbtools.extension.rcv.models.database.DatabaseMetadataCache;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.FullDatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.security.pki.OracleSecretStoreException;

/**
 * Step to edit the details of a protected database.
 */
public class UpdateProtectedDatabaseStep implements Step {

    /**
     * Built from the endpoint passed to the constructor and used for every service call and wait
     * in this step.
     */
    private RecoveryClientManager recoveryClientManager;
    private WorkflowLogger logger;

    private String protectedDatabaseId;
    /**
     * Kept as a char array; it becomes a String only when it is placed in the request body.
     */
    private char[] password;
    private Boolean realtimeRedo;
    private String protectionPolicyId;
    private String compartmentId;
    private List<RecoveryServiceSubnetInput> recoverySubnets;

    public UpdateProtectedDatabaseStep(String endpoint, String protectedDatabaseId, WorkflowLogger logger) {
        this.protectedDatabaseId = protectedDatabaseId;
        this.recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());
        this.logger = logger;
    }

    public UpdateProtectedDatabaseStep password(char[] password) {
        this.password = password;
        return this;
    }

    public UpdateProtectedDatabaseStep protectionPolicyId(String protectionPolicyId) {
        this.protectionPolicyId = protectionPolicyId;
        return this;
    }

    public UpdateProtectedDatabaseStep recoveryServiceSubnets(List<RecoveryServiceSubnetInput> subnets) {
        this.recoverySubnets = subnets;
        return this;
    }

    public UpdateProtectedDatabaseStep realtimeRedo(boolean realtimeRedo) {
        this.realtimeRedo = realtimeRedo;
        return this;
    }

    public UpdateProtectedDatabaseStep compartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
        return this;
    }
    
    @Override
    public Result run() {
        // The compartment is moved by a separate request further down, so compartmentId alone
        // skips this call. Because && binds tighter than ||, the subnet test only needs a
        // non-empty list. An empty password array still triggers the call but is left out of the
        // body.
        if (this.realtimeRedo != null || this.password != null || 
            this.protectionPolicyId != null ||
            this.recoverySubnets != null && !this.recoverySubnets.isEmpty()) {
            UpdateProtectedDatabaseDetails updateProtectedDatabaseDetails = getUpdateProtectedDatabaseDetails();
            try {
                UpdateProtectedDatabaseResponse response = this.recoveryClientManager.updateProtectedDatabase(updateProtectedDatabaseDetails, this.protectedDatabaseId);
                int httpStatusCode = response.get__httpStatusCode__();
                // Any non-2xx status, such as 404 or 409, ends the step here; 200 or 204 go on to
                // the wait.
                if (httpStatusCode < 200 || httpStatusCode >= 300) {
                    this.logger.log(Level.FINE, "Failed to update protected database " + this.protectedDatabaseId);
                    return Result.updProtectedDatabaseHttpError(this.protectedDatabaseId);
                }
                this.logger.log(Level.FINE, "Waiting for protected database state to change to Active...");
                ProtectedDatabase db = this.recoveryClientManager.waitForProtectedDatabaseUpdate(this.protectedDatabaseId, 300, 5);
                // Any state other than Active when the wait returns is reported as a timeout for
                // this resource.
                if (!db.getLifecycleState().equals(LifecycleState.Active)) {
                    return Result.updResourceStatusTmt("protected database", this.protectedDatabaseId);
                }
                this.logger.log(Level.FINE, "Successfully updated protected database.");
            } catch (Exception e) {
                Workflow.logException(e, this.logger.getLogger());
                return Result.updProtectedDatabaseCallError();
            }
        }
        
        // This phase runs only after the update request has succeeded or been skipped, and it
        // needs the database's unique name to find its cache.
        if (this.password != null && this.password.length != 0) {
            Optional<String> dbUniqueNameOptional = RCVCommandBase.getDbUniqueNameFromOcid(this.protectedDatabaseId);
            if (!dbUniqueNameOptional.isPresent()) {
                return new Result(Status.FAILED, "Failed to update VPC password. Protected database with ID "
                        + this.protectedDatabaseId + " not found.");
            }
            
            String dbUniqueName = dbUniqueNameOptional.get();
            ProtectedDatabaseCache cache = RCVCommandBase.getProtectedDatabaseCache(dbUniqueName);
            // The user name comes from the cached configuration; the password is the new one just
            // sent to the service.
            DatabaseUser vpcUser = new DatabaseUser(cache
                    .getVpcUserName(), this.password);
            
            List<String> aliases = cache.getRecoveryApplianceAliases();
            
            String walletLocation = cache.getWalletLocation();
            String parentDirectory = String.valueOf(Paths.get(walletLocation).getParent());
            String walletLocation2 = String.join(File.separator, parentDirectory, walletLocation + "2");

            // The same wallet gets one entry per alias. On the first failure the step returns,
            // which leaves the earlier aliases already updated and the wallet not copied anywhere.
            for (String alias : aliases) {
                try {
                    vpcUser.storePassword(walletLocation, alias);
                } catch (IOException | OracleSecretStoreException e) {
                    Workflow.logException(e, this.logger.getLogger());
                    return Result.updVpcWalletError(walletLocation);
                }
            }
            
            // When a full database config is present, its SSH connections are used; otherwise they
            // come from the metadata cache of the database reached through the named connection.
            // If no such connection exists, no copy is made and the step goes on.
            Optional<FullDatabaseConfig> dbConfigHolder = FullDatabaseConfig.getDatabaseConfig(dbUniqueName);
            if (dbConfigHolder.isPresent()) {
                FullDatabaseConfig dbConfig = dbConfigHolder.get();
                List<SshHelper> sshConnections = dbConfig.getSshConnections();
                for (SshHelper sshConnection : sshConnections) {
                    // The wallet is copied to the same path on the remote host.
                    sshConnection.copy(walletLocation, walletLocation);
                }
            } else {
                String connectionName = FleetAgentContext.get(dbUniqueName).getConnectionName();
                Optional<Connection> sysbackupConnOptional = NamedConnectionsManager.getConnection(connectionName);
                if (sysbackupConnOptional.isPresent()) {
                    Connection sysbackupConn = sysbackupConnOptional.get();
                    DatabaseMetadataCache dbMetadataCache = RCVCommandBase.getDatabase(sysbackupConn).getDatabaseMetadataCache();
                    List<SshHelper> sshConnections = dbMetadataCache.getSshConnections();
                    for (SshHelper sshConnection : sshConnections) {
                        sshConnection.copy(walletLocation, walletLocation);
                    }
                }
            }
        }
        // Runs last, after any update and wallet change; the request and the response are logged
        // at FINE before the state is polled.
        if (this.compartmentId != null) {
            ChangeProtectedDatabaseCompartmentRequest request = this.recoveryClientManager
                    .changeProtectedDatabaseCompartmentRequest(protectedDatabaseId, compartmentId);
            this.logger.log(Level.FINE, request.toString());
            ChangeProtectedDatabaseCompartmentResponse response = this.recoveryClientManager
                    .changeProtectedDatabaseCompartment(request);
            this.logger.log(Level.FINE, response.toString());

            this.logger.log(Level.INFO, "Changing protected database compartment");
            // The lambda fetches the protected database afresh on each poll, so the wait sees its
            // current lifecycle state.
            LifecycleState state = recoveryClientManager.waitForResourceUpdate(600, 20,
                    () -> {
                        return recoveryClientManager.getProtectedDatabase(protectedDatabaseId).getLifecycleState();
                    });
            // A state still at Updating after the wait counts as a timeout; any other state that
            // is not Active becomes an error naming Active and Updating as the expected states.
            if (state.equals(LifecycleState.Updating)) {
                return Result.updResourceStatusTmt("protected database", this.protectedDatabaseId);
            } else if (!state.equals(LifecycleState.Active)) {
                return Result.verifyLifecycleStatusError("protected database", state.getValue(), LifecycleState.Active.getValue(), LifecycleState.Updating.getValue());
            }
        }
        return new Result(Status.SUCCESS);
    }

    /**
     * Only attributes that were set go into the body, so unset ones are left out of the request.
     */
    private UpdateProtectedDatabaseDetails getUpdateProtectedDatabaseDetails() {
        UpdateProtectedDatabaseDetails.Builder bodyBuilder = UpdateProtectedDatabaseDetails.builder();

        if (this.protectionPolicyId != null) {
            bodyBuilder.protectionPolicyId(this.protectionPolicyId);
        }

        if (this.recoverySubnets != null && !this.recoverySubnets.isEmpty()) {
            bodyBuilder.recoveryServiceSubnets(this.recoverySubnets);
        }

        if (this.realtimeRedo != null) {
            bodyBuilder.isRedoLogsShipped(this.realtimeRedo);
        }
                
        // An empty array is left out, matching the wallet phase, which also skips empty passwords.
        if (this.password != null && this.password.length != 0) {
            bodyBuilder.password(new String(this.password));
        }
        
        UpdateProtectedDatabaseDetails updateProtectedDatabaseDetails = bodyBuilder.build();
        return updateProtectedDatabaseDetails;
    }
}
