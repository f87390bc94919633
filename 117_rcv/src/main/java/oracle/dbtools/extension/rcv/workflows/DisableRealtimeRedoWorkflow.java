/*
 * Disables real-time redo for the connected protected database by running a fixed list of steps,
 * set up by the constructor, over state filled in by initState. initState reads the
 * recovery-service log archive config from the rcv configuration, prefixes each alias with the
 * database unique name, reads the database's own log_archive_config, and fetches the protected
 * database record once. The local steps check for a PDB connection, strip the recovery-service
 * entries and their destination parameters, clear the matching redo transport user, and remove the
 * tnsnames include. Without the local flag, the same command is also run with LOCAL on each
 * SSH-reachable node, the control plane is told, and a restart notice is printed. The
 * restartDatabase flag is set by any local step that changed a parameter or file, and it is read
 * only by the final step.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.LogArchiveConfig;
import oracle.dbtools.extension.rcv.models.LogArchiveDestination;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.models.ora.OraConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.ConfigurationManager;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.utils.TnsnamesHelper;
import oracle.dbtools.extension.rcv.workflows.configureeprotecteddatabase.UpdateProtectedDatabaseStep;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class DisableRealtimeRedoWorkflow extends ProtectedDatabaseWorkflow
{
    private LogArchiveConfig currentLogArchiveConfig;
    private LogArchiveConfig dbrsLogArchiveConfig;
    private HashMap<Integer, LogArchiveDestination> currentDestinations;
    /**
     * Set by RemoveLogArchiveDestinations, RemoveRedoTransportUser and UpdateTnsNames when they
     * change something; read only by RestartDatabase to decide whether to print the restart
     * notice.
     */
    private boolean restartDatabase = false;
    private ProtectedDatabase protectedDatabase;
    private RecoveryClientManager recoveryClientManager;
    /**
     * When true, the constructor leaves out the remote, control-plane and restart steps; remote
     * nodes are invoked in this mode, so they do not fan out again.
     */
    private boolean localOnly;
    /**
     * Starts empty and is replaced in initState with the cached SSH connections; the remote step
     * skips when the list is empty.
     */
    private List<SshHelper> sshConnections = new ArrayList<>();

    /**
     * The LOCAL flag on the parsed command selects local-only mode.
     */
    public DisableRealtimeRedoWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx)
    {
        this(command.isFlagSet(RCVOptions.Options.LOCAL), conn, ctx);
    }

    /**
     * Order matters: the PDB check runs first, so a PDB connection fails before any parameter is
     * changed; the restart notice comes last, so it sees the flag set by every earlier step.
     */
    public DisableRealtimeRedoWorkflow(boolean localOnly, Connection conn, ScriptRunnerContext ctx)
    {
        super(RCVCommand.SubCommand.REMOVE_REALTIME_REDO, conn, ctx);
        this.localOnly = localOnly;
        List<Step> steps = new ArrayList<>();
        steps.add(new RunChecks());
        steps.add(new RemoveLogArchiveDestinations());
        steps.add(new RemoveRedoTransportUser());
        steps.add(new UpdateTnsNames());
        if (!localOnly) {
            steps.add(new DisableRealtimeRedoOnRemoteNodes());
            steps.add(new NotifyControlPlane());
            steps.add(new RestartDatabase());
        }
        super.setSteps(steps);
    }

    @Override
    public String getLockFileName()
    {
        // The lock path is the fleet agent locks directory joined with the subcommand name plus
        // ".lock", so every run of this subcommand for the same database unique name uses the same
        // file.
        return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(), RCVCommand.SubCommand.REMOVE_REALTIME_REDO + ".lock");
    }

    @Override
    public void initState()
    {
        Connection conn = getConnection();
        Database database = getDatabase();
        WorkflowLogger logger = getWorkflowLogger();
        sshConnections = database.getDatabaseMetadataCache().getSshConnections(logger.getLogger());
        String rcvConf = ConfigurationManager.getRcvConf(getDbUniqueName());
        String dbUniqueName = getDbUniqueName();
        String endpoint = database.getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
        recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());
        // The aliases from the rcv configuration are prefixed with the database unique name so
        // they can be compared directly with the entries read from the database's
        // log_archive_config.
        dbrsLogArchiveConfig = new LogArchiveConfig(ConfigurationManager.getLogArchiveConfig(rcvConf));
        List<String> dgConfig = new ArrayList<>();
        for (String alias : dbrsLogArchiveConfig.getDgConfig()) {
            dgConfig.add(ConfigurationManager.prependAliasWithDbUniqueName(dbUniqueName, alias));
        }
        dbrsLogArchiveConfig.setDgConfig(dgConfig);
        String dgConfigString = DatabaseUtils.getLogArchiveConfig(conn);
        // Falls back to a default-constructed config when the parameter read returns null, so
        // later steps still have an object to work on.
        currentLogArchiveConfig = new LogArchiveConfig();
        if (dgConfigString != null) {
            currentLogArchiveConfig = new LogArchiveConfig(dgConfigString);
        }
        // Fetched once here; RemoveRedoTransportUser compares against its VPC user name, and
        // NotifyControlPlane checks its redo-shipped flag.
        protectedDatabase = recoveryClientManager.getProtectedDatabase(database.getOcid());
    }

    private class RunChecks implements Step {
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            logger.log(Level.INFO, "Running prechecks");
            Connection conn = getConnection();
            // Only a pluggable database inside a multitenant container is rejected; a non-CDB or a
            // connection to the root passes.
            if (DatabaseUtils.isMultitenant(conn) && DatabaseUtils.isPDB(conn)) {
                return Result.pdCheckPdbError();
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class RemoveLogArchiveDestinations implements Step {
        public Result run() {

            // Remove log archive dest entries from memory
            WorkflowLogger logger = getWorkflowLogger();
            logger.log(Level.INFO, "Removing log archive destinations");
            Connection conn = getConnection();
            List<String> dbrsDgConfig = dbrsLogArchiveConfig.getDgConfig();
            // The list is a copy, so removals change the stored config only through setDgConfig
            // below, and only when something matched.
            List<String> currentDgConfig = new ArrayList<>(currentLogArchiveConfig.getDgConfig());
            HashMap<String, String> updatedParameters = new HashMap<>();
            boolean update = false;
            // Walks backwards so remove(i) never shifts entries not yet visited, and the match
            // ignores case. Example: current [DB1, DB1_X] and recovery-service [db1_x] leave
            // [DB1], and log_archive_config is rewritten.
            for(int i = currentDgConfig.size() - 1; i >= 0; i--) {
                String dbUniqueName = currentDgConfig.get(i);
                for (String dbrsDbUniqueName : dbrsDgConfig) {
                    if (dbrsDbUniqueName.equalsIgnoreCase(dbUniqueName)) {
                        currentDgConfig.remove(i);
                        update = true;
                    }
                }
            }
            if (update) {
                currentLogArchiveConfig.setDgConfig(currentDgConfig);
                updatedParameters.put("log_archive_config", currentLogArchiveConfig.toString());
            }
            try {
                // Each destination returned for the recovery-service names is mapped to an empty
                // string, so that destination parameter is cleared in the same update as
                // log_archive_config.
                ResultSet rs = DatabaseUtils.getLogArchiveDestinations(conn, dbrsDgConfig);
                if (rs != null) {
                    try {
                        while (rs.next()) {
                            updatedParameters.put(rs.getString("DEST_NAME"), "");
                        }
                    } finally {
                        DBUtil.closeResultSet(rs);
                    }
                }
            } catch (SQLException e) {
                logException(e);
                return Result.databaseSqlError(RcvMessages.format("DRR_LOG_DEST_GET_ERROR_MSG"));
            }

            // Remove log archive dest entries from db
            if (!updatedParameters.keySet().isEmpty()) {
                try {
                    DatabaseUtils.updateParameter(conn, updatedParameters);
                } catch (SQLException e) {
                    logException(e);
                    return Result.databaseSqlError(RcvMessages.format("DRR_LOG_DEST_UPDATE_ERROR_MSG"));
                }
                restartDatabase = true;
                return new Result(Status.SUCCESS);
            } else {
                return new Result(Status.SKIPPED);
            }
        }
    }

    private class RemoveRedoTransportUser implements Step {
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            logger.log(Level.INFO, "Removing redo transport user");
            Connection conn = getConnection();
            String currentRedoTransportUser = DatabaseUtils.getRedoTransportUser(conn);
            // The parameter is cleared only when it equals the protected database's VPC user name;
            // a different user or an unset parameter is left alone and the step is skipped.
            if (currentRedoTransportUser == null || !currentRedoTransportUser.equals(protectedDatabase.getVpcUserName())) {
                return new Result(Status.SKIPPED);
            } else {
                HashMap<String, String> parameterMap = new HashMap<>();
                parameterMap.put("redo_transport_user", "");
                restartDatabase = true;
                try {
                    DatabaseUtils.updateParameter(conn, parameterMap);
                } catch (SQLException e) {
                    logException(e);
                    return Result.databaseSqlError(RcvMessages.format("DRR_REDO_USER_UPDATE_ERROR_MSG"));
                }
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class UpdateTnsNames implements Step {
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            logger.log(Level.INFO, "Updating tnsnames");
            Database database = getDatabase();
            FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
            String defaultTnsnamesPath = TnsnamesHelper.getDefaultTnsnamesFile(getDbUniqueName());
            OraConfig tnsnames = OraConfig.load(defaultTnsnamesPath);
            // removeIfile reports whether an include of the fleet agent tnsnames path was present
            // and removed; the default tnsnames file is rewritten only in that case.
            if (tnsnames.removeIfile(fleetAgentContext.getTnsnamesPath())) {
                restartDatabase = true;
                try {
                    tnsnames.write(defaultTnsnamesPath);
                } catch (IOException e) {
                    logException(e);
                    return Result.fileWriteError(RcvMessages.format("DRR_TNSNAMES_UPDATE_ERROR_MSG", fleetAgentContext.getTnsnamesPath()));
                }
                return new Result(Status.SUCCESS);
            } else {
                return new Result(Status.SKIPPED);
            }
        }
    }

    private class DisableRealtimeRedoOnRemoteNodes implements Step {
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            logger.log(Level.INFO, "Disabling real-time redo on remote nodes");
            Connection conn = getConnection();
            ScriptRunnerContext ctx = getContext();
            Database database = getDatabase();
            FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
            if (sshConnections.isEmpty()) {
                return new Result(Status.SKIPPED);
            }
            String connectionName = fleetAgentContext.getConnectionName();
            // The current connection is saved under the fleet agent connection name and copied to
            // the remote nodes, so the remote runs can connect by that name.
            NamedConnectionsManager.saveConnection(conn, ctx, connectionName);
            if (!localOnly) {
                NamedConnectionsManager.propagateNamedConnectionToRemoteNodes(connectionName, sshConnections);
                // The remote command carries the LOCAL flag, so each node runs only the local
                // steps against its own instance, found by host name.
                RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.REMOVE_REALTIME_REDO).addFlag(RCVOptions.Options.LOCAL);
                for (SshHelper sshConnection : sshConnections) {
                    String remoteHost = sshConnection.getHost();
                    SystemCommand.ExecutionResult remoteResult = sshConnection.executeRcvCommand(
                            connectionName,
                            rcvCommand,
                            fleetAgentContext.getScriptsDirectory() + File.separator + "disable_realtime_redo.sql",
                            DatabaseUtils.getInstanceNameForHost(conn, remoteHost)
                    );
                    String output = remoteResult.getOutput();
                    if (output != null) {
                        logger.log(Level.FINE, output);
                    }
                    // The loop stops at the first node that returns a non-zero code; later nodes
                    // are not attempted, and nodes already processed keep their changes.
                    if (remoteResult.getReturnCode() != 0) {
                        return Result.wfRemoteCommandError(RcvMessages.format("DRR_FAILED_REMOVE_REMOTE_ERROR_MSG", remoteHost));
                    }
                }
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class NotifyControlPlane implements Step {
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            logger.log(Level.INFO, "Notifying control plane");
            // The control plane is updated only when the record says redo logs are shipped; the
            // work is delegated to UpdateProtectedDatabaseStep with realtimeRedo(false), and its
            // result is returned as this step's result.
            if (protectedDatabase.getIsRedoLogsShipped()) {
                ProtectedDatabaseCache cache = getDatabase().getFleetAgentContext().getProtectedDatabaseCache();
                UpdateProtectedDatabaseStep updateProtectedDatabaseStep = new UpdateProtectedDatabaseStep(
                        cache.getEndpoint(),
                        getProtectedDatabaseOcid(),
                        logger
                ).realtimeRedo(false);
                return updateProtectedDatabaseStep.run();
            } else {
                return new Result(Status.SKIPPED);
            }
        }
    }

    private class RestartDatabase implements Step {
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            logger.log(Level.INFO, "Checking database");
            // No restart is performed here; the step only prints a notice when an earlier step
            // changed something, and it always reports SUCCESS.
            if (restartDatabase) {
                logger.log(Level.INFO, "!! Action Required: Please restart the database to finish disabling real-time redo !!");
            }
            return new Result(Status.SUCCESS);
        }
    }
}
