package oracle.dbtools.raptor.backgroundTask.utils;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;

/**
 * A task whose work runs in the background (opening a connection, say) and whose UI part runs
 * after it on the Swing thread, once the work has finished.
 */
public abstract class DeferUIOperationTask extends RaptorTask<Object> {
    public DeferUIOperationTask(String name) {
        super(name, true, IRaptorTaskRunMode.NO_GUI);
        getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        invokeLater();
                    }
                });
            }
        });
    }

    /** The background part; nothing by default. */
    @Override
    protected Object doWork() throws oracle.dbtools.raptor.backgroundTask.TaskException {
        return null;
    }

    /** The UI part, on the Swing thread after doWork. */
    protected abstract void invokeLater();

    /** The connection the task works on, or null. */
    public String getConnectionName() {
        return null;
    }
}
