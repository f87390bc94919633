/*
 * Holds a task together with the UI listeners and task viewers that go with it, handing back each
 * part through a getter; the wrapper does no work of its own.
 */
package oracle.dbtools.raptor.backgroundTask.utils;

import java.util.List;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;

/**
 * A task handed to the task manager together with the listeners of its UIs and its viewers.
 */
public class RaptorTaskWrapper<V> {

    private final RaptorTask<V> task;
    private final List<? extends IRaptorTaskUIListener> uiListeners;
    private final List<? extends ITaskViewer> viewers;

    /**
     * Nothing is checked or copied: a null task or list is kept, and a caller's later change to a
     * list shows through the getters.
     */
    public RaptorTaskWrapper(RaptorTask<V> task, List<? extends IRaptorTaskUIListener> uiListeners,
            List<? extends ITaskViewer> viewers) {
        this.task = task;
        this.uiListeners = uiListeners;
        this.viewers = viewers;
    }

    public RaptorTask<V> getTask() {
        return task;
    }

    public List<? extends IRaptorTaskUIListener> getRaptorTaskUIListeners() {
        return uiListeners;
    }

    public List<? extends ITaskViewer> getTaskViewers() {
        return viewers;
    }
}
