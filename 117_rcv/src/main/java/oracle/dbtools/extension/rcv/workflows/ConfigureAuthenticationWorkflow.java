/*
 * Validates an OCI authentication setting and saves it to the global metadata, then copies API-key
 * files to remote nodes over SSH when a database connection is present. The constructor rejects
 * conflicting options at once and registers three steps in order: create the metadata file's
 * directory, build an OCI SDK auth provider to check the settings, and save them. The steps read
 * fields that initState fills, so initState must run before them. The static copy helpers reload
 * the saved metadata, so they copy whatever settings were last saved.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ResourcePrincipalAuthenticationDetailsProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.oci.OCIUtils;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Workflow class to validate and store the OCI authentication configuration
 */
public class ConfigureAuthenticationWorkflow extends Workflow {
    /**
     * These stay null until initState sets them; ValidateAuthentication calls method.equals, so
     * initState must run first.
     */
    private OCIAuthentication.Method method;
    private String ociConfig;
    private String profileName;
    private GlobalMetadata globalMetadata;
    private OCIAuthentication auth;
    private Connection conn;
    private ParsedCommand command;

    /**
     * Throws during construction when checkOptions fails, so no step runs with conflicting
     * options; the order of the step list is the order in which the steps run.
     */
    public ConfigureAuthenticationWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.CONFIGURE_AUTHENTICATION, conn, ctx);
        this.command = command;
        this.conn = conn;

        Result optionsCheck = checkOptions();
        if (optionsCheck.getStatus().equals(Status.FAILED)) {
            throw Result.wfResultToException(optionsCheck.getMessage());
        }

        List<Step> steps = new ArrayList<>();
        steps.add(new CreateMetadataDirectory());
        steps.add(new ValidateAuthentication());
        steps.add(new UpdateMetadata());
        super.setSteps(steps);
    }

    @Override
    public String getLockFileName() {
        // The lock file is named after the subcommand under the agent base lock directory and does
        // not depend on any database.
        return String.join(File.separator, RCVCommandBase.getAgentBaseDirectory(), "lock", RCVCommand.SubCommand.CONFIGURE_AUTHENTICATION + ".lock");
    }

    @Override
    public boolean isApplicable() {
        // Applies with or without a database connection.
        return true;
    }

    @Override
    public void initState() {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a Method constant
        // and NullPointerException when METHOD is absent.
        this.method = OCIAuthentication.Method.valueOf(this.command.getOptionValue(RCVOptions.Options.METHOD));
        this.ociConfig = this.command.getOptionValue(RCVOptions.Options.OCI_CONFIG);
        this.profileName = this.command.getOptionValue(RCVOptions.Options.PROFILE_NAME);
        this.globalMetadata = GlobalMetadata.load();
        this.auth = new OCIAuthentication(this.method, this.ociConfig, this.profileName);
    }

    private class CreateMetadataDirectory implements Step {
        @Override
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            logger.log(Level.INFO, "Setting up environment");
            // Only the parent directory is created here; the file itself is written by
            // globalMetadata.save in UpdateMetadata, and a path with no parent needs no directory.
            Path metadataFilePath = Paths.get(GlobalMetadata.getMetadataFile());
            Path parentDir = metadataFilePath.getParent();
            if (parentDir != null) {
                if (!Files.exists(parentDir)) {
                    try {
                        // createDirectories also creates any missing ancestors; an IOException is
                        // logged and turned into a directory-creation error result.
                        Files.createDirectories(parentDir);
                    } catch (IOException e) {
                        logException(e);
                        return Result.fileCreateDirectoryError(RcvMessages.format("CAU_CREATE_METADATA_DIRECTORY_ERROR_MSG", parentDir));
                    }
                }
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class ValidateAuthentication implements Step {
        @Override
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            logger.log(Level.INFO, "Validate authentication");
            // Validation only builds the SDK provider; for API_KEY it parses the config file and
            // profile, and any exception becomes a validation error naming the method. A method
            // with no branch here passes without a check.
            if (method.equals(OCIAuthentication.Method.API_KEY)) {
                try {
                    new ConfigFileAuthenticationDetailsProvider(auth.getConfigFile(), auth.getProfileName());
                } catch (Exception e) {
                    logException(e);
                    return Result.uawValidateAuthenticationError(method.toString());
                }
            } else if (method.equals(OCIAuthentication.Method.RESOURCE_PRINCIPAL)) {
                try {
                    // For RESOURCE_PRINCIPAL the provider is built against the RPT endpoint that
                    // OCIUtils supplies.
                    String ociResourcePrincipalRptEndpoint = OCIUtils.getResourcePrincipalRptEndpoint();
                    ResourcePrincipalAuthenticationDetailsProvider.builder().build_1_1(ociResourcePrincipalRptEndpoint, null);
                } catch (Exception e) {
                    logException(e);
                    return Result.uawValidateAuthenticationError(method.toString());
                }
            }

            return new Result(Status.SUCCESS);
        }
    }

    private class UpdateMetadata implements Step {
        @Override
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            getContext();
            logger.log(Level.INFO, "Update metadata");
            // A new OCIAuthentication is stored, built from the same three values as the auth
            // field.
            globalMetadata.setAuthentication(new OCIAuthentication(method, ociConfig, profileName));
            globalMetadata.save();

            // Files are copied to remote nodes only when a connection was given; the nodes are the
            // SSH connections held in the database's metadata cache.
            if (conn != null) {
                Database db = RCVCommandBase.getDatabase(conn);
                List<SshHelper> sshConnections = db.getDatabaseMetadataCache().getSshConnections();
                copyAuthenticationFilesToRemoteNodes(sshConnections);
            }

            return new Result(Status.SUCCESS);
        }
    }

    public Result checkOptions() {
        // METHOD must be present, since its value is compared directly. RESOURCE_PRINCIPAL uses no
        // config file or profile, so giving either is rejected as mutually exclusive with the
        // method; API_KEY accepts both here.
        if (this.command.getOptionValue(RCVOptions.Options.METHOD).equals("RESOURCE_PRINCIPAL")) {
            if (this.command.getOptionValue(RCVOptions.Options.OCI_CONFIG) != null) {
                return Result.invalidOption(RcvMessages.format("WF_INVALID_MUTUALLY_EXCLUSIVE",
                        RCVOptions.Options.OCI_CONFIG.getName().toLowerCase(), RCVOptions.Options.METHOD.getName().toLowerCase()));
            }

            if (this.command.getOptionValue(RCVOptions.Options.PROFILE_NAME) != null) {
                return Result.invalidOption(RcvMessages.format("WF_INVALID_MUTUALLY_EXCLUSIVE",
                        RCVOptions.Options.PROFILE_NAME.getName().toLowerCase(), RCVOptions.Options.METHOD.getName().toLowerCase()));
            }
        }

        return new Result(Status.SUCCESS);
    }

    /**
     * Copies the local OCI configuration and private key files to the specified remote node.
     * @param sshConnection connection to the remote node
     */
    public static void copyAuthenticationFilesToRemoteNode(SshHelper sshConnection) {
        GlobalMetadata globalMetadata = GlobalMetadata.load();
        OCIAuthentication auth = globalMetadata.getAuthentication();
        // Only API_KEY has local files to copy; other methods copy nothing.
        if (auth.getMethod().equals(OCIAuthentication.Method.API_KEY)) {
            List<String> filePaths = new ArrayList<>();
            String userHome = System.getProperty("user.home");
            filePaths.add(auth.getConfigFile());
            try {
                // The provider is parsed here only to learn the key file path set in the profile.
                ConfigFileAuthenticationDetailsProvider provider = new ConfigFileAuthenticationDetailsProvider(auth.getConfigFile(), auth.getProfileName());
                String pemFile = provider.getPemFilePath();
                if (pemFile != null) {
                    filePaths.add(pemFile);
                }
            } catch (IOException e) {
                // Key file path unavailable; only the config file is copied
            }

            // A path starting with ~ has every ~ replaced by user.home, so ~/.oci/config becomes
            // <user.home>/.oci/config.
            filePaths =
                    filePaths.stream().map(path -> {
                        if (path.startsWith("~")) {
                            return path.replace("~", userHome);
                        }
                        return path;
                    }).collect(Collectors.toList());
            for (String f : filePaths) {
                // Each file is copied to the same path on the remote node, so the remote config's
                // key file path resolves the same way as it does locally.
                sshConnection.copy(f, f);
            }
        }
    }

    /**
     * Copies the local OCI configuration and private key files to the specified remote nodes.
     * @param sshConnections connections to the remote nodes
     */
    public static void copyAuthenticationFilesToRemoteNodes(List<SshHelper> sshConnections) {
        // Nodes are handled one at a time, and the saved metadata and config file are read again
        // for each node.
        for (SshHelper sshConnection : sshConnections) {
            copyAuthenticationFilesToRemoteNode(sshConnection);
        }
    }
}
