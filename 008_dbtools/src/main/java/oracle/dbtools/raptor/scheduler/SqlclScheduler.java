/*
 * Wraps a Quartz scheduler that runs jobs read from a scheduler file and reports its activity
 * through a Reporter. The constructor gets the default Quartz scheduler and registers a scheduler
 * listener and a job listener, so start, scheduling, run and shutdown events reach the reporter.
 * scheduleJobs can be called again and again. It keys each job by a checksum of its text and keeps
 * the Quartz key of every job it scheduled in a shared map. Unchanged jobs stay in place, new ones
 * are scheduled and jobs no longer in the file are deleted. Failures are reported, then rethrown
 * as SqlclSchedulerException, except in scheduleJobs, where they are only reported.
 */
package oracle.dbtools.raptor.scheduler;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AccessLevel;
import lombok.Getter;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scheduler.exceptions.SqlclSchedulerException;
import oracle.dbtools.raptor.scheduler.job.Job;
import oracle.dbtools.raptor.scheduler.reporting.JobsListener;
import oracle.dbtools.raptor.scheduler.reporting.ReportLine;
import oracle.dbtools.raptor.scheduler.reporting.Reporter;
import oracle.dbtools.raptor.scheduler.reporting.SqlclSchedulerListener;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Wrapper class for Quartz scheduler.
 *
 */
public class SqlclScheduler {
    @Getter
    private final SchedulerFile schedulerFile;
    @Getter(AccessLevel.PACKAGE)
    private final Scheduler scheduler;
    @Getter
    private final Reporter reporter;
    /**
     * Maps each scheduled job's checksum to its Quartz key; a later scheduleJobs call uses this
     * map alone to find the jobs to delete.
     */
    private final Map<String, JobKey> scheduledJobs = new ConcurrentHashMap<>();

    /**
     * @throws SqlclSchedulerException - if the scheduler could not be initialized
     */
    public SqlclScheduler() throws SqlclSchedulerException {
        this(new SchedulerFile());
    }

    /**
     * @param schedulerFile - SchedulerFile with a specified file path to read job definitions from
     * @throws SqlclSchedulerException - if the scheduler could not be initialized
     */
    public SqlclScheduler(SchedulerFile schedulerFile) throws SqlclSchedulerException {
        this(schedulerFile, new Reporter());
    }

    SqlclScheduler(SchedulerFile schedulerFile, Reporter reporter) throws SqlclSchedulerException {
        try {
            this.schedulerFile = schedulerFile;
            this.reporter = reporter;
            this.scheduler = StdSchedulerFactory.getDefaultScheduler();
            // Listeners are added as soon as the scheduler is obtained, before start() can run, so
            // the started event is reported.
            scheduler.getListenerManager().addSchedulerListener(new SqlclSchedulerListener(reporter));
            scheduler.getListenerManager().addJobListener(new JobsListener(reporter));
        } catch (SchedulerException e) {
            // Wrapping keeps construction failures unchecked, since SqlclSchedulerException is an
            // IllegalStateException.
            throw new SqlclSchedulerException(e);
        }
    }

    public SchedulerFile getSchedulerFile() {
        return schedulerFile;
    }

    Scheduler getScheduler() {
        return scheduler;
    }

    public Reporter getReporter() {
        return reporter;
    }

    /**
     * @throws SqlclSchedulerException - if the scheduler could not be started
     */
    public void start() throws SqlclSchedulerException {
        try {
            scheduler.start();
        } catch (SchedulerException e) {
            // The failure is written to the all-jobs report before the exception leaves, so it is
            // logged whatever the caller does with it.
            reporter.reportForAllJobs(ReportLine.ofNow(SqlclSchedulerStatus.STARTUP_FAILED, ReportLine.Token.error(e.getMessage())));
            throw new SqlclSchedulerException(e);
        }
    }

    /**
     * Reads the scheduler file and attempts to schedule any jobs. Jobs that are no longer defined are removed.
     * <p> Invalid jobs and errors will be reported in one or more of the following logs:
     * <ul>
     *     <li>scheduler.log - general scheduler activity and errors</li>
     *     <li>logs/jobs.log - scheduling activity and errors for all jobs</li>
     *     <li>logs/job-JOB_NAME.log - scheduling activity and errors for an individual job</li>
     * </ul></p>
     * @param context - runner context object to pass to jobs that run in the scheduler
     */
    public void scheduleJobs(ScriptRunnerContext context) {
        try {
            List<Job> jobs = schedulerFile.loadJobs();

            // An empty file counts as an error; throwing here jumps to the catch below, so nothing
            // is scheduled or removed and jobs already scheduled keep running.
            if (jobs.isEmpty()) {
                throw new SchedulerException(SchedulerMessages.format("NO_JOBS_FOUND", schedulerFile.getFilePath()));
            }

            Set<String> newJobChecksums = new HashSet<>();

            for (Job job : jobs) {
                String checksum = computeChecksum(job);
                newJobChecksums.add(checksum);

                // The same checksum means the same job text as one already scheduled, so that job
                // is left running and only its schedule line is reported again.
                if (scheduledJobs.containsKey(checksum)) {
                    String jobLogFilePath = reporter.getPathResolver().getJobPath(job.getName()).toString();
                    reporter.reportForAllJobs(ReportLine.ofNow(SqlclSchedulerStatus.SCHEDULE_JOB, ReportLine.Token.of("JOB", job.getName()), ReportLine.Token.of("JOB_LOG", jobLogFilePath)));
                    continue;
                }

                // The job and the runner context travel in the data map. JobsListener reads "job"
                // from the JobDetail and SqlclSchedulerListener reads it from the trigger, which
                // is why both get the map.
                JobDataMap jobDataMap = new JobDataMap();
                jobDataMap.put("job", job);
                jobDataMap.put("runner", context);

                // The checksum is the job key's name and the user.name system property is its
                // group; the trigger uses the same group.
                JobDetail jobDetail = JobBuilder.newJob(SqlclCommandJob.class)
                    .withIdentity(checksum, System.getProperty("user.name"))
                    .usingJobData(jobDataMap)
                    .build();

                Trigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity("trigger_" + checksum, System.getProperty("user.name"))
                    .withSchedule(CronScheduleBuilder.cronSchedule(job.getCron()))
                    .usingJobData(jobDataMap)
                    .build();

                scheduler.scheduleJob(jobDetail, trigger);

                scheduledJobs.put(checksum, jobDetail.getKey());
            }

            // Whatever was scheduled before but is missing from this load gets deleted; e.g.
            // earlier checksums {a, b} and new {b, c} delete only a.
            Set<String> checksumsToRemove = new HashSet<>(scheduledJobs.keySet());
            checksumsToRemove.removeAll(newJobChecksums);

            for (String checksum : checksumsToRemove) {
                JobKey jobKey = scheduledJobs.get(checksum);
                scheduler.deleteJob(jobKey);
                scheduledJobs.remove(checksum);
            }
        } catch (RuntimeException | NoSuchAlgorithmException | SchedulerException e) {
            reporter.reportForAllJobs(ReportLine.ofNow(SqlclSchedulerStatus.JOB_SCHEDULE_FAILED, ReportLine.Token.error(e.getMessage())));
        }
    }

    /**
     * Hashes the job's toString text with MD5 and renders it as lowercase hex, so two jobs with
     * equal text get equal keys.
     */
    private String computeChecksum(Job job) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(job.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xFF gives the unsigned value, so each byte is written as two hex
            // digits: byte -1 becomes 255, written "ff", and the 16 digest bytes give 32
            // characters.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * @throws SqlclSchedulerException - if the scheduler could not be shut down
     */
    public void shutdown() {
        try {
            scheduler.shutdown();
        } catch (SchedulerException e) {
            // As in start(), the failure is reported before it is rethrown.
            reporter.reportForAllJobs(ReportLine.ofNow(SqlclSchedulerStatus.SHUTDOWN_FAILED, ReportLine.Token.error(e.getMessage())));
            throw new SqlclSchedulerException(e);
        }
    }

    /**
     * Statuses written to the reports; SCHEDULE_JOB, STARTED and STOPPED are also used by
     * SqlclSchedulerListener.
     */
    public static enum SqlclSchedulerStatus implements ReportLine.Status {
        JOB_SCHEDULE_FAILED, SCHEDULE_JOB, STARTED, STARTUP_FAILED, STOPPED, SHUTDOWN_FAILED
    }
}
