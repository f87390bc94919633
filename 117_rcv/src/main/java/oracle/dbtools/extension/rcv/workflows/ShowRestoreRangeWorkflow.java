/*
 * Prints the restore range windows of the protected database as recorded by the fleet engine.
 * Unlike step-based workflows, it overrides run(boolean) and does all the work there. It opens one
 * fleet engine connection for the database's unique name, asks ra_user_database for the name the
 * engine knows, and uses that name to query ra_restore_range. It then prints a padded table of low
 * time, high time and restore point name. SQL errors become a FAILED result rather than an
 * exception.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.utils.FleetEngine;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ShowRestoreRangeWorkflow extends ProtectedDatabaseWorkflow {

    public ShowRestoreRangeWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.SHOW_RESTORE_RANGE, conn, ctx);
    }

    @Override
    public Result run(boolean verbose) {
        WorkflowLogger logger = getWorkflowLogger();

        if (verbose) {
            logger.log(Level.INFO, "Log file: " + logger.getLogFile());
        }

        Database database = getDatabase();
        String dbUniqueName = database.getDbUniqueName();

        final String WHO_AM_I = "select tenant_name, db_unique_name FROM ra_user_database";
        final String GET_RESTORE_RANGE = "" + "select low_time, high_time, keepbkp_rspname from ra_restore_range "
                + "where upper(db_unique_name) = ? order by low_time";
        // Try-with-resources closes the engine connection after both queries, including on error.
        try (Connection fleetEngineConnection = FleetEngine.getEngineConnection(dbUniqueName)) {

            // get the db unique name as known to the fleet engine
            try (ResultSet rs = DBUtil.getInstance(fleetEngineConnection).executeOracleQuery(WHO_AM_I, null)) {

                if (rs != null) {
                    while (rs.next()) {
                        // If several rows come back, the last one wins; if none do, the database's
                        // own unique name is kept.
                        dbUniqueName = rs.getString("db_unique_name");
                    }
                }
            }

            // get restore range
            try (ResultSet rs = DBUtil.getInstance(fleetEngineConnection).executeQuery(GET_RESTORE_RANGE,
                    List.of(dbUniqueName.toUpperCase()))) {
                if (rs != null) {
                    int rows = 0;
                    boolean printHeader = true;
                    // Each column is padded to 30 characters, with at least one space. For
                    // example, "Low Time" (8 characters) gets 22 spaces, and a 35-character time
                    // gets 1 space.
                    int columnWidth = 30;
                    while (rs.next()) {
                        rows++;
                        String lowTime = rs.getString("low_time");
                        String highTime = rs.getString("high_time");
                        String rspname = rs.getString("keepbkp_rspname");

                        // The header is printed once, just before the first row, so an empty range
                        // prints no header.
                        if (printHeader) {
                            logger.info("DB Unique Name: " + dbUniqueName);

                            String lowTimeCol = "Low Time";
                            String highTimeCol = "High Time";
                            String restorePointNameCol = "Restore Point Name";

                            String padding1 = " ".repeat(Math.max(columnWidth - lowTimeCol.length(), 1));
                            String padding2 = " ".repeat(Math.max(columnWidth - highTimeCol.length(), 1));

                            logger.info(lowTimeCol + padding1 + highTimeCol + padding2 + restorePointNameCol);
                            logger.info("-".repeat(lowTimeCol.length()) + padding1 + "-".repeat(highTimeCol.length())
                                    + padding2 + "-".repeat(restorePointNameCol.length()));
                            printHeader = false;
                        }
                        // A null restore point name prints as an empty column.
                        rspname = rspname == null ? "" : rspname;
                        String padding1 = " ".repeat(Math.max(columnWidth - lowTime.length(), 1));
                        String padding2 = " ".repeat(Math.max(columnWidth - highTime.length(), 1));
                        logger.info(lowTime + padding1 + highTime + padding2 + rspname);
                    }

                    // A result set with no rows gets this hint; a null result set gets the shorter
                    // message below.
                    if (rows == 0) {
                        logger.info("No restore range found for " + dbUniqueName
                                + ". Please verify if backups are running.");
                    }
                } else {
                    logger.log(Level.INFO, "No restore range found.");
                }

            }
        } catch (SQLException e) {
            // Details go to the log at FINE, while the returned Result carries the message to the
            // caller.
            logger.log(Level.FINE, e.getMessage());
            return new Result(Status.FAILED, "Failed to get restore range: " + e.getMessage());
        }
        return new Result(Status.SUCCESS);
    }

}
