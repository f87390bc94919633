/*
 * Cleans up logs for every database that has a subdirectory under the shared databases directory,
 * treating each subdirectory name as a database unique name. For each one it prunes the
 * per-subcommand command logs, then zips old task logs and old task RMAN scripts into time-stamped
 * archives in their own directories. Compression failures are logged, and the workflow still
 * reports SUCCESS.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.logging.LogCleaner;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class RemoveOldLogsWorkflow extends Workflow {

    public RemoveOldLogsWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.REMOVE_LOG, conn, ctx);
    }

    public Result run()
    {
        String dbsDirectory = RCVCommandBase.getDatabasesDirectory();
        File directory = new File(dbsDirectory);

        // listFiles returns null when the directory is missing or cannot be read; the loop is then
        // skipped and the result is still SUCCESS.
        File[] subdirectories = directory.listFiles(File::isDirectory);

        if (subdirectories != null) {
            for (File subdirectory : subdirectories) {
                String dbUniqueName = subdirectory.getName();
                FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);
                String logsDirectory = RCVCommandBase.getLogDirectory(dbUniqueName);
                for (RCVCommand.SubCommand subCommand : RCVCommand.SubCommand.values()) {
                    // Log file prefixes come from each subcommand name, lower-cased with runs of
                    // whitespace replaced by one underscore. For example, a name "Remove Log"
                    // becomes "remove_log".
                    LogCleaner.cleanLogFiles(logsDirectory , subCommand.toString().toLowerCase().replaceAll("\\s+", "_"), 10);
                }
                String taskLogsDirectory = fleetAgentContext.getTaskLogsDirectory();
                // The archive name carries the local time to the second, so runs in different
                // seconds write separate zip files.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd.HHmmss");
                LocalDateTime now = LocalDateTime.now();
                String formattedTime = now.format(formatter);
                String zip = String.join(File.separator, taskLogsDirectory, "task_logs." + formattedTime + ".zip");
                // A failure is logged at FINE level and does not stop the script archive or the
                // other databases.
                try {
                    LogCleaner.compressLogs(taskLogsDirectory, "task", 100, zip);
                } catch (IOException e) {
                    getWorkflowLogger().getLogger().log(Level.FINE, "Failed to zip up old task logs.", e);
                }
                String rmanScriptsDirectory = fleetAgentContext.getScriptsDirectory();
                zip = String.join(File.separator, rmanScriptsDirectory, "task_scripts." + formattedTime + ".zip");
                try {
                    // Script archives go in the scripts directory with their own prefix, built
                    // from the same time stamp as the task-log archive.
                    LogCleaner.compressLogs(rmanScriptsDirectory, "task", "rman", 100, zip);
                } catch (IOException e) {
                    getWorkflowLogger().getLogger().log(Level.FINE, "Failed to zip up old task scripts.", e);
                }
            }
        }
        return new Result(Status.SUCCESS);
    }
}
