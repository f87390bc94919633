/*
 * Maps a task's numeric type to a Result. Only type 2 does any work: it runs an RMANTask built
 * from the task, database, RMAN log file and logger. Every other type returns a Result at once.
 */
package oracle.dbtools.extension.rcv.utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.task.RMANTask;
import oracle.dbtools.extension.rcv.models.task.TaskInfo;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;

public class TaskManager {
    public static Result executeTask(TaskInfo taskInfo, Database database, String rmanLogFile, Logger logger)
            throws SQLException, IOException {
        int type = taskInfo.getType();
        int id = taskInfo.getId();
        taskInfo.getContent();
        String dbUniqueName = taskInfo.getDbUniqueName();
        taskInfo.getScriptPath();

        // Type 1 is skipped, and type 3 counts as success. Types 4 and 5 report the database as
        // not configured or not registered. Types 6 and 9 report an incorrect action or an expired
        // task by task id. 7, 8 and any other value report an unknown type.
        if (type == 1) {
            return new Result(Status.SKIPPED);
        } else if (type == 2) {
            RMANTask rmanTask = new RMANTask(taskInfo, database, rmanLogFile, logger);
            return rmanTask.run();
        } else if (type == 3) {
            return new Result(Status.SUCCESS);
        } else if (type == 4) {
            return Result.taskmanDbNotConfiguredError(dbUniqueName);
        } else if (type == 5) {
            return Result.taskmanDbNotRegisteredError(dbUniqueName);
        } else if (type == 6) {
            return Result.taskmanIncorrectActionError(String.valueOf(id));
        } else if (type == 9) {
            return Result.taskmanTaskExpiredError(String.valueOf(id));
        } else {
            return Result.taskmanTaskUnknownError(String.valueOf(type));
        }
    }
}
