/*
 * Sets one or more RMAN configuration parameters for a protected database through the fleet
 * engine, run as a sequence of workflow steps. A constructor fills the name-to-value map, either
 * from the CLI's config name and value options or from a Builder. initState then checks CLI input,
 * resolves the node id and the fleet engine connection, and queues an optional configuration
 * refresh step followed by the ConfigureBackup step. ConfigureBackup sends each non-null parameter
 * through updateParameter, which opens an agent session with an init request and then issues the
 * configure request. initState must run before the steps, because it sets the shared instanceId
 * and fleetEngineConnection they use.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.commandengine.ConfigureRequest;
import oracle.dbtools.extension.rcv.models.commandengine.FleetEngineResponse;
import oracle.dbtools.extension.rcv.models.commandengine.InitRequest;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.FleetEngine;
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateZRCVConfigurationWorkflow;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigureRMANWorkflow extends ProtectedDatabaseWorkflow {

    /**
     * Pattern used both to check a CLI start time and to fill the error text. HH needs two digits,
     * so "07:30:00" passes and "7:30:00" fails.
     */
    private final String TIME_FORMAT = "HH:mm:ss";
    /**
     * Maps config name to value. The CLI constructors put exactly one entry, while a Builder may
     * supply any number, and null values are skipped when applied.
     */
    private Map<String, String> parameters = new HashMap<>();
    /**
     * Node id of the current connection, set in initState and passed with every init request.
     */
    private int instanceId;
    /**
     * Fleet engine connection resolved in initState and shared by the init and configure requests
     * of every parameter.
     */
    private Connection fleetEngineConnection;
    private ParsedCommand command;
    /**
     * Only when true does initState reject non-configurable names and rewrite the start time;
     * workflows made by a Builder skip both checks.
     */
    private boolean invokedFromCli = true;
    // Determines if the latest config update workflow runs before configuring
    private boolean fetchLatestConfig = true;

    /**
     * Names refused for CLI input, matched after lower-casing, so "RMAN_VERSION" is refused too.
     */
    private static Set<String> nonConfigurableParameters = Set.of("credential_alias", "db_version",
                    "backup_level_one_database", "backup_level_zero_database", "node_count", "ocpu_per_node", "rman_version",
                    "wallet_location");

    /**
     * Used only in the rejection message to show valid names; a name outside both sets is not
     * refused here.
     */
    private static Set<String> configurableParameters = Set.of("archive_log_backup_interval", "client_max_channels",
                    "compression_algorithm", "encryption_algorithm", "preferred_backup_db_unique_name", "preferred_backup_start_time");

    /**
     * CLI entry point that always refreshes the latest configuration before configuring.
     */
    public ConfigureRMANWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.CONFIGURE_RMAN, conn, ctx);
        this.command = command;
        this.invokedFromCli = true;
        this.fetchLatestConfig = true;
        parameters.put((String) command.getOptionValue(RCVOptions.Options.CONFIG_NAME), (String) command.getOptionValue(RCVOptions.Options.CONFIG_VALUE));
    }
    
    /**
     * CLI-style construction without a script context, where the caller decides whether the
     * configuration refresh step runs.
     */
    public ConfigureRMANWorkflow(ParsedCommand command, Connection conn, boolean fetchLatestConfig) {
        super(RCVCommand.SubCommand.CONFIGURE_RMAN, conn, null);
        this.command = command;
        this.invokedFromCli = true;
        this.fetchLatestConfig = fetchLatestConfig;
        parameters.put((String) command.getOptionValue(RCVOptions.Options.CONFIG_NAME), (String) command.getOptionValue(RCVOptions.Options.CONFIG_VALUE));
    }

    /**
     * Private constructor to support creating a workflow from a Builder.
     * Sets some defaults
     * 
     * @param builder Workflow builder
     * @param conn Database connection
     */
    private ConfigureRMANWorkflow(Builder builder, Connection conn) {
        super(RCVCommand.SubCommand.CONFIGURE_RMAN, conn, null);
        // A null map from the builder keeps the empty default map, so ConfigureBackup then has
        // nothing to update and returns success.
        if (builder.parameters != null) this.parameters = builder.parameters;
        this.fetchLatestConfig = builder.fetchLatestConfig;
        this.invokedFromCli = false;
    }

    @Override
    public void initState() {

        if (invokedFromCli) {
            // Checks run before any connection work, so an invalid name or time fails the command
            // with an invalid-option exception and nothing is sent.
            for (String name : parameters.keySet()) {
                if (nonConfigurableParameters.contains(name.toLowerCase())) {
                    throw Result.invalidOptionException(RcvMessages.format("WF_NON_CONFIGURABLE_PARAMETER", name, String.join(", ", configurableParameters)));
                }
                if (name.equalsIgnoreCase("preferred_backup_start_time")) {
                    String time = parameters.get(name);

                    if (isValidTimeFormat(time)) {
                        // Replacing the value of an existing key while iterating keySet is allowed
                        // because the map's structure does not change.
                        parameters.put(name, convertTimeToZonedTime(time));
                    } else {
                        throw Result.invalidOptionException(RcvMessages.format("WF_INVALID_PARAMETER_VALUE_1", name, TIME_FORMAT));
                    }
                }
            }
        }

        Database database = getDatabase();

        // The node id and engine connection are fetched once here and reused for every parameter
        // update.
        instanceId = DatabaseUtils.getNodeId(getConnection());
        fleetEngineConnection = FleetEngine.getEngineConnection(database);

        List<Step> steps = new ArrayList<>();

        // Run the latest config update workflow first
        if (fetchLatestConfig) {
            WorkflowLogger logger = getWorkflowLogger();
            UpdateZRCVConfigurationWorkflow wf = new UpdateZRCVConfigurationWorkflow(this.getConnection(), this.getContext());
            // The refresh workflow shares this workflow's logger, and the result of its run(false)
            // becomes the first step's result.
            wf.setLogger(logger);
            // Don't print the results table because we will be doing that in the configure workflow
            steps.add(() -> { return wf.run(false); });
        }

        // Update the config
        steps.add(new ConfigureBackup());

        super.setSteps(steps);
    }

    /**
     * Applies the parameters one by one in the map's iteration order and stops at the first failed
     * update; updates made before that stay applied.
     */
    private class ConfigureBackup implements Step {

        @Override
        public Result run() {
            for (String name : parameters.keySet()) {
                if (parameters.get(name) != null) {
                    Result result = updateParameter(name, parameters.get(name));

                    // Any status other than FAILED lets the loop go on to the next parameter.
                    if (result.getStatus().equals(Status.FAILED)) {
                        return result;
                    }
                }
            }

            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Each call makes a full init-then-configure round trip, so n parameters cost n init requests.
     */
    private Result updateParameter(final String configName, final String configValue) {
        WorkflowLogger logger = getWorkflowLogger();
        String dbUniqueName = getDbUniqueName();

        final FleetEngineResponse<Integer> response;

        try {
            // The init request carries the upper-cased unique name and this node's id.
            InitRequest initRequest = new InitRequest.Builder(fleetEngineConnection, dbUniqueName.toUpperCase(), instanceId, logger.getLogger()).build();

            // The init goes through FleetEngine.retry with a count of 2. A non-success status or a
            // missing agent id ends the update with a server response error.
            response = FleetEngine.retry(2, initRequest);

            FleetEngineResponse.Status status = response.getStatus();

            if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {
                return Result.fengServerResponseError(response.getMessage());
            } else if (response.getData() == null) {
                return Result.fengServerResponseError(RcvMessages.format("FENG_SERVER_INITIATE_ERROR_MSG"));
            }
        } catch (SQLException e) {
            logException(e);
            return Result.fengDatabaseSqlError(RcvMessages.format("FENG_INIT_CONNECTION_ERROR_MSG"));
        }

        // The agent id returned by init identifies the session used by the configure request.
        final int agentId = response.getData();

        try {
            ConfigureRequest configureRequest = new ConfigureRequest.Builder(fleetEngineConnection, dbUniqueName, agentId, configName, configValue, logger.getLogger())
                            .build();

            FleetEngineResponse<Void> configureResponse = configureRequest.execute();

            FleetEngineResponse.Status status = configureResponse.getStatus();

            if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {
                final String responseMessage = configureResponse.getMessage();
                // A null engine message becomes an empty string, so the formatted error text is
                // still complete.
                return Result.fengServerResponseError(RcvMessages.format("FENG_SERVER_CONFIGURE_ERROR_MSG", configName, status.toString(), responseMessage == null ? "" : responseMessage));
            } else {
                logger.log(Level.FINE, "Successfully updated config");
            }
        } catch (SQLException e) {
            logException(e);
            return Result.fengDatabaseSqlError(RcvMessages.format("FENG_CONFIGURE_ERROR_MSG"));
        }

        return new Result(Status.SUCCESS);
    }

    /**
     * Programmatic creation path; workflows built here are not treated as CLI invocations, so
     * names are not checked and times are not converted.
     */
    public static class Builder {
        private Map<String, String> parameters;
        /**
         * Defaults to false, so a built workflow skips the configuration refresh unless
         * fetchLatestConfig(true) is called.
         */
        private boolean fetchLatestConfig;

        public Builder(String name, String value) {
            this.parameters = new HashMap<>();

            this.parameters.put(name, value);
        }

        // Used for programmatic creation
        public Builder(Map<String, String> parameters) {
            // The given map is kept by reference and handed to the workflow as is, so later
            // changes to it are seen when the steps run.
            this.parameters = parameters;
        }

        public Builder fetchLatestConfig(boolean fetchLatestConfig) {
            this.fetchLatestConfig = fetchLatestConfig;
            return this;
        }

        public ConfigureRMANWorkflow build(Connection conn) {
            return new ConfigureRMANWorkflow(this, conn);
        }
    }

    /**
     * Null or blank input is invalid; otherwise the value must parse as a LocalTime under
     * TIME_FORMAT.
     */
    private boolean isValidTimeFormat(String timestamp) {
        if (timestamp == null || timestamp.trim().isEmpty()) {
            return false;
        }

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(TIME_FORMAT);

        try {
            LocalTime.parse(timestamp, formatter);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /**
     * Keeps the clock time unchanged and appends the JVM default zone id. For example, "07:30:00"
     * under zone UTC yields "07:30:00 UTC". Invalid input returns null.
     */
    private String convertTimeToZonedTime(String timestamp) {
        if (!isValidTimeFormat(timestamp)) {
            return null;
        }

        // Parse input (HH:mm:ss) into LocalTime
        DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern(TIME_FORMAT);
        LocalTime localTime = LocalTime.parse(timestamp, inputFormatter);
        // Create a LocalDateTime with an arbitrary date
        LocalDate arbitraryDate = LocalDate.of(2025, 1, 1); // Arbitrary date (adjust if needed)
        // A date is needed only to attach a zone and does not appear in the output.
        LocalDateTime localDateTime = localTime.atDate(arbitraryDate);
        // Convert to ZonedDateTime using the system's default time zone
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime zonedDateTime = localDateTime.atZone(zone);
        // Format for output (HH:mm:ss followed by the zone id)
        DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("HH:mm:ss VV");

        return zonedDateTime.format(outputFormatter);
    }

}
