/*
 * Prints the Command Engine's site configuration for this protected database. initState opens a
 * Command Engine connection from the database metadata and throws a RuntimeException if that
 * fails. The single step then queries the site configuration table, ordered by name, on that
 * connection. It logs each name and value pair at INFO level.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.rcv.controllers.FleetEngine;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ShowBackupConfigWorkflow extends ProtectedDatabaseWorkflow {
 
    /**
     * Opened in initState and read by GetBackupConfigValues, so initState must succeed first.
     */
    private Connection fleetEngineConn;
    
    public ShowBackupConfigWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super("show backup_config", command, conn, ctx);

        // Build workflow steps
        List<UnitOfWork> steps = new ArrayList<>();
        steps.add(new GetBackupConfigValues());
        super.setSteps(steps);
    }

    @Override
    public void initState() {
        //init DB properties
        ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
        Logger logger = getLogger();

        // Connect to the Command Engine
        try {
            this.fleetEngineConn = FleetEngine.getEngineConnection(metadata);
        } catch (SQLException e) {
            String error = "Failed to connect to Command Engine";
            logger.log(Level.SEVERE, error, e);
            throw new RuntimeException(error + ": " + e.getMessage());
        }
    }

    public class GetBackupConfigValues implements UnitOfWork {

        @Override
        public Result run() {
            final String CONFIGURATION_NAME = "configuration_name";
            final String CONFIGURATION_VALUE = "configuration_value";
            // Selects the configuration_name and configuration_value columns from
            // ra_ce_site_config, ordered by configuration_name.
            final String GET_CONFIG_SQL = 
            String.format("select %s, %s from ra_ce_site_config order by %s",
                            CONFIGURATION_NAME, CONFIGURATION_VALUE, CONFIGURATION_NAME);
            Logger logger = getLogger();

            try {
                ResultSet rs = DBUtil.getInstance(fleetEngineConn).executeOracleQuery(GET_CONFIG_SQL, null);
                List<Map<String, String>> data = new ArrayList<>();

                // Each row logs two INFO lines, with the value line ending in a newline to
                // separate entries; an empty table logs nothing and still returns SUCCESS.
                while (rs.next()) {
                    String name = rs.getString(CONFIGURATION_NAME);
                    String value = rs.getString(CONFIGURATION_VALUE);
                    logger.log(Level.INFO, String.format("Config Name:  %s", name));
                    logger.log(Level.INFO, String.format("Config Value: %s\n", value));

                }
                rs.close();
            } catch (SQLException e) {
                String error = "Failed to get config from Command Engine: " + e.getMessage();
                logger.log(Level.SEVERE, error, e);
                return new Result(Status.FAILED, error);
            }

            return new Result(Status.SUCCESS);
        }
        
    }

    
}
