package oracle.dbtools.raptor.scheduler.reporting;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Appends the scheduler's report lines to its logs, found by the {@link PathResolver}:
 * <ul>
 *     <li>scheduler.log: the scheduler started and stopped</li>
 *     <li>logs/jobs.log: the file read, the jobs scheduled, the errors of all jobs</li>
 *     <li>logs/job-NAME.log: each run of one job, its result or its error</li>
 * </ul>
 * A log that cannot be written is reported to the logger; the scheduler goes on.
 */
public class Reporter {
    private static final Logger LOGGER = Logger.getLogger(Reporter.class.getName());

    private final PathResolver pathResolver;

    public Reporter() {
        this(new PathResolver());
    }

    public Reporter(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
    }

    public PathResolver getPathResolver() {
        return pathResolver;
    }

    public void reportForAllJobs(ReportLine line) {
        write(pathResolver.getAllJobsPath(), line);
    }

    /** Reports one line of the job's run to its own log. */
    public void reportFoJob(String jobName, ReportLine line) {
        write(pathResolver.getJobPath(jobName), line);
    }

    public void reportForScheduler(ReportLine line) {
        write(pathResolver.getSchedulerPath(), line);
    }

    private static void write(Path log, ReportLine line) {
        synchronized (Reporter.class) {
            try {
                Files.createDirectories(log.getParent());
                Files.writeString(log, line.format(), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, log + ": " + e.getMessage(), e);
            }
        }
    }
}
