/*
 * Imports an existing Recovery Service protected database, looked up by ID, into the local fleet
 * agent setup. run first runs VerifyDatabaseStep and then UpdateConfigurationStep, stopping at the
 * first FAILED result. It then checks whether the wallet holds working credentials for the VPC
 * user. When it doesn't, UpdateProtectedDatabaseStep sets a new VPC password, either one supplied
 * through password() or a random one. endpoint() and password() are builder-style setters and must
 * be called before run.
 */
package oracle.dbtools.extension.rcv.workflows.importprotecteddatabase;

import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.DatabaseUser;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.FleetEngine;
import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.extension.rcv.workflows.addprotecteddatabase.OnboardDatabaseStep;
import oracle.dbtools.extension.rcv.workflows.configureeprotecteddatabase.UpdateProtectedDatabaseStep;
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateConfigurationStep;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleWallet;

public class ImportProtectedDatabaseWorkflow extends Workflow {
    private String id;
    private String endpoint;
    /**
     * Optional; when left null, run generates a random password if one is needed.
     */
    private char[] newVpcPassword;

    public ImportProtectedDatabaseWorkflow(
        ParsedCommand command,
        Connection conn,
        ScriptRunnerContext ctx
    ) {
        super(RCVCommand.SubCommand.IMPORT_DATABASE, conn, ctx);
        id = (String) command.getOptionValue(RCVOptions.Options.ID);
        endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
    }

    /**
     * Programmatic entry with no database connection; the endpoint and password come from the
     * chained setters.
     */
    public ImportProtectedDatabaseWorkflow(String id, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.IMPORT_DATABASE, null, ctx);
        this.id = id;
    }

    public ImportProtectedDatabaseWorkflow endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public ImportProtectedDatabaseWorkflow password(char[] newVpcPassword) {
        this.newVpcPassword = newVpcPassword;
        return this;
    }

    @Override
    public Result run(boolean verbose) {
        WorkflowLogger logger = getWorkflowLogger();

        if (verbose) logger.log(Level.INFO, "Log file: " + logger.getLogFile());

        // An explicit endpoint overrides the client's default service endpoint; the same value is
        // stored in the cache and given to the password update step.
        RecoveryClientManager recoveryClientManager;
        if (endpoint != null) {
            recoveryClientManager = new RecoveryClientManager(
                endpoint,
                logger.getLogger()
            );
        } else {
            recoveryClientManager = new RecoveryClientManager(
                getWorkflowLogger().getLogger()
            );
        }

        boolean updateVpcPassword = false;
        ProtectedDatabase protectedDatabase = recoveryClientManager.getProtectedDatabase(id);

        List<Step> steps = new ArrayList<>();
        String dbUniqueName = protectedDatabase.getDbUniqueName();
        FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);
        ProtectedDatabaseCache cache = fleetAgentContext.getProtectedDatabaseCache();
        String walletLocation = fleetAgentContext.getWalletLocation();
        Path walletPath = Paths.get(walletLocation);

        if (endpoint != null)
            cache.setEndpoint(endpoint);
        steps.add(new VerifyDatabaseStep(protectedDatabase, recoveryClientManager, logger));
        steps.add(new UpdateConfigurationStep(dbUniqueName, id, logger));

        // Steps run in list order, so the OCID and lifecycle checks finish before the
        // configuration is updated; any status other than FAILED lets the loop continue.
        for (Step step : steps) {
            Result result = step.run();
            if (result.getStatus().equals(Status.FAILED)) {
                // Failure updating configuration, so return the result now since
                // the rest of the workflow depends on this config.
                return result;
            }
        }

        String vpcUserName = protectedDatabase.getVpcUserName();
        if (Files.exists(walletPath)) {
            OracleWallet wallet = WalletManager.createWallet(walletLocation);

            if (WalletManager.walletContainsUser(wallet, vpcUserName)) {
                List<String> vpcAliases = WalletManager.getAliasesForUser(wallet, vpcUserName);
                // The user is in the wallet but not under the alias the cache expects, so its
                // existing secret is stored again under that alias.
                if (!vpcAliases.contains(cache.getCredentialAlias())) {
                    // create alias for the vpc user
                    char[] password = WalletManager.getSecretForUser(wallet, vpcUserName);

                    DatabaseUser vpcUser = new DatabaseUser(protectedDatabase.getVpcUserName(), password);
                    vpcUser.storePassword(wallet, cache.getCredentialAlias());
                }

                // A test connection checks the stored password; only a cause carrying ORA-01017
                // forces a password update, and any other error leaves the wallet as it is.
                try {
                    Connection conn = FleetEngine.getEngineConnection(
                        fleetAgentContext.getTnsAdmin(),
                        cache.getWalletLocation(),
                        cache.getCredentialAlias()
                    );
                    if (conn != null)
                        conn.close();
                } catch (Exception e) {
                    if (e.getCause() != null && e.getCause().getMessage().contains("ORA-01017"))
                        updateVpcPassword = true; // wrong password in wallet
                }
            } else {
                updateVpcPassword = true; // vpc user is not in the wallet
            }
        } else {
            // A missing wallet directory is created empty, so a VPC password must then be set.
            try {
                Files.createDirectories(walletPath);
                updateVpcPassword = true; // wallet does not exist
            } catch (IOException e) {
                String error = String.format("Failed to create wallet %s: %s", walletLocation, e.getMessage());
                return new Result(Status.FAILED, error);
            }
        }

        // The step's result is returned directly, so a failed password update fails the import.
        if (updateVpcPassword) {
            if (newVpcPassword == null) {
                newVpcPassword = OnboardDatabaseStep.generateRandomPassword();
            }
            UpdateProtectedDatabaseStep step = new UpdateProtectedDatabaseStep(endpoint, id, logger);
            step.password(newVpcPassword);
            return step.run();
        } else {
            logger.log(Level.FINE, "Vpc credentials already exist in the wallet for this database. Not updating password.");
        }

        return new Result(Status.SUCCESS);
    }
}
