/*
 * Counts the jobs in JobsProcessor's list by task status while holding the list's lock, and
 * returns the counts as one JobsStatus snapshot. A status outside the six named cases adds only to
 * total.
 */
package oracle.dbtools.extension.jobs;

public class JobsUtil {
    public static JobsStatus getStatus() {
        int total = 0;
        int created = 0;
        int waiting = 0;
        int running = 0;
        int paused = 0;
        int finished = 0;
        int failed = 0;

        synchronized (JobsProcessor.jobs) {
            for (JobsProcessor.Job job: JobsProcessor.jobs) {
                total ++;
                switch(job.getTask().getStatus()) {
                case NEW: created ++; break;
                case WAITING: waiting ++; break;
                case RUNNABLE: running ++; break;
                case PAUSED: paused ++; break;
                case FINISHED: finished ++; break;
                case FAILED: failed ++; break;
                default: break;
                }
            }
        }
        return new JobsStatus(total, created, waiting, running, paused, finished, failed);
    }
}
