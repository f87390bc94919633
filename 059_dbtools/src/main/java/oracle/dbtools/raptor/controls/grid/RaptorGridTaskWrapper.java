package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;

/**
 * How a grid runs the tasks that fetch its rows: their name, run mode and whether they measure
 * their progress, the listeners each task gets, the listeners of its UI and its viewers.
 */
public class RaptorGridTaskWrapper {
    private final String _taskName;
    private final IRaptorTaskRunMode _runMode;
    private final boolean _determinate;
    private final List<IRaptorTaskListener> _listeners;
    private final List<? extends IRaptorTaskUIListener> _uiListeners;
    private final List<? extends ITaskViewer> _viewers;

    public RaptorGridTaskWrapper(String taskName, IRaptorTaskRunMode runMode, boolean determinate,
        List<IRaptorTaskListener> listeners, List<? extends IRaptorTaskUIListener> uiListeners,
        List<? extends ITaskViewer> viewers) {
        _taskName = taskName;
        _runMode = runMode;
        _determinate = determinate;
        _listeners = listeners == null ? new ArrayList<IRaptorTaskListener>() : new ArrayList<IRaptorTaskListener>(listeners);
        _uiListeners = uiListeners == null ? java.util.Collections.<IRaptorTaskUIListener>emptyList() : uiListeners;
        _viewers = viewers == null ? java.util.Collections.<ITaskViewer>emptyList() : viewers;
    }

    public String getTaskName() {
        return _taskName;
    }

    public IRaptorTaskRunMode getTaskRunMode() {
        return _runMode;
    }

    public boolean isDeterminate() {
        return _determinate;
    }

    /** The listeners every fetch task gets; callers may add to the list. */
    public List<IRaptorTaskListener> getRaptorTaskListeners() {
        return _listeners;
    }

    public List<? extends IRaptorTaskUIListener> getRaptorTaskUIListeners() {
        return _uiListeners;
    }

    public List<? extends ITaskViewer> getTaskViewers() {
        return _viewers;
    }
}
