/*
 * Bridges MCP requests to JobsProcessor background jobs. submitTask initialises the processor with
 * the task's context and starts the command on the current connection, returning the job whose id
 * later requests pass to handle. handle looks the job up again and then reports its status,
 * cancels it, or reads its log file as the result. Lookup, cancel and read failures come back as
 * JobActionResult messages rather than exceptions.
 */
package oracle.dbtools.mcp.background;

import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.raptor.backgroundTask.command.CommandTask;
import oracle.dbtools.extension.jobs.exceptions.JobCancelException;
import oracle.dbtools.extension.jobs.exceptions.JobNotFoundException;
import oracle.dbtools.extension.jobs.JobsProcessor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class JobsHandler {

    public JobActionResult<?> handle(int jobId, JobsAction action) {
        // Linear scan of the current job list; an unknown id returns a failure naming that id
        // before any action runs.
        Optional<JobsProcessor.Job> jobOpt = JobsProcessor.list().stream()
                .filter(j -> j.getId() == jobId)
                .findFirst();

        if (jobOpt.isEmpty()) {
            return JobActionResult.failure( McpMessages.format(McpMessages.NO_JOBS_FOUND_WITH_ID, jobId));
        }

        JobsProcessor.Job job = jobOpt.get();

        return switch (action) {
            case STATUS -> JobActionResult.success(
                    McpMessages.getString(McpMessages.JOB_STATUS_RETRIEVED),
                    job.getTask().getStatus().value()
            );
            case CANCEL -> {
                try {
                    // Cancel errors become a failure result carrying the exception message; a
                    // successful cancel carries no payload.
                    JobsProcessor.cancel(jobId);
                    yield JobActionResult.success(McpMessages.getString(McpMessages.JOB_CENCELED), null);
                } catch (JobNotFoundException |  JobCancelException e) {
                    yield JobActionResult.failure(e.getMessage());
                }
            }
            case RESULTS -> {
                try {
                    // The result is the whole log file of the command task read as one string; an
                    // I/O error becomes a failure result.
                    CommandTask commandTask = (CommandTask)job.getTask();
                    String result = Files.readString(commandTask.getLog().toPath());
                    yield JobActionResult.success(McpMessages.getString(McpMessages.RESULT_RETRIEVED), result);
                } catch (IOException e) {
                    yield JobActionResult.failure( McpMessages.format(McpMessages.ERROR_RETRIEVING_JOB_RESULT,e.getMessage()));
                }
            }
            // Any action not handled above yields an unsupported-action failure.
            default -> JobActionResult.failure( McpMessages.getString(McpMessages.UNSUPPORTED_ACTION));
        };
    }

    public JobActionResult<JobsProcessor.Job> submitTask(Task task) {
        ScriptRunnerContext ctx = task.ctx();
        Connection connection = ctx.getCurrentConnection();
        // The processor is initialised with this context before the job is started.
        JobsProcessor.init(ctx);

        JobsProcessor.Job job = JobsProcessor.run(
                ctx,
                connection,
                null,
                task.cmToRun(),
                task.taskName(),
                task.wiat4()
        );

        return JobActionResult.success(McpMessages.format(McpMessages.COMMAND_SET_IN_BACKGROUND, job.getId()), job
        );
    }
    
    /**
     * The shorter constructors leave taskName and wiat4 null.
     */
    public record Task (
        ScriptRunnerContext ctx,
        String cmToRun,
        String taskName,
        List<String> wiat4
    ) {
        public Task(ScriptRunnerContext ctx, String cmdToRun) {
            this(ctx, cmdToRun, null, null);
        }

        public Task(ScriptRunnerContext ctx, String cmdToRun, String taskName) {
            this(ctx, cmdToRun, taskName, null);
        }
    }

    /**
     * failure always has a null result; success may carry null too, as a cancel does.
     */
    public record JobActionResult<T>(boolean isSuccess, String message, T result) {

        public static <T> JobActionResult<T> success(String message, T payload) {
            return new JobActionResult<>(true, message, payload);
        }

        public static <T> JobActionResult<T> failure(String message) {
            return new JobActionResult<>(false, message, null);
        }
    }

}
