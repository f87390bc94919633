/*
 * Brings a database's log_archive_config parameter and its log_archive_dest_n parameters in line
 * with the actions recorded in the RcvConf for that database. The constructor resolves the
 * database unique name from the connection and uses it to load the configuration and the protected
 * database cache. run first checks that the cache has an OCID, that the phase is MIGRATE or
 * MIGRATION_CLEANUP, and that the Recovery Service reports redo log shipping for the database. It
 * then applies the log_archive_config action, and moves on to the destination action only if that
 * update did not fail. Destination changes are collected into one name-to-value map and written in
 * a single updateParameter call.
 */
package oracle.dbtools.extension.rcv.workflows.updateconfiguration;

import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.LogArchiveConfig;
import oracle.dbtools.extension.rcv.models.LogArchiveDestination;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.models.rcvconf.Action;
import oracle.dbtools.extension.rcv.models.rcvconf.LogArchiveDestinationGroupAction;
import oracle.dbtools.extension.rcv.models.rcvconf.Phase;
import oracle.dbtools.extension.rcv.models.rcvconf.RcvConf;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.ConfigurationManager;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

/**
 * This step updates log archive destinations.
 */
public class UpdateLogArchiveDestinationsStep implements Step {
    private Connection conn;
    private String dbUniqueName;
    private ProtectedDatabaseCache cache;
    private RcvConf rcvConf;
    /**
     * Filled lazily by getCurrentLogArchiveConfig and then reused for the life of this step. It is
     * not refreshed after updateLogArchiveConfig writes a new value.
     */
    private LogArchiveConfig currentLogArchiveConfig;
    private WorkflowLogger logger;

    /**
     * dbUniqueName must be assigned first, because both the RcvConf and the cache lookups are
     * keyed by it.
     */
    public UpdateLogArchiveDestinationsStep(Connection conn,
            WorkflowLogger logger) {
        this.conn = conn;
        this.dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
        this.rcvConf = ConfigurationManager.getRcvConf(dbUniqueName);
        this.cache = RCVCommandBase.getProtectedDatabaseCache(dbUniqueName);
        this.logger = logger;
    }

    public LogArchiveConfig getCurrentLogArchiveConfig() {
        if (currentLogArchiveConfig == null) {
            currentLogArchiveConfig = LogArchiveConfig.getCurrentLogArchiveConfig(conn);
        }
        return currentLogArchiveConfig;
    }

    @Override
    public Result run() {
        // Any phase other than MIGRATE or MIGRATION_CLEANUP, or a cache without an OCID, skips the
        // step before any call to the Recovery Service is made.
        if (cache.getOcid() == null
                || !(rcvConf.getPhase().equals(Phase.MIGRATE)
                        || rcvConf.getPhase().equals(Phase.MIGRATION_CLEANUP)))
            return new Result(Status.SKIPPED);

        RecoveryClientManager recoveryClientManager = new RecoveryClientManager(cache.getEndpoint(),
                logger.getLogger());
        // The protected database is fetched live by OCID from the endpoint stored in the cache.
        // Parameters are touched only when it reports that redo logs are shipped.
        ProtectedDatabase protectedDatabase = recoveryClientManager.getProtectedDatabase(cache.getOcid());
        if (!protectedDatabase.getIsRedoLogsShipped())
            return new Result(Status.SKIPPED);

        // Update the log_archive_config parameter
        Optional<LogArchiveConfig> newLogArchiveConfig = getUpdatedLogArchiveConfig();
        // An empty Optional means the config already matches the action, or there is no action, so
        // no write happens. A FAILED status stops the step before any log_archive_dest_n parameter
        // is changed.
        if (newLogArchiveConfig.isPresent()) {
            Result updateLogArchiveConfigResult = updateLogArchiveConfig(newLogArchiveConfig.get());
            if (updateLogArchiveConfigResult.getStatus().equals(Status.FAILED))
                return updateLogArchiveConfigResult;
        }

        // Update the log_archive_dest_n parameters
        return updateLogArchiveDestinations();
    }

    /**
     * The operation type is compared case-insensitively, so "add" and "Add" both take the adding
     * path. Any other value, or a missing action, yields an empty Optional and leaves the
     * parameter alone.
     */
    public Optional<LogArchiveConfig> getUpdatedLogArchiveConfig() {
        Optional<Action<String>> actionOptional = rcvConf.getActions().getLogArchiveConfigAction();
        if (actionOptional.isPresent()) {
            Action<String> action = actionOptional.get();
            String opType = action.getOperationType();
            String[] payload = action.getPayload();
            if (opType.equalsIgnoreCase("ADD")) {
                return createNewLogArchiveConfigByAdding(payload);
            } else if (opType.equalsIgnoreCase("REMOVE")) {
                return createNewLogArchiveConfigByRemoving(payload);
            } else {
                // Unknown operation type: nothing to update.
                return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * Updates the log archive config.
     * @return a Result object
     */
    public Result updateLogArchiveConfig(LogArchiveConfig updatedConfig) {
        // Update LOG_ARCHIVE_CONFIG in database.
        String sql = String.format("alter system set log_archive_config = '%s'", updatedConfig);
        // The formatted statement is only logged. The actual write goes through
        // DatabaseUtils.updateParameter with the same toString value that the format string
        // embeds.
        logger.log(Level.FINE, "The following sql will be executed:");
        logger.log(Level.FINE, "\t" + sql);
        try {
            DatabaseUtils.updateParameter(conn, "log_archive_config", updatedConfig.toString());
        } catch (SQLException e) {
            Workflow.logException(e, logger.getLogger());
            // A failed write is returned as a database error Result rather than thrown, which lets
            // run stop before the destination update.
            return Result.databaseSqlError(RcvMessages.getString("ERR_LOG_ARCHIVE_CONFIG_UPDATE_ERROR_MSG"));
        }
        return new Result(Status.SUCCESS);
    }

    /**
     * Current DG entries come first, followed by the payload, and duplicates are dropped. For
     * example, current [A,B] with payload [B,C] becomes [A,B,C]; the size is 3 rather than 2, so a
     * new config is returned. A payload of [A] gives [A,B], the same size as before, so the result
     * is empty.
     */
    public Optional<LogArchiveConfig> createNewLogArchiveConfigByAdding(String[] targetLogArchiveConfigs) {

        LogArchiveConfig currentLogArchiveConfig = getCurrentLogArchiveConfig();

        // Create a list of currently configured DG targets plus the targets in the payload, and remove
        // duplicate entries.
        List<String> updatedDgConfigs = Stream.concat(
                currentLogArchiveConfig.getDgConfig().stream(),
                Stream.of(targetLogArchiveConfigs))
                .distinct()
                .collect(Collectors.toList());

        if (updatedDgConfigs.size() == currentLogArchiveConfig.getDgConfig().size()) {
            // After removing duplicates, the number of config targets hasn't changed.
            // In other words, all targets in the payload are already configured.
            return Optional.empty();
        } else {
            // The copy constructor carries over the current config's other settings; only the DG
            // list is replaced.
            LogArchiveConfig newLogArchiveConfig = new LogArchiveConfig(currentLogArchiveConfig);
            newLogArchiveConfig.setDgConfig(updatedDgConfigs);
            return Optional.of(newLogArchiveConfig);
        }
    }

    /**
     * Matching uses List.contains, so it is exact and case-sensitive. For example, current [A,B,C]
     * with removal list [B,X] becomes [A,C]; the size changes from 3 to 2, so a new config is
     * returned.
     */
    public Optional<LogArchiveConfig> createNewLogArchiveConfigByRemoving(String[] logArchiveConfigsToRemove) {

        LogArchiveConfig currentLogArchiveConfig = getCurrentLogArchiveConfig();

        // Create a list of currently configured DG targets minus the targets being removed
        List<String> updatedDgConfig = currentLogArchiveConfig.getDgConfig().stream()
                .filter(dgConfig -> !List.of(logArchiveConfigsToRemove).contains(dgConfig))
                .collect(Collectors.toList());

        if (updatedDgConfig.size() == currentLogArchiveConfig.getDgConfig().size()) {
            // After filtering, the number of config targets hasn't changed.
            // In other words, all targets being removed were already not in the list.
            return Optional.empty();
        } else {
            LogArchiveConfig newConfig = new LogArchiveConfig(currentLogArchiveConfig);
            newConfig.setDgConfig(updatedDgConfig);
            return Optional.of(newConfig);
        }
    }

    /**
     * A missing destination action, or an operation type other than ADD or REMOVE, returns SKIPPED
     * without querying the database.
     */
    public Result updateLogArchiveDestinations() {
        Optional<LogArchiveDestinationGroupAction> actionOptional = rcvConf.getActions().getLogArchiveDestinationGroupsAction();
        if (actionOptional.isPresent()) {
            LogArchiveDestinationGroupAction action = actionOptional.get();
            String opType = action.getOperationType();
            LogArchiveDestination[] destinations = action.getPayload();
            if (opType.equalsIgnoreCase("ADD")) {
                return addLogArchiveDestinations(destinations);
            } else if (opType.equalsIgnoreCase("REMOVE")) {
                return removeLogArchiveDestinations(destinations);
            } else {
                return new Result(Status.SKIPPED);
            }
        } else {
            return new Result(Status.SKIPPED);
        }
    }

    /**
     * Validate all the log archive destinations and fixing if needed.
     *
     * <p>If there is a destination with the same dbUniqueName and service already configured it will be replaced.
     * If there is no destination to replace we use an available destination id. If there are not
     * enough available destination id's the process will error out.
     *
     * </p>
     * @return a Result object
     */
    public Result addLogArchiveDestinations(LogArchiveDestination[] targetDestinations) {

        HashMap<Integer, LogArchiveDestination> currentDestinations = null;
        try {
            // Existing destinations are looked up by the service names of the targets and keyed by
            // destination id. A query failure is thrown as an exception from this method, not
            // returned as a Result.
            currentDestinations = getLogArchiveDestinationsByDestinationName(Arrays.stream(targetDestinations).map(LogArchiveDestination::getService).collect(Collectors.toList()));
        } catch (SQLException e) {
            throw Result.errInitLogDestDbException(e);
        }

        // freeDestinations holds parameter names of unused slots, and freeDestinationIndex points
        // at the next one not yet claimed. updatedParameters gathers every change for the single
        // write at the end.
        List<String> freeDestinations = new ArrayList<>();
        int freeDestinationIndex = 0;
        HashMap<String, String> updatedParameters = new HashMap<>();

        try {
            freeDestinations = DatabaseUtils.getFreeLogArchiveDestinations(conn);
        } catch (SQLException e) {
            Workflow.logException(e, logger.getLogger());
            return Result.databaseSqlError(RcvMessages.format("ERR_CONF_LOG_DEST_FREE_ERROR_MSG"));
        }

        // This collects the id of every slot a target ends up in, whether reused or newly claimed,
        // so the enable check below covers all of them.
        List<Integer> destinationIds = new ArrayList<>();
        for (LogArchiveDestination targetDest : targetDestinations) {
            String targetDestDbUniqueName = targetDest.getDbUniqueName();
            String targetDestService = targetDest.getService();

            boolean foundTarget = false;
            for (int id : currentDestinations.keySet()) {
                LogArchiveDestination currentDest = currentDestinations.get(id);

                // Compare the current destination for this id with our target
                String currentDestDbUniqueName = currentDest.getDbUniqueName();
                String currentDestService = currentDest.getService();
                // A slot is reused when both the database unique name and the service match,
                // ignoring case. The break means only the first matching id is taken for each
                // target.
                if (currentDestDbUniqueName.equalsIgnoreCase(targetDestDbUniqueName)
                        && currentDestService.equalsIgnoreCase(targetDestService)) {
                    // Found target in the current set of log archive destinations
                    foundTarget = true;
                    destinationIds.add(Integer.valueOf(id));
                    // When the configured value already equals the target, nothing is queued, but
                    // the id was still recorded above so its state is still checked.
                    if (!targetDest.equals(currentDest)) {
                        // Update the parameter in database
                        String updateSql = "alter system set log_archive_dest_" + id + " = '" + targetDest.toString() + "'";
                        logger.log(Level.FINE, "The following sql will be executed:");
                        logger.log(Level.FINE, "\t" + updateSql + "\n");
                        updatedParameters.put("log_archive_dest_" + id, targetDest.toString());
                    } // Currently configured destination equals target destination
                    break;
                }
            } // for (int id : currentDestinations.keySet()
            if (!foundTarget) {
                // Use the next free log_archive_dest_n for this target
                if (freeDestinationIndex >= freeDestinations.size()) {
                    // There are not enough free log_archive_dest_n.
                    String error = "There are not enough free log archive destinations left to configure real-time redo log shipping to the Recovery Service."
                            + "Please remove existing log archive destinations to free them up. You can view the list of log archive destinations "
                            + "by running 'show parameter log_archive_dest'";
                    throw new RuntimeException(error);
                }
                String freeDestination = freeDestinations.get(freeDestinationIndex);
                String sql = String.format("alter system set %s = '%s'", freeDestination, targetDest.toString());
                logger.log(Level.FINE, "The following sql will be executed:");
                logger.log(Level.FINE, "\t" + sql + "\n");

                freeDestinationIndex += 1;
                // The id is the text after the last underscore, so "log_archive_dest_5" gives 5. A
                // name without an underscore records no id, and its state is then not checked.
                int ui = freeDestination.lastIndexOf("_");
                if (ui >= 0) {
                    destinationIds.add(Integer.parseInt(freeDestination.substring(ui + 1)));
                }
                updatedParameters.put(freeDestination, targetDest.toString());
            }
        }

        // Obtain log archive destination state for destinationIds and enable any that aren't enabled
        HashMap<String, String> destinationStates = new HashMap<>();
        try {
            // States are returned keyed by parameter name for the collected ids. A failure here is
            // reported together with those ids.
            destinationStates = DatabaseUtils.getLogArchiveDestinationState(conn, destinationIds);
        } catch (SQLException e) {
            Workflow.logException(e, logger.getLogger());
            return Result.databaseSqlError(RcvMessages.format("ERR_CONF_LOG_DEST_STATE_ERROR_MSG", destinationIds));
        }

        for (String parameterName : destinationStates.keySet()) {
            // Any state other than ENABLE, compared ignoring case, queues the value "enable" for
            // that parameter name in the same map as the destination values.
            if (!destinationStates.get(parameterName).equalsIgnoreCase("ENABLE")) {
                logger.log(Level.FINE, "The following sql will be executed:");
                String sql = String.format("alter system set parameter %s = '%s'", parameterName, "enable");
                logger.log(Level.FINE, "\t" + sql + "\n");
                updatedParameters.put(parameterName, "enable");
            }
        }
        // All destination values and enable changes go to the database in one call. An empty map
        // means every target was already configured and enabled, so the result is SKIPPED.
        if (!updatedParameters.keySet().isEmpty()) {
            try {
                DatabaseUtils.updateParameter(conn, updatedParameters);
            } catch (SQLException e) {
                Workflow.logException(e, logger.getLogger());
                return Result.databaseSqlError(RcvMessages.format("ERR_CONF_LOG_DEST_UPDATE_ERROR_MSG",destinationIds));
            }
            return new Result(Status.SUCCESS);
        } else {
            return new Result(Status.SKIPPED);
        }
    }


    /**
     * Resets the log_archive_dest_n parameters of the given destinations.
     * @return a Result object
     */
    public Result removeLogArchiveDestinations(LogArchiveDestination[] destinationsToRemove) {

        // Only the database unique names from the payload are used to find slots to reset; the
        // payload services are ignored.
        List<String> dbrsDgConfig = Stream.of(destinationsToRemove)
                .map(LogArchiveDestination::getDbUniqueName)
                .collect(Collectors.toList());

        HashMap<String, String> updatedParameters = new HashMap<>();

        // get all the parameters to be reset
        try (ResultSet rs = DatabaseUtils.getLogArchiveDestinations(conn, dbrsDgConfig);
             Statement stmt = rs != null ? rs.getStatement() : null) {
            // reset to empty
            if (rs != null) {
                while (rs.next()) {
                    // Each matching DEST_NAME is mapped to an empty string, which clears that slot
                    // when written. Duplicate names collapse into one map entry.
                    updatedParameters.put(rs.getString("DEST_NAME"), "");
                }
            }
        } catch (SQLException e) {
            Workflow.logException(e, logger.getLogger());
            return Result.databaseSqlError(RcvMessages.format("DRR_LOG_DEST_GET_ERROR_MSG"));
        }

        // When no slot matched, nothing is written and the step reports SKIPPED.
        if (!updatedParameters.keySet().isEmpty()) {
            try {
                // reset all destinations
                DatabaseUtils.updateParameter(conn, updatedParameters);
            } catch (SQLException e) {
                Workflow.logException(e, logger.getLogger());
                return Result.databaseSqlError(RcvMessages.format("DRR_LOG_DEST_UPDATE_ERROR_MSG"));
            }
            return new Result(Status.SUCCESS);
        } else {
            return new Result(Status.SKIPPED);
        }
    }

    /**
     * Gets the current log archive destinations configured in the database for the given names.
     *
     * @param destinationNames a list of destinations names to include in response
     * @return a map of destination ids as the key and the configured destinations as the value
     * @throws SQLException if an SQLException happens while querying the database for destinations
     */
    private HashMap<Integer, LogArchiveDestination> getLogArchiveDestinationsByDestinationName(List<String> destinationNames) throws SQLException {
        // A null result set produces an empty map, so every target then needs a free slot.
        ResultSet rs = DatabaseUtils.getLogArchiveDestinations(conn, destinationNames);
        List<String> logArchiveDestinationParameters = new ArrayList<>();
        HashMap<Integer, LogArchiveDestination> destinations = new HashMap<>();
        if (rs != null) {
            // The result set and its statement are closed once the ids have been read, before the
            // separate parameter query below runs.
            try (rs; Statement stmt = rs.getStatement()) {
                while (rs.next()) {
                    int destId = rs.getInt("DEST_ID");
                    logArchiveDestinationParameters.add("log_archive_dest_" + destId);
                }
            }
            // Values are fetched by parameter name for the ids found, such as
            // "log_archive_dest_3".
            HashMap<String, String> logArchiveDestinationMap = DatabaseUtils.getParameters(conn, logArchiveDestinationParameters);

            for (String parameterName : logArchiveDestinationMap.keySet()) {
                String destinationValue = logArchiveDestinationMap.get(parameterName);
                // The name is trimmed and then split at its last underscore, so
                // "log_archive_dest_3 " maps to id 3, with the value parsed by
                // LogArchiveDestination.createInstance. Names without an underscore are dropped.
                parameterName = parameterName.trim();
                int i = parameterName.lastIndexOf("_");
                if (i != -1) {
                    int id = Integer.parseInt(parameterName.substring(i+1));
                    destinations.put(id, LogArchiveDestination.createInstance(destinationValue));
                }
            }
        }
        return destinations;
    }
}
