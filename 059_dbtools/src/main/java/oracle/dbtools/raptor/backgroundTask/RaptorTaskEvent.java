package oracle.dbtools.raptor.backgroundTask;

/**
 * One change of a task's descriptor: which property changed, and for a failure, why.
 */
public class RaptorTaskEvent {

    private final RaptorTaskDescriptor descriptor;
    private final RaptorTaskDescriptor.PROPERTY propertyChanged;
    private final Object oldValue;

    public RaptorTaskEvent(RaptorTaskDescriptor descriptor, RaptorTaskDescriptor.PROPERTY propertyChanged) {
        this(descriptor, propertyChanged, null);
    }

    /** A change of the property from the old value (the former status, for a status change). */
    public RaptorTaskEvent(RaptorTaskDescriptor descriptor, RaptorTaskDescriptor.PROPERTY propertyChanged, Object oldValue) {
        this.descriptor = descriptor;
        this.propertyChanged = propertyChanged;
        this.oldValue = oldValue;
    }

    /** An event that asks the UIs to show the task's present state. */
    public RaptorTaskEvent(RaptorTaskDescriptor descriptor) {
        this(descriptor, RaptorTaskDescriptor.PROPERTY.STATUS);
    }

    public Object getOldValue() {
        return oldValue;
    }

    public RaptorTaskDescriptor getTaskDescriptor() {
        return descriptor;
    }

    public RaptorTaskDescriptor.PROPERTY getPropertyChanged() {
        return propertyChanged;
    }

    private Throwable throwable;

    /** The task's failure, or the one set on this event in its place. */
    public Throwable getThrowable() {
        return throwable != null ? throwable : descriptor.getThrowable();
    }

    public void setThrowable(Throwable t) {
        throwable = t;
    }
}
