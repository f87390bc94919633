/*
 * Prunes and archives per-database log files. It goes through every subdirectory of the databases
 * directory and treats each subdirectory name as a database unique name. For that database it
 * keeps only the ten newest logs for each RCV subcommand and each check. It then compresses task
 * logs and RMAN task scripts into timestamped zip files inside their own directories. The Builder
 * creates the workflow when it is constructed, and build() only returns that instance.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.CheckId;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.logging.LogCleaner;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Implements the remove old logs workflow
 */
public class RemoveOldLogs extends Workflow<Void> {

    /**
     * Private constructor
     * @param conn
     * @param ctx
     */
    private RemoveOldLogs (Connection conn, ScriptRunnerContext ctx) {

        // Registers this workflow under the REMOVE_LOG subcommand in the base Workflow.
        super(RCVCommand.SubCommand.REMOVE_LOG, conn, ctx);
    }

    /**
     * Builds RemoveOldLogs workflow objects
     */
    public static class Builder extends Workflow.Builder<Builder> {

        private RemoveOldLogs removeOldLogs;

        /**
         * Constructor that uses the parsed command
         * @param command
         * @param conn
         * @param context
         */
        public Builder(ParsedCommand command, Connection conn, ScriptRunnerContext context) {

            super(command, conn, context);
            // The workflow object is created here, so build() needs no further setup and both
            // constructors yield an equivalent instance.
            removeOldLogs = new RemoveOldLogs(conn, context);
        }

        /**
         * Constructor without a parsed command
         * @param conn
         * @param context
         */
        public Builder(Connection conn, ScriptRunnerContext context) {

            super(conn, context);
            removeOldLogs = new RemoveOldLogs(conn, context);
        }

        @Override
        public RemoveOldLogs build() {

            return removeOldLogs;
        }

        /**
         * Needed for generic builder object
         * @return
         */
        @Override
        public Builder self() {

            return this;
        }

    }

    /**
     * Runs the RemoveOldLogs workflow
     */
    @Override
    public Void run() {

        WorkflowLogger logger = getLogger();
        logger.info("Log file: " + logger.getLogFile());

        String dbsDirectory = RCVCommandBase.getDatabasesDirectory();
        File directory = new File(dbsDirectory);

        // File.listFiles with a filter returns only subdirectories. It returns null when the path
        // is not a directory or cannot be read.
        File[] subdirectories = directory.listFiles(File::isDirectory);

        // A missing or unreadable databases directory makes the run a no-op that still returns
        // normally.
        if (subdirectories != null) {
            for (File subdirectory : subdirectories) {

                // for each protected database, clean up the rcv command and check logs, keeping the 10 most recent of each
                String dbUniqueName = subdirectory.getName();
                FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);
                String logsDirectory = RCVCommandBase.getLogDirectory(dbUniqueName);

                for (RCVCommand.SubCommand subCommand : RCVCommand.SubCommand.values()) {
                    // Log prefixes come from subcommand names, lower-cased with each run of
                    // whitespace replaced by one underscore, so a name such as "REMOVE LOG"
                    // becomes "remove_log".
                    LogCleaner.cleanLogFiles(logsDirectory, subCommand.toString().toLowerCase().replaceAll("\\s+","_"), 10);
                }

                for (CheckId check : CheckId.values()) {
                    // Check prefixes use the enum constant name, only lower-cased, unlike the
                    // subcommand prefixes above.
                    LogCleaner.cleanLogFiles(logsDirectory, check.name().toLowerCase(), 10);
                }

                // zip up all old task logs
                String taskLogsDirectory = fleetAgentContext.getTaskLogsDirectory();

                // append timestamp to zip files
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd.HHmmss");
                // The time is read once per database, so the task-log and script archives of one
                // database share the same year-month-day.hour-minute-second suffix.
                LocalDateTime now = LocalDateTime.now();
                String formattedTime = now.format(formatter);
                // The archive is written inside the directory whose task logs it compresses.
                String zip = String.join(File.separator, taskLogsDirectory, "task_logs." + formattedTime + ".zip");

                try {
                    LogCleaner.compressLogs(taskLogsDirectory, "task", 100, zip);
                } catch (IOException e) {
                    // A compression failure is logged at FINE only, so the script archive and the
                    // remaining databases are still processed.
                    logger.getLogger().log(Level.FINE, "Failed to zip up old task logs.", e);
                }

                // zip up all old rman scripts
                String rmanScriptsDirectory = fleetAgentContext.getScriptsDirectory();

                zip = String.join(File.separator, rmanScriptsDirectory, "task_scripts." + formattedTime + ".zip");

                try {
                    // Same compression as the task logs, with the extra "rman" argument passed for
                    // the scripts directory.
                    LogCleaner.compressLogs(rmanScriptsDirectory, "task", "rman", 100, zip);
                } catch (IOException e) {
                    logger.getLogger().log(Level.FINE, "Failed to zip up old task scripts.", e);
                }
            }
        }

        return null;
    }
}
