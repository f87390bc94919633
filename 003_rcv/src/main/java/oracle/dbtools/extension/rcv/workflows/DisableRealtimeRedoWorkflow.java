/*
 * Disables real-time redo shipping for a protected database by running a fixed sequence of steps
 * against the current database connection, the local network configuration files and the recovery
 * service. The steps check the connection, strip the recovery service's entries from
 * log_archive_config and the matching archive destinations, and clear redo_transport_user. They
 * then drop the included files from tnsnames.ora and sqlnet.ora, ask the control plane to turn
 * real-time redo off, and finally report whether a restart is needed. initState loads the expected
 * recovery-service config from the RCV configuration, the live config from the database, and the
 * protected database record; the steps read these fields. Any step that changes a parameter or
 * network file sets restartDatabase, which only the last step reads.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.extension.rcv.common.TnsnamesHelper;
import oracle.dbtools.extension.rcv.controllers.ConfigurationManager;
import oracle.dbtools.extension.rcv.models.LogArchiveConfig;
import oracle.dbtools.extension.rcv.models.LogArchiveDestination;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.Sqlnet;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class DisableRealtimeRedoWorkflow extends ProtectedDatabaseWorkflow {

    /**
     * Parsed from the database's log_archive_config, or left empty when the database returns no
     * value; RemoveLogArchiveDestinations rewrites its dg_config list and serializes it back.
     */
    private LogArchiveConfig currentLogArchiveConfig;

    /**
     * Built from the RCV configuration; its dg_config names are the db_unique_names treated as
     * recovery-service entries to remove from the live config and destinations.
     */
    private LogArchiveConfig dbrsLogArchiveConfig;

    private HashMap<Integer, LogArchiveDestination> currentDestinations;

    private List<LogArchiveDestination> dbrsDestinations;

    /**
     * Set by any step that successfully changes database parameters, tnsnames.ora or sqlnet.ora;
     * read only by RestartDatabase to decide whether to print the restart notice.
     */
    private boolean restartDatabase = false;

    /**
     * Fetched once in initState by the metadata OCID; supplies the VPC user name compared against
     * redo_transport_user and the flag saying whether redo logs are shipped.
     */
    private ProtectedDatabase protectedDatabase;

    private ZRCVClientManager zrcvClientManager;

    /**
     * Steps are listed so that RestartDatabase comes last, after every step that can set
     * restartDatabase.
     */
    public DisableRealtimeRedoWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super("disable realtime_redo", command, conn, ctx);

        List<UnitOfWork> steps = new ArrayList<>();
        steps.add(new RunChecks());
        steps.add(new RemoveLogArchiveDestinations());
        steps.add(new RemoveRedoTransportUser());
        steps.add(new UpdateTnsNames());
        steps.add(new UpdateSqlnet());
        steps.add(new NotifyControlPlane());
        steps.add(new RestartDatabase());
        super.setSteps(steps);
    }

    @Override
    public void initState() {
        Connection conn = super.getConnection();
        ProtectedDatabaseMetadata metadata = super.getProtectedDatabaseMetadata();
        Logger logger = super.getLogger();
        String rcvConf = ConfigurationManager.getRcvConf(metadata);
        this.zrcvClientManager = RCVCommand.createZrcvClientManager(logger);
        // An IOException while reading the RCV configuration is rethrown as a Result, so
        // initialization stops before any step runs.
        try {
            this.dbrsLogArchiveConfig = new LogArchiveConfig(
                ConfigurationManager.getLogArchiveConfig(rcvConf)
            );
        } catch (IOException e) {
            throw Result.drrInitLogConfigException("Failed to get log archive config from RCV conf: " + e.getMessage());
        }
        // A null value means log_archive_config is not set; an empty LogArchiveConfig is kept
        // instead so later getDgConfig calls have an object to work on.
        String dgConfigString = DatabaseUtils.getLogArchiveConfig(conn);
        this.currentLogArchiveConfig = new LogArchiveConfig();
        if (dgConfigString != null) {
            this.currentLogArchiveConfig = new LogArchiveConfig(dgConfigString);
        }
        this.protectedDatabase = this.zrcvClientManager.getProtectedDatabase(metadata.getOcid());
    }

    private class RunChecks implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = DisableRealtimeRedoWorkflow.this.getLogger();
            logger.log(Level.INFO, "Run prechecks");
            DisableRealtimeRedoWorkflow.this.getProtectedDatabaseMetadata();
            Connection conn = DisableRealtimeRedoWorkflow.this.getConnection();

            // Parameter changes made by later steps need a CDB connection, so a PDB connection
            // fails the step with an error result.
            if (DatabaseUtils.isPDB(conn)) {
                String error = "You are connected to a PDB. This command requires a CDB "
                    + "connection to run. Please reconnect to the CDB and rerun this command.";
                return Result.drrCheckPdbError(error);
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class RemoveLogArchiveDestinations implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = DisableRealtimeRedoWorkflow.this.getLogger();
            logger.log(Level.INFO, "Remove log archive destinations");
            Connection conn = DisableRealtimeRedoWorkflow.this.getConnection();
            List<String> dbrsDgConfig = dbrsLogArchiveConfig.getDgConfig();
            // Works on a copy so the stored config is only changed, through setDgConfig, once the
            // filtering has finished.
            List<String> currentDgConfig = new ArrayList<>(
                DisableRealtimeRedoWorkflow.this.currentLogArchiveConfig.getDgConfig()
            );
            HashMap<String, String> updatedParameters = new HashMap<>();
            boolean update = false;
            // Remove the DBRS entries from the current redo transport config
            for (int i = currentDgConfig.size() - 1; i >= 0; i--) {
                String dbUniqueName = currentDgConfig.get(i);
                for (String dbrsDbUniqueName : dbrsDgConfig) {
                    if (dbrsDbUniqueName.equalsIgnoreCase(dbUniqueName)) {
                        // Remove it, and remember we have modified the config
                        currentDgConfig.remove(i);
                        update = true;
                    }
                }
            }
            if (update) {
                // We modified the redo transport config, so set it in the database parameters
                DisableRealtimeRedoWorkflow.this.currentLogArchiveConfig.setDgConfig(currentDgConfig);
                updatedParameters.put(
                    "log_archive_config",
                    DisableRealtimeRedoWorkflow.this.currentLogArchiveConfig.toString()
                );
            }
            // Remove log archive destinations
            try {
                // Queries the archive destinations whose target is one of the recovery-service
                // names; each returned DEST_NAME is mapped to an empty string so the same update
                // clears it.
                ResultSet rs = DatabaseUtils.getLogArchiveDestinations(conn, dbrsDgConfig);
                if (rs != null) {
                    // Closing both the statement and the result set here releases the query
                    // resources even when reading a row throws.
                    try (Statement stmt = rs.getStatement(); ResultSet destRs = rs) {
                        while (destRs.next()) {
                            // db_unique_name is in the log archive config
                            updatedParameters.put(destRs.getString("DEST_NAME"), "");
                        }
                    }
                }
            } catch (SQLException e) {
                logger.log(Level.FINE, e.getMessage(), e);
                return Result.drrLogDestGetError("Failed to get log archive destinations: " + e.getMessage());
            }
            // If we've modified any parameters, write them to the database
            if (updatedParameters.keySet().size() > 0) {
                try {
                    DatabaseUtils.updateParameter(conn, updatedParameters);
                } catch (SQLException e) {
                    logger.log(Level.FINE, e.getMessage(), e);
                    return Result.drrLogDestUpdateError("Failed to update log archive destinations: " + e.getMessage());
                }
                DisableRealtimeRedoWorkflow.this.restartDatabase = true;
                return new Result(Status.SUCCESS);
            }
            return new Result(Status.SKIPPED);
        }
    }

    /**
     * Clears redo_transport_user only when it exactly matches the protected database's VPC user
     * name (case-sensitive), so a user set for some other purpose is left alone.
     */
    private class RemoveRedoTransportUser implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = DisableRealtimeRedoWorkflow.this.getLogger();
            logger.log(Level.INFO, "Remove redo transport user");
            Connection conn = DisableRealtimeRedoWorkflow.this.getConnection();
            DisableRealtimeRedoWorkflow.this.getProtectedDatabaseMetadata();
            String currentRedoTransportUser = DatabaseUtils.getRedoTransportUser(conn);
            // A null value means no transport user is set, which is treated the same as a
            // non-matching user: the step is skipped.
            if (
                currentRedoTransportUser == null
                    || !currentRedoTransportUser.equals(
                    DisableRealtimeRedoWorkflow.this.protectedDatabase.getVpcUserName()
                )
            ) {
                return new Result(Status.SKIPPED);
            }
            HashMap<String, String> parameterMap = new HashMap<>();
            parameterMap.put("redo_transport_user", "");
            DisableRealtimeRedoWorkflow.this.restartDatabase = true;
            try {
                DatabaseUtils.updateParameter(conn, parameterMap);
            } catch (SQLException e) {
                logger.log(Level.FINE, e.getMessage(), e);
                return Result.drrRedoUserUpdateError("Failed to update redo_transport_user: " + e.getMessage());
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class UpdateTnsNames implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = DisableRealtimeRedoWorkflow.this.getLogger();
            logger.log(Level.INFO, "Update tnsnames");
            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            try {
                // A false return is treated as nothing to remove, so the step is skipped without
                // requesting a restart.
                if (!TnsnamesHelper.removeIfile(metadata.getTnsnamesFile())) {
                    return new Result(Status.SKIPPED);
                }
                DisableRealtimeRedoWorkflow.this.restartDatabase = true;
            } catch (FileNotFoundException e) {
                logger.log(Level.FINE, e.getMessage(), e);
                return Result.drrTnsnamesUpdateError("Failed to check and update tnsnames.ora: " + e.getMessage());
            } catch (IOException e) {
                logger.log(Level.FINE, e.getMessage(), e);
                return Result.drrTnsnamesUpdateError("Failed to check and update tnsnames.ora: " + e.getMessage());
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class UpdateSqlnet implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = DisableRealtimeRedoWorkflow.this.getLogger();
            logger.log(Level.INFO, "Update sqlnet");
            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            // Loads sqlnet.ora from its resolved path; the file is rewritten only when removeIfile
            // reports that an entry was taken out.
            Sqlnet sqlnet = new Sqlnet(Sqlnet.getSqlnetOraPath().toString());
            if (sqlnet.removeIfile(metadata.getSqlnetFile())) {
                DisableRealtimeRedoWorkflow.this.restartDatabase = true;
                try {
                    sqlnet.writeFile();
                } catch (FileNotFoundException e) {
                    logger.log(Level.FINE, e.getMessage(), e);
                    return Result.drrSqlnetUpdateError("Failed to check and update sqlnet.ora: " + e.getMessage());
                } catch (IOException e) {
                    logger.log(Level.FINE, e.getMessage(), e);
                    return Result.drrSqlnetUpdateError("Failed to check and update sqlnet.ora: " + e.getMessage());
                }
                return new Result(Status.SUCCESS);
            }
            return new Result(Status.SKIPPED);
        }
    }

    private class NotifyControlPlane implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = DisableRealtimeRedoWorkflow.this.getLogger();
            logger.log(Level.INFO, "Notify control plane");
            // The control plane is only told when it reports redo logs as shipped; otherwise the
            // step is SKIPPED.
            if (DisableRealtimeRedoWorkflow.this.protectedDatabase.getIsRedoLogsShipped()) {
                Connection conn = DisableRealtimeRedoWorkflow.this.getConnection();
                ScriptRunnerContext ctx = DisableRealtimeRedoWorkflow.this.getContext();
                // Builds an UPDATE PROTECTED_DATABASE command with the realtime_redo option set to
                // "false" and runs it as a nested UpdateProtectedDatabaseWorkflow on the same
                // connection and context, returning that workflow's result as this step's result.
                Optional<ParsedCommand> updateProtectedDatabaseCommand = Workflow.generateParsedCommand(
                    RCVVerbs.UPDATE,
                    RCVObjects.PROTECTED_DATABASE,
                    Map.of(
                        RCVOptions.Options.REALTIME_REDO.toString(),
                        "false"
                    ),
                    null,
                    ctx
                );
                UpdateProtectedDatabaseWorkflow updateProtectedDatabaseWorkflow =
                    new UpdateProtectedDatabaseWorkflow(updateProtectedDatabaseCommand.get(), conn, ctx);
                return updateProtectedDatabaseWorkflow.run();
            }
            return new Result(Status.SKIPPED);
        }
    }

    /**
     * Does not restart anything: it prints an action-required notice when an earlier step changed
     * a parameter or file, and returns SUCCESS either way.
     */
    private class RestartDatabase implements UnitOfWork {

        @Override
        public Result run() {
            Logger logger = DisableRealtimeRedoWorkflow.this.getLogger();
            logger.log(Level.INFO, "Check database");
            if (DisableRealtimeRedoWorkflow.this.restartDatabase) {
                logger.log(Level.INFO, "!! Action Required: "
                    +  "Please restart the database to finish disabling real-time redo !!");
            }
            return new Result(Status.SUCCESS);
        }
    }
}
