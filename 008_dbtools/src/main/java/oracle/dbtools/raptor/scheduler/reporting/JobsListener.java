/*
 * Writes a line to a job's own report when Quartz is about to run the job and again when it
 * finishes. Both callbacks read the Job that SqlclScheduler.scheduleJobs put under "job" in the
 * JobDetail data map, and they report under the job's name. A finished job is reported as FAILED
 * with the message of the innermost cause, or as COMPLETED with its result.
 */
package oracle.dbtools.raptor.scheduler.reporting;

import oracle.dbtools.raptor.scheduler.SchedulerMessages;
import oracle.dbtools.raptor.scheduler.job.Job;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.listeners.JobListenerSupport;

/**
 * Job listener implementation that reports when jobs start and once they complete. Failed jobs are reported with
 * the root cause of the error.
 * <p> Job activity is reported for an individual job (logs/job-JOB_NAME.log).</p>
 *
 */
public class JobsListener extends JobListenerSupport {
    private final Reporter reporter;

    public JobsListener(Reporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public String getName() {
        return "JobsListener";
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        // Relies on the "job" entry set in SqlclScheduler.scheduleJobs; the per-job log is picked
        // by the job's name.
        Job job = (Job) context.getJobDetail().getJobDataMap().get("job");

        reporter.reportFoJob(job.getName(), ReportLine.ofNow(
            JobStatus.RUNNING,
            ReportLine.Token.message(SchedulerMessages.getString("JOB_EXECUTION_STARTED"))
        ));
    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        Job job = (Job) context.getJobDetail().getJobDataMap().get("job");

        if (jobException != null) {
            // Quartz's exception wraps whatever the job threw; the message of the deepest cause in
            // that chain is the one reported.
            Throwable cause = getCauseException(jobException);
            reporter.reportFoJob(job.getName(), ReportLine.ofNow(
                JobStatus.FAILED,
                ReportLine.Token.error(cause.getMessage())
            ));
        } else {
            Object result = context.getResult();
            // The result is cast to String, so a job sets a String result or none; with none, the
            // NO_JOB_RESULT_RETURNED message is reported instead.
            String output = result != null ? (String) result : SchedulerMessages.getString("NO_JOB_RESULT_RETURNED");

            reporter.reportFoJob(job.getName(), ReportLine.ofNow(
                JobStatus.COMPLETED,
                ReportLine.ResultToken.of(output)
            ));
        }
    }

    /**
     * Follows getCause links to the last throwable in the chain; a throwable with no cause is
     * returned as is.
     */
    private Throwable getCauseException(Throwable t) {
        Throwable cause = t;

        while (cause != null && cause.getCause() != null) {
            cause = cause.getCause();
        }

        return cause;
    }

    private static enum JobStatus implements ReportLine.Status {
        RUNNING, FAILED, COMPLETED
    }
}
