/*
 * Turns one task from the fleet engine into a Result by branching on its integer type. Only type 2
 * does real work: it writes the task's CLOB to a .rman file, reads the protected database's
 * metadata, and runs an RMAN command on that script with a catalog connection built from the
 * stored credential alias. Types 1 and 3 succeed at once. Types 4, 5, 6 and 9 each map to a
 * specific error Result, and any other type gets an unknown-type error.
 */
package oracle.dbtools.extension.rcv.controllers;

import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.models.ConnectString;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.RMANCommand;
import oracle.dbtools.extension.rcv.models.RMANScript;
import oracle.dbtools.extension.rcv.models.SystemCommand;
import oracle.dbtools.extension.rcv.models.task.Task;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;

public class TaskManager {
    public static Result executeTask(Task task, final String logFile) throws SQLException, IOException {
        final int type = task.getType();
        final int id = task.getId();
        // Every task field is read up front for every type, though only type 2 uses the content
        // and the script path.
        final Clob clobContent = task.getContent();
        final String dbUniqueName = task.getDbUniqueName();
        String scriptPath = task.getScriptPath();
        // type 1 is a no-op.
        if (type == 1) {
            return new Result(Status.SUCCESS);
        }
        else if (type == 2) {
            // make sure the script file has the .rman extension
            int i = scriptPath.lastIndexOf(".");
            if (i > 0 && i < scriptPath.length() - 1) {
                final String extension = scriptPath.substring(i+1);
                if (!extension.equals("rman")) {
                    scriptPath += ".rman";
                }
            }
            else {
                scriptPath += ".rman";
            }
            RMANScript rmanScript = RMANScriptFactory.generateScriptFromClob(scriptPath, clobContent);
            ProtectedDatabaseMetadata metadata = RCVCommand.getProtectedDatabaseMetadata(dbUniqueName);
            // The target connection uses the builder defaults with no alias, the catalog
            // connection uses the alias recorded in the metadata, and TNS_ADMIN points at the
            // metadata's network directory.
            ConnectString target = new ConnectString.Builder().build();
            ConnectString catalog = new ConnectString.Builder(metadata.getCredentialAlias()).build();
            RMANCommand rmanCommand = new RMANCommand.Builder(target, catalog, rmanScript)
                    .tnsAdmin(metadata.getNetworkDirectory())
                    .logFile(logFile)
                    .build();
            SystemCommand.ExecutionResult rmanTaskResult = rmanCommand.execute();
            // Only a zero exit code counts as success; any other code returns the command output
            // inside the error Result.
            if (rmanTaskResult.getReturnCode() == 0) {
                return new Result(Status.SUCCESS);
            }
            else {
                return Result.ftwRmanScriptError(rmanTaskResult.getOutput());
            }
        }
        else if (type == 3) {
            return new Result(Status.SUCCESS);
        }
        else if (type == 4) {
            final String error = String.format("Database %s is not configured. Please run 'rcv configure protected_database' to configure the database.", dbUniqueName);
            return Result.ftwDbNotConfiguredError(error);
        }
        else if (type == 5) {
            final String error = String.format("Database %s is not registered with the fleet engine. Please run 'rcv add protected_database' to register the database.", dbUniqueName);
            return Result.ftwDbNotRegisteredError(error);
        }
        else if (type == 6) {
            final String error = String.format("Incorrect action id %d", id);
            return Result.ftwIncorrectActionError(error);
        }
        else if (type == 9) {
            final String error = String.format("Task %d is expired.", id);
            return Result.ftwTaskExpiredError(error);
        }
        // Reached for any type not handled above, such as 7 or 8.
        return Result.ftwTaskUnknownError(String.format("An unrecognized action type '%s' was returned by the fleet engine.", type));
    }
}
