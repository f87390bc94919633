package oracle.dbtools.raptor.backgroundTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

import oracle.javatools.icons.OracleIcons;

/**
 * What the task manager, viewers and listeners know of a task: its name, run mode, status,
 * message and progress. Each change is sent to the listeners.
 */
public class RaptorTaskDescriptor {

    /** The descriptor properties whose changes are sent to listeners. */
    public enum PROPERTY {
        MESSAGE, PROGRESS, STATUS
    }

    private final String name;
    private final boolean indeterminate;
    private final IRaptorTaskRunMode runMode;
    private final List<IRaptorTaskListener> listeners = new CopyOnWriteArrayList<>();
    /** A task is NEW until it runs: its UIs may be built before it is queued. */
    private volatile IRaptorTaskStatus status = IRaptorTaskStatus.NEW;
    private volatile String message;
    private volatile int progress;
    private volatile boolean cancelled;
    private volatile Throwable throwable;
    private volatile long started;
    private volatile long ended;
    private volatile long lastProgress;

    public RaptorTaskDescriptor(String name, boolean indeterminate, IRaptorTaskRunMode runMode) {
        this.name = name;
        this.indeterminate = indeterminate;
        this.runMode = runMode;
    }

    /** A task shown in the task viewer, with a measured progress. */
    public RaptorTaskDescriptor(String name) {
        this(name, false, IRaptorTaskRunMode.TASKVIEWER);
    }

    public String getName() {
        return name;
    }

    public boolean isInDeterminate() {
        return indeterminate;
    }

    public IRaptorTaskRunMode getRunMode() {
        return runMode;
    }

    public IRaptorTaskStatus getStatus() {
        return status;
    }

    public void setStatus(IRaptorTaskStatus status) {
        IRaptorTaskStatus old = this.status;
        if (status == IRaptorTaskStatus.RUNNABLE && started == 0) {
            started = System.currentTimeMillis();
        } else if (!IRaptorTaskStatus.isAlive(status)) {
            ended = System.currentTimeMillis();
        }
        this.status = status;
        fire(PROPERTY.STATUS, old);
    }

    /** When the task started to run (milliseconds since the epoch), 0 before it starts. */
    public long getStartTime() {
        return started;
    }

    /** When the task last made progress (milliseconds since the epoch), 0 before it does. */
    public long getLastProgressTime() {
        return lastProgress;
    }

    /** Milliseconds from the start of the run to its end, or to now while it runs; 0 before it starts. */
    public long getElapsedTime() {
        if (started == 0) {
            return 0;
        }
        return (ended >= started ? ended : System.currentTimeMillis()) - started;
    }

    /** The icon of the task's status. */
    public Icon getIcon() {
        if (status == IRaptorTaskStatus.FAILED) {
            return OracleIcons.getIcon(OracleIcons.ERROR);
        }
        return OracleIcons.getIcon(status == IRaptorTaskStatus.PAUSED ? OracleIcons.PAUSE : OracleIcons.RUN);
    }

    /**
     * Sets the status with the reason, for a failure.
     */
    public void setStatus(IRaptorTaskStatus status, Throwable throwable) {
        this.throwable = throwable;
        setStatus(status);
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        fire(PROPERTY.MESSAGE, null);
    }

    public int getProgress() {
        return progress;
    }

    public void makeProgress(int amount) {
        makeProgress(amount, false);
    }

    /** Adds to the progress; a silent step tells no listener. */
    public void makeProgress(int amount, boolean silent) {
        progress += amount;
        lastProgress = System.currentTimeMillis();
        if (!silent) {
            fire(PROPERTY.PROGRESS, null);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        lastProgress = System.currentTimeMillis();
        fire(PROPERTY.PROGRESS, null);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void addListener(IRaptorTaskListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IRaptorTaskListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    private void fire(PROPERTY property, Object oldValue) {
        RaptorTaskEvent event = new RaptorTaskEvent(this, property, oldValue);
        for (IRaptorTaskListener listener : listeners) {
            switch (property) {
                case MESSAGE:
                    listener.messageChanged(event);
                    break;
                case PROGRESS:
                    listener.progressChanged(event);
                    break;
                default:
                    listener.stateChanged(event);
                    break;
            }
        }
    }
}
