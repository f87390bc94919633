/*
 * Listens to a background Task and, when it finishes, adds its result list to an SBListModel on
 * the Swing event thread, between the preProcess and postProcess hooks that subclasses may
 * override. Cancel, failure and finish all set the panel back to OPEN. The end handlers are final,
 * so subclasses change behaviour only through the two hooks.
 */
package oracle.dbtools.raptor.schemabrowser.view;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.schemabrowser.model.SBListModel;
import oracle.dbtools.raptor.schemabrowser.model.Task;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Displayable;

/**
 * Task listener that adds the task's result to a list model and reopens the
 * panel when the task ends.
 * 
 */
public class TaskHandler<T extends Displayable> extends RaptorTaskAdapter {
    
    private SBGui m_gui;
    private SBListModel<T> m_model;
    private Task<T> m_task;
    
    public TaskHandler(SBGui gui, SBListModel<T> model, Task<T> task) {
        m_gui = gui;
        m_model = model;
        m_task = task;
    }
    
    private final void enableComponent() {
        m_gui.setPanelState(PanelState.OPEN);
    }
    
    protected void preProcess(RaptorTaskEvent evt, SBListModel<T> model) {
        
    }

    protected void postProcess(RaptorTaskEvent evt, SBListModel<T> model) {
        
    }
    
    @Override
    public final void taskCancelled(RaptorTaskEvent evt) {
        enableComponent();
    }

    @Override
    public final void taskFailed(RaptorTaskEvent evt) {
        enableComponent();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void taskFinished(final RaptorTaskEvent evt) {
        try {
            // If getResult throws, the model is left unchanged; an ExecutionException is logged
            // and an interruption is ignored.
            final List<T> result = m_task.getResult();
            Runnable done =
                new Runnable() {
                    @Override
                    public void run() {
                        preProcess(evt, m_model);
                        m_model.addElements(result);
                        postProcess(evt, m_model);
                    }
                };
            // The update runs inline on the event thread and is queued otherwise. In the queued
            // case the finally block may reopen the panel before the elements are added.
            if ( SwingUtilities.isEventDispatchThread() ) {
               done.run();
            } else {
               SwingUtilities.invokeLater(done);
            }
        } catch (InterruptedException e) {
            // ignored
        } catch (ExecutionException e) {
            Logger.severe(TaskHandler.class, e.getLocalizedMessage());
        } finally {
            // This runs in finally so the panel reopens even when getting the result throws.
            enableComponent();
        }
    }

};
