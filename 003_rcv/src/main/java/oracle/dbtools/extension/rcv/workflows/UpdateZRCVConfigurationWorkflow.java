/*
 * Downloads the recovery service configuration for a protected database, applies it to the client
 * configuration, and makes sure the wallet holds a connect-string entry for every alias that
 * configuration names. initState opens the wallet at the metadata's wallet location and builds the
 * REST client manager. Workflow.run calls initState before any step, so both fields are set by the
 * time the single step and getVpcUserName read them. The step adds each missing alias to the
 * wallet under the VPC user's credentials, and every failure comes back as a specific Result
 * rather than an exception.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.FetchProtectedDatabaseConfigurationDetails;
import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.controllers.ConfigurationManager;
import oracle.dbtools.extension.rcv.controllers.WalletManager;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.VpcUser;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

public class UpdateZRCVConfigurationWorkflow extends ProtectedDatabaseWorkflow {

    private OracleWallet wallet;
    private ZRCVClientManager zrcvClientManager;

    /**
     * Only one step is registered, so Workflow.run sees numSteps == 1 and logs no per-step
     * progress lines.
     */
    public UpdateZRCVConfigurationWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super("update configuration", command, conn, ctx);

        List<UnitOfWork> steps = new ArrayList<>();
        steps.add(new UpdateConfiguration());
        super.setSteps(steps);
    }

    /**
     * Workflow.run calls this inside a try, so an exception here becomes
     * wfInitError("Initialization failed.") and no step runs.
     */
    @Override
    public void initState() {
        ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
        Logger logger = getLogger();
        wallet = WalletManager.createWallet(metadata.getWalletLocation());
        zrcvClientManager = RCVCommand.createZrcvClientManager(logger);
    }

    private class UpdateConfiguration implements UnitOfWork {
        @Override
        public Result run() {
            getDbUniqueName();
            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            getLogger();

            // With network directory d, the archive path is d/config.zip where File.separatorChar
            // is '/'.
            String configZipPath = metadata.getNetworkDirectory() + File.separatorChar + "config.zip";

            // Fetches all configuration types for the database OCID into configZipPath. It must
            // come first because updateClientConfiguration reads that same file next.
            zrcvClientManager.getConfiguration(
                    metadata.getOcid(),
                    FetchProtectedDatabaseConfigurationDetails.ConfigurationType.All,
                    configZipPath);

            try {
                ConfigurationManager.updateClientConfiguration(configZipPath, metadata);
            } catch (IOException e) {
                logException(e);
                return Result.wfUpdateClientConfError("Encountered error while updating client configuration.");
            }

            // This path is used only to name the source in the alias error message.
            String rcvConfPath = ConfigurationManager.getRcvConf(metadata);
            List<String> aliases = new ArrayList<>();
            List<String> missingAliases = new ArrayList<>();

            try {
                aliases = ConfigurationManager.getWalletEntries(metadata);
            } catch (Exception e) {
                logException(e);
                String error =  String.format("Failed to get aliases for the recovery service from: %s", rcvConfPath);
                return Result.ucwGetAliasesError(error);
            }

            // This first pass only finds which aliases are missing. The wallet is not written
            // until every lookup has succeeded, so a lookup error returns with no alias added.
            for (String alias : aliases) {
                try {
                    if (!WalletManager.walletContainsConnectString(wallet, alias)) {
                        missingAliases.add(alias);
                    }
                } catch (Exception e) {
                    logException(e);
                    return Result.ucwQueryWalletError("Failed to locate wallet alias!");
                }
            }

            // VPC credentials are looked up only when some alias is missing; if all are present,
            // the step succeeds without reading the user or password.
            if (! missingAliases.isEmpty()) {
                String vpcUserName = null;
                try {
                    vpcUserName = getVpcUserName();
                } catch (IOException e) {
                    return Result.ucwGetVpcUserError(e.getMessage());
                }

                if (vpcUserName == null) {
                    return Result.ucwGetVpcUserError("Failed to get VPC user name!");
                } else {
                    // Storing the name in metadata lets a later getVpcUserName call return it from
                    // the first check.
                    metadata.setVpcUserName(vpcUserName);
                }

                char[] passwordCharArray = null;
                try {
                    passwordCharArray = WalletManager.getSecretForUser(wallet, vpcUserName);
                } catch (IOException | OracleSecretStoreException e) {
                    return Result.ucwGetVpcUserPwdError(e.getMessage());
                }
                // A null secret means the wallet has no entry for this user name, which is
                // reported separately from a read exception.
                if (passwordCharArray == null) {
                    String error = String.format(
                            "Failed to get password for VPC user %s. The VPC user is not in wallet %s",
                            vpcUserName,
                            metadata.getWalletLocation()
                            );
                    return Result.ucwGetVpcUserPwdError(error);
                }

                String password = new String(passwordCharArray);
                VpcUser vpcUser = new VpcUser(vpcUserName, password);

                // Every missing alias gets the same VPC user and password. The loop returns at the
                // first store failure, so aliases after it are not attempted.
                for (String alias : missingAliases) {
                    try {
                        vpcUser.storePassword(wallet, alias);
                    } catch (Exception e) {
                        logException(e);
                        String error = String.format("Fail to add new alias: %s to a wallet: %s", alias, wallet.getLocation());
                        return Result.ucwUpdateVpcUserPwdError(error);
                    }
                }
            }

            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Resolves the VPC user name from three places in order: the metadata, then the RCV
     * configuration file, then the service's protected database record. An IOException from
     * reading the configuration goes to the caller, which turns it into ucwGetVpcUserError.
     */
    private String getVpcUserName() throws IOException {
        ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();

        String vpcUserName = metadata.getVpcUserName();
        if (vpcUserName == null) {
            vpcUserName = ConfigurationManager.getVpcUserName(ConfigurationManager.getRcvConf(metadata));
            if (vpcUserName == null) {
                ProtectedDatabase protectedDatabase;
                protectedDatabase = zrcvClientManager.getProtectedDatabase(metadata.getOcid());
                vpcUserName = protectedDatabase.getVpcUserName();
            }
        } else {
            return vpcUserName;
        }
        return vpcUserName;
    }
}
