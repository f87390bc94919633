package oracle.dbtools.raptor.navigator.model;

import java.util.Collection;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.ide.model.Element;

/** The task that reads the children of a navigator row (from the named connection; the work locks it as it needs). */
public abstract class NavigatorQueryTask extends RaptorTask<Collection<Element>> {
    public NavigatorQueryTask(String name, String connectionName, boolean indeterminate) {
        super(name, indeterminate, IRaptorTaskRunMode.NO_GUI);
        setCancellable(true);
    }

    @Override
    protected final Collection<Element> doWork() throws TaskException {
        return doWorkImpl();
    }

    /** Shows what the task is doing (the task's message). */
    protected void updateToolTipText(String text) {
        setMessage(text);
    }

    /** Reads the children. */
    protected abstract Collection<Element> doWorkImpl() throws TaskException;
}
