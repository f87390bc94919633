/*
 * Reports Quartz scheduler events. Each scheduled job goes to the all-jobs report along with its
 * per-job log path, and scheduler start and shutdown go to the scheduler report. The job is read
 * from the trigger's data map, which SqlclScheduler fills.
 */
package oracle.dbtools.raptor.scheduler.reporting;

import oracle.dbtools.raptor.scheduler.SchedulerMessages;
import oracle.dbtools.raptor.scheduler.SqlclScheduler;
import oracle.dbtools.raptor.scheduler.exceptions.SqlclSchedulerException;
import oracle.dbtools.raptor.scheduler.job.Job;

import org.quartz.Trigger;
import org.quartz.listeners.SchedulerListenerSupport;

/**
 * Scheduler listener implementation that reports to the following logs:
 * <ul>
 *     <li>scheduler.log when the scheduler is started and stopped</li>
 *     <li>logs/jobs.log of all scheduled jobs</li>
 * </ul>
 *
 */
public class SqlclSchedulerListener extends SchedulerListenerSupport {
    private final Reporter reporter;

    public SqlclSchedulerListener(Reporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void jobScheduled(Trigger trigger) {
        try {
            // Reads the Job from the trigger's data map, which is why SqlclScheduler.scheduleJobs
            // puts the map on the trigger as well as on the job; a missing entry throws at getName
            // and is rethrown below.
            Job job = (Job) trigger.getJobDataMap().get("job");

            String jobLogFilePath = reporter.getPathResolver().getJobPath(job.getName()).toString();

            reporter.reportForAllJobs(ReportLine.ofNow(SqlclScheduler.SqlclSchedulerStatus.SCHEDULE_JOB,
                    ReportLine.Token.of("JOB", job.getName()),
                    ReportLine.Token.of("JOB_LOG", jobLogFilePath)
            ));
        } catch (RuntimeException e) {
            // Any runtime failure is rethrown wrapped in SqlclSchedulerException, which is also
            // unchecked.
            throw new SqlclSchedulerException(e);
        }
    }

    @Override
    public void schedulerStarted() {
        // Called once Quartz has started, so this line marks a successful start().
        reporter.reportForScheduler(ReportLine.ofNow(
                SqlclScheduler.SqlclSchedulerStatus.STARTED,
                ReportLine.Token.message(SchedulerMessages.getString("DAEMON_STARTED"))
        ));
    }

    @Override
    public void schedulerShutdown() {
        // Called after the scheduler shuts down, and pairs with the started line in scheduler.log.
        reporter.reportForScheduler(ReportLine.ofNow(
                SqlclScheduler.SqlclSchedulerStatus.STOPPED,
                ReportLine.Token.message(SchedulerMessages.getString("DAEMON_STOPPED"))
        ));
    }
}
