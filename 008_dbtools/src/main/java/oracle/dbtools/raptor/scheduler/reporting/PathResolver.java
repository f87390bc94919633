/*
 * Builds report file paths under a base directory, which by default is "schedules" under
 * HomeFolder.ofSystem(). Job logs go in a logs subfolder.
 */
package oracle.dbtools.raptor.scheduler.reporting;

import java.nio.file.Path;

import oracle.dbtools.core.io.file.HomeFolder;

/**
 * Resolves paths to be reported to and read from by {@link oracle.dbtools.raptor.scheduler.SqlclScheduler}.
 *
 */
public class PathResolver {
    private final Path baseDir;

    public PathResolver() {
        this(HomeFolder.ofSystem().resolve("schedules"));
    }

    public PathResolver(Path baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * E.g. job name nightly gives baseDir/logs/job-nightly.log; the name is used exactly as given.
     */
    public Path getJobPath(String jobName) {
        return baseDir.resolve("logs").resolve("job-" + jobName + ".log");
    }

    public Path getAllJobsPath() {
        return baseDir.resolve("logs").resolve("jobs.log");
    }

    /**
     * Unlike the job logs, scheduler.log sits directly in the base directory.
     */
    public Path getSchedulerPath() {
        return baseDir.resolve("scheduler.log");
    }
}
