/*
 * Holds a list of jobs behind a getter and a setter; the no-argument constructor and empty() start
 * from an immutable empty list.
 */
package oracle.dbtools.raptor.scheduler;

import java.util.Collections;
import java.util.List;

public class JobsList {
    private List<Job> jobs;

    public JobsList() {
        this.jobs = Collections.emptyList();
    }

    public JobsList(List<Job> jobs) {
        // The list is stored as given, not copied, so later changes by the caller show through
        // getJobs.
        this.jobs = jobs;
    }

    public List<Job> getJobs() {
        // A read-only view: callers cannot change the held list through it, but it still reflects
        // changes made to that list elsewhere.
        return Collections.unmodifiableList(jobs);
    }

    public void setJobs(List<Job> jobs) {
        this.jobs = jobs;
    }

    public static JobsList empty() {
        return new JobsList();
    }

    public boolean isEmpty() {
        return this.jobs.isEmpty();
    }

}
