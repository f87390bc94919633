/*
 * Holds a list of jobs and treats a null list as empty whenever it is read.
 */
package oracle.dbtools.raptor.scheduler.job;

import java.util.Collections;
import java.util.List;

/**
 * Wrapper class for a {@link List} of {@link Job}.
 *
 */
public class JobsList {
    private List<Job> jobs;

    public JobsList() {
        this.jobs = Collections.emptyList();
    }

    /**
     * Stores the given list itself, so later changes to it show through getJobs.
     */
    public JobsList(List<Job> jobs) {
        this.jobs = jobs;
    }

    public List<Job> getJobs() {
        // Returns a read-only view of the stored list rather than a copy; a null list reads as
        // empty.
        return jobs != null ? Collections.unmodifiableList(jobs) : Collections.emptyList();
    }

    public void setJobs(List<Job> jobs) {
        this.jobs = jobs;
    }

    public static JobsList empty() {
        return new JobsList();
    }

    public boolean isEmpty() {
        return jobs == null || jobs.isEmpty();
    }
}
