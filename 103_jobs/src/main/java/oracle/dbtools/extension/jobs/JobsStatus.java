/*
 * Holds the job counts by status at one moment; all seven are set once by the constructor and
 * never change.
 */
package oracle.dbtools.extension.jobs;

/**
 * The number of jobs in each status at one moment (see {@link JobsUtil#getStatus()}).
 */
public class JobsStatus {
    private final int total;
    private final int created;
    private final int waiting;
    private final int running;
    private final int paused;
    private final int finished;
    private final int failed;

    /**
     * The int arguments follow the field order, so two swapped counts compile and are mislabelled
     * silently.
     */
    public JobsStatus(int total, int created, int waiting, int running, int paused, int finished, int failed) {
        this.total = total;
        this.created = created;
        this.waiting = waiting;
        this.running = running;
        this.paused = paused;
        this.finished = finished;
        this.failed = failed;
    }

    public int getWaiting() {
        return waiting;
    }

    public int getRunning() {
        return running;
    }
}
