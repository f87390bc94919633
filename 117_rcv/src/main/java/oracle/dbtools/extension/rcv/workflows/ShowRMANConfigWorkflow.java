/*
 * Prints the site configuration name/value pairs that the fleet engine holds for the protected
 * database. initState opens a fleet engine connection for the database. The single step calls
 * getRMANConfig, which opens and closes its own connection by unique name, and then closes the
 * initState connection in a finally block. Output skips the two level-zero/level-one backup
 * parameters, and skips ocpu_per_node when the global system type is ON_PREMISES.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.utils.FleetEngine;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ShowRMANConfigWorkflow extends ProtectedDatabaseWorkflow {

    private Connection fleetEngineConn;
    private ParsedCommand command;

    /**
     * Checked against the lower-cased name, so these parameters are skipped whatever their case in
     * the table.
     */
    private static Set<String> excludedParameters = Set.of("backup_level_one_database", "backup_level_zero_database");

    public ShowRMANConfigWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.SHOW_RMAN, conn, ctx);

        this.command = command;

        List<Step> steps = new ArrayList<>();
        steps.add(new GetBackupConfigValues());
        super.setSteps(steps);
    }

    @Override
    public void initState() {
        Database database = getDatabase();
        // Held until the step's finally block releases it through closeFleetEngineConn.
        this.fleetEngineConn = FleetEngine.getEngineConnection(database);
    }

    /**
     * Close failures are ignored. The field is reset to null, so a second call does nothing.
     */
    private void closeFleetEngineConn() {
        if (fleetEngineConn != null) {
            try {
                fleetEngineConn.close();
            } catch (SQLException e) {
                // nothing further to release
            }
            fleetEngineConn = null;
        }
    }

    public class GetBackupConfigValues implements Step {

        @Override
        public Result run() {

            String systemType = GlobalMetadata.load().getSystemType();
            WorkflowLogger logger = getWorkflowLogger();
            Map<String, String> config;
            // The finally block releases the initState connection even when getRMANConfig throws.
            // On success config is never null, because getRMANConfig returns a map or throws.
            try {
                config = getRMANConfig(getDbUniqueName());
            } finally {
                closeFleetEngineConn();
            }

            // Iteration follows the HashMap, not the ORDER BY of the query.
            for (String name : config.keySet()) {
                // The system-type comparison is exact and case-sensitive, while the parameter name
                // is matched ignoring case.
                if (name.equalsIgnoreCase("ocpu_per_node") && systemType.equals("ON_PREMISES")) {
                    continue;
                }
                if (excludedParameters.contains(name.toLowerCase())){
                    continue;
                }
                String value = config.get(name);
                logger.log(Level.INFO, String.format("Config Name:  %s", name));
                logger.log(Level.INFO, String.format("Config Value: %s\n", value));
            }
            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Reads every row of ra_ce_site_config into a map keyed by configuration name; a repeated name
     * keeps the last value read. A null result set gives an empty map. A SQLException is rethrown
     * as a fleet engine error carrying the original cause.
     */
    public static Map<String, String> getRMANConfig(String dbUniqueName) {
        Map<String, String> config = new HashMap<>();
        final String CONFIGURATION_NAME = "configuration_name";
        final String CONFIGURATION_VALUE = "configuration_value";
        final String GET_CONFIG_SQL = String.format("select %s, %s from ra_ce_site_config order by %s", CONFIGURATION_NAME, CONFIGURATION_VALUE,
                CONFIGURATION_NAME);
        try (Connection fleetEngineConnection = FleetEngine.getEngineConnection(dbUniqueName);
            ResultSet rs = DBUtil.getInstance(fleetEngineConnection).executeOracleQuery(GET_CONFIG_SQL, null)) {
            if (rs != null) {
                while (rs.next()) {
                    String name = rs.getString(CONFIGURATION_NAME);
                    String value = rs.getString(CONFIGURATION_VALUE);
                    config.put(name, value);
                }
            }
        } catch (SQLException e) {
            throw Result.fengDatabaseSqlException(RcvMessages.format("FENG_GET_BACKUP_CONFIG_VALUES_ERROR_MSG"), e);
        }
        return config;
    }

}
