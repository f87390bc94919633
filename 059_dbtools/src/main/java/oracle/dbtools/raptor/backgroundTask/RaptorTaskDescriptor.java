package oracle.dbtools.raptor.backgroundTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
    private volatile IRaptorTaskStatus status;
    private volatile String message;
    private volatile int progress;
    private volatile boolean cancelled;
    private volatile Throwable throwable;

    public RaptorTaskDescriptor(String name, boolean indeterminate, IRaptorTaskRunMode runMode) {
        this.name = name;
        this.indeterminate = indeterminate;
        this.runMode = runMode;
    }

    public String getName() {
        return name;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public IRaptorTaskRunMode getRunMode() {
        return runMode;
    }

    public IRaptorTaskStatus getStatus() {
        return status;
    }

    public void setStatus(IRaptorTaskStatus status) {
        this.status = status;
        fire(PROPERTY.STATUS);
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
        fire(PROPERTY.MESSAGE);
    }

    public int getProgress() {
        return progress;
    }

    public void makeProgress(int amount) {
        progress += amount;
        fire(PROPERTY.PROGRESS);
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

    private void fire(PROPERTY property) {
        RaptorTaskEvent event = new RaptorTaskEvent(this, property);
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
