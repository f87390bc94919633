package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;

/**
 * How an editable grid runs its tasks: those that fetch its rows, as {@link RaptorGridTaskWrapper}
 * says, and the listeners of the tasks that save its changes.
 */
public class RaptorEditableGridTaskWrapper extends RaptorGridTaskWrapper {
    private final List<IRaptorTaskListener> _updateListeners;

    public RaptorEditableGridTaskWrapper(String taskName, IRaptorTaskRunMode runMode, boolean determinate,
        List<IRaptorTaskListener> listeners, List<IRaptorTaskListener> updateListeners,
        List<? extends IRaptorTaskUIListener> uiListeners, List<? extends ITaskViewer> viewers) {
        super(taskName, runMode, determinate, listeners, uiListeners, viewers);
        _updateListeners = updateListeners == null ? new ArrayList<IRaptorTaskListener>() : updateListeners;
    }

    /** The listeners every save task gets. */
    public List<IRaptorTaskListener> getUpdateListeners() {
        return _updateListeners;
    }
}
