package oracle.dbtools.raptor.backgroundTask;

/**
 * One change of a task's descriptor: which property changed, and for a failure, why.
 */
public class RaptorTaskEvent {

    private final RaptorTaskDescriptor descriptor;
    private final RaptorTaskDescriptor.PROPERTY propertyChanged;

    public RaptorTaskEvent(RaptorTaskDescriptor descriptor, RaptorTaskDescriptor.PROPERTY propertyChanged) {
        this.descriptor = descriptor;
        this.propertyChanged = propertyChanged;
    }

    public RaptorTaskDescriptor getTaskDescriptor() {
        return descriptor;
    }

    public RaptorTaskDescriptor.PROPERTY getPropertyChanged() {
        return propertyChanged;
    }

    public Throwable getThrowable() {
        return descriptor.getThrowable();
    }
}
