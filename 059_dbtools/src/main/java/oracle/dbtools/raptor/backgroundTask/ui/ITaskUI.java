package oracle.dbtools.raptor.backgroundTask.ui;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;

/**
 * The UI of one task: it follows the task's descriptor and tells its listeners what the user does.
 */
public interface ITaskUI extends IRaptorTaskListener, IRaptorTaskUIListener {

    /** The component that shows the task. */
    java.awt.Component getPanel();

    IRaptorTaskStatus getStatus();

    ITaskUI getNewTaskUI(RaptorTaskDescriptor descriptor);

    RaptorTaskDescriptor getTaskDescriptor();

    void setCancellable(boolean cancellable);

    void setPausable(boolean pausable);

    void addListener(IRaptorTaskUIListener listener);

    void removeListener(IRaptorTaskUIListener listener);
}
