/*
 * Base for context-menu actions that run a wizard over a model and then refresh a graphical
 * editor. `launch` snapshots a name list through `getListTask`, runs the wizard through
 * `launchImpl`, snapshots again, and passes the added and removed names to `reloadParent`.
 * `launchImpl` builds the model before the FSM, so subclasses may read `getModel` while building
 * steps. Finishing the wizard calls `queueActionTask`, which runs `commitActionTask` in a
 * RaptorTask and routes cancel, failure and completion back to the Swing event thread through
 * overridable hooks.
 */
package oracle.dbtools.scheduler.wizards;

import java.awt.Dimension;
import java.awt.Image;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.rdfgraph.wizards.TaskResult;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.editors.graphical.AbstractGraphicalEditor;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Allows for easy construction of wizards that take place from specific node
 * context.
 *
 * @param <M> the wizard model type
 */
public abstract class AbstractWizardAction<M> extends AbstractMenuAction {

    /**
     * Free-form argument string stored by `setArgs` and returned by `getArgs`; nothing else in
     * this class reads it.
     */
    private String _args;

    /**
     * Wizard model created by `launchImpl`; null until the first launch and replaced on each later
     * one.
     */
    private M _model;

    /**
     * Finds names added and removed by the wizard as set differences of two snapshots. For
     * example, before [S.J1, S.J2] and after [S.J2, S.J3] give common [S.J2], leaving added [S.J3]
     * and deleted [S.J1]. Each list task's result is read straight after it is queued. Any
     * Throwable is printed and ends the method without a reload.
     */
    public final void launch() {
        try {
            // get list before
            RaptorTask<List<String>> listTaskBefore = getListTask();
            RaptorTaskManager.getInstance().addTask(listTaskBefore);
            List<String> listBefore = listTaskBefore.getResult();
            launchImpl();
            // get list after
            RaptorTask<List<String>> listTaskAfter = getListTask();
            RaptorTaskManager.getInstance().addTask(listTaskAfter);
            List<String> listAfter = listTaskAfter.getResult();
            // find the names we need from intersection
            List<String> common = new Vector<String>();
            for (String name : listAfter) {
                if (listBefore.contains(name)) {
                    common.add(name);
                }
            }
            // Removal happens after the scan so `listAfter` is not changed while it is being
            // iterated; each common name drops one occurrence from each list.
            for (String name : common) {
                listAfter.remove(name);
                listBefore.remove(name);
            }
            // The three keys below are what `reloadParent` reads back; added names become nodes of
            // the type from `getObjectType`.
            Map<String, Object> dbMap = getDBObject().getDictionary();
            // add stuff for UI reload after the action completes
            dbMap.put("GraphicalEditorController.type", getObjectType());
            dbMap.put("GraphicalEditorController.added", listAfter);
            dbMap.put("GraphicalEditorController.deleted", listBefore);
            reloadParent(dbMap, getDBObject());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    protected abstract DatabaseQueryTask<List<String>> getListTask();

    protected abstract String getObjectType();

    /**
     * The model must exist before `createFSM`, because builders such as the job wizard's consult
     * `getModel` to choose steps.
     */
    public void launchImpl() {
        _model = createModel();
        FSM fsm = createFSM();

        // The namespace gives the wizard the model under MODEL and the commit listener under
        // LISTENER.
        final Namespace ns = new Namespace();
        ns.put("MODEL", getModel());
        ns.put("LISTENER", new CommitListener() {
            // A TraversalException from `queueActionTask` passes straight out of `commit`; the job
            // wizard relies on this to keep the dialog open when its script fails.
            @Override
            public void commit(ApplyEvent e) throws TraversalException {
                // N.B. - You can throw TraversalException on the commit event
                // to prevent commit from completing...
                queueActionTask();
            }

            @Override
            public void cancel(ApplyEvent e) {
                onCancelWizard(getModel());
            }

            // Delegates to the overridable hook with the current model, so a subclass can veto
            // finishing by throwing.
            @Override
            public void checkCommit(ApplyEvent e) throws TraversalException {
                AbstractWizardAction.this.checkCommit(getModel());
            }

            @Override
            public void rollback(ApplyEvent e) {
            }
        });

        FSMWizard wiz = new FSMWizard(fsm, ns);
        WizardDialog dlg = new BigWizardDialog(wiz, Ide.getMainWindow());
        wiz.setDialog(dlg);
        wiz.setWizardTitle(getTitle());
        Image img = getImage();
        if (img != null) {
            wiz.updateImage(img);
        }
        Image logo = getLogoImage();
        if (logo != null) {
            wiz.setLogoImage(logo);
        }
        wiz.setRoadmapVisible(true);
        // The preferred size is applied only when a subclass opts in and also supplies a size; the
        // defaults below do neither.
        if (useBigSize() && getBigSize() != null) {
            dlg.setPreferredSize(getBigSize());
        }
        runDialog(dlg);
    }

    /**
     * Shows the dialog; subclasses override this to act on the dialog first. `launchImpl` ignores
     * the returned flag.
     */
    protected boolean runDialog(JDialog dlg) {
        return WizardLauncher.runDialog(dlg);
    }

    protected boolean useBigSize() {
        return false;
    }
    
    protected Dimension getBigSize() {
        return null;
    }

    public void setArgs(String args) {
        _args = args;
    }

    public String getArgs() {
        return _args;
    }

    public abstract String getTitle();

    protected abstract M createModel();

    protected M getModel() {
        return _model;
    }

    protected abstract FSMBuilder createFSMBuilder();

    /**
     * The action task that takes place on apply.
     *
     * @param model
     * @param result
     */
    protected abstract void commitActionTask(M model, TaskResult result);

    protected void cancelActionTask(M model) {
    }

    /**
     * Shows the task's message in an error dialog on the event thread; with a null message nothing
     * is shown.
     */
    protected void onActionTaskFailed(final RaptorTaskEvent event) {
        // gets called from another thread - push it to the EDT
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (event.getTaskDescriptor().getMessage() != null) {
                    MessageDialog.error(Ide.getMainWindow(), event.getTaskDescriptor().getMessage(),
                                        UiResources.getString("ERROR_TITLE"), null);
                }
            }
        });
    }

    /**
     * Shows the task's message as an information dialog on the event thread; a null message shows
     * nothing.
     */
    protected void onActionTaskCompleted(final RaptorTaskEvent event) {
        // gets called from another thread - push it to the EDT
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (event.getTaskDescriptor().getMessage() != null) {
                    MessageDialog.information(Ide.getMainWindow(), event.getTaskDescriptor().getMessage(),
                                              UiResources.getString("SUCCESS_TITLE"), null);
                }
            }
        });
    }

    /**
     * True makes the action task MODAL_OPTIONAL instead of MODAL in `queueActionTask`.
     */
    protected boolean isActionTaskBackgroundable() {
        return true;
    }

    protected boolean isActionTaskCancellable() {
        return false;
    }

    /**
     * Queues `commitActionTask` as a RaptorTask and returns without waiting; outcomes arrive
     * through the listener below. Inside `doWork` a fresh TaskResult collects the outcome, and its
     * message is copied to the task so the completion and failure hooks can show it. A false
     * status becomes a TaskException carrying the result's exception.
     */
    protected void queueActionTask() throws TraversalException {
        // build the modal task here
        RaptorTask<Void> task = new RaptorTask<Void>( UiResources.getString("PERFORM_ACTION"), true,
                                                     isActionTaskBackgroundable() ? IRaptorTaskRunMode.MODAL_OPTIONAL :
                                                                                    IRaptorTaskRunMode.MODAL) {
            protected Void doWork() throws TaskException {
                
                TaskResult result = new TaskResult();
                commitActionTask(getModel(), result);
                this.setMessage(result.getMessage());
                if (!result.getStatus()) {
                    throw new TaskException(result.getException());
                }
                return null;
            }
        };
        task.setCancellable(isActionTaskCancellable());
        // Each callback is re-posted to the event thread so the hooks run there; `taskScheduled`
        // needs no action.
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cancelActionTask(getModel());
                    }
                });
            }

            @Override
            public void taskFailed(final RaptorTaskEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        onActionTaskFailed(event);
                    }
                });
            }

            @Override
            public void taskScheduled(RaptorTaskEvent event) {
            }

            @Override
            public void taskFinished(final RaptorTaskEvent event) {
                // the task will (almost?) always run in a different thread -
                // push it to the EDT
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        onActionTaskCompleted(event);
                    }
                });
            }
        });
        // process action task
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Looks up the connection by the context object's connection name. Returns null when there is
     * no DBObject, or when the lookup raises DBException, which is logged.
     */
    protected Connection getConnection() {
        Connection connection = null;
        try {
            DBObject dbObject = getDBObject();
            connection = dbObject != null ? Connections.getInstance().getConnection(dbObject.getConnectionName()) : null;
        } catch (DBException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return connection;
    }

    protected void checkCommit(M model) throws TraversalException {
    }

    protected void onCancelWizard(M model) {
    }
    
    protected Image getImage() {
        return null;
    }

    protected Image getLogoImage() {
        return null;
    }

    /**
     * When the builder reports FSMInvalidException the result is null, and that null is passed on
     * to FSMWizard.
     */
    private FSM createFSM() {
        FSMBuilder builder = createFSMBuilder();
        FSM fsm = null;
        try {
            fsm = builder.getFSM();
        } catch (FSMInvalidException e) {
        }
        return fsm;
    }

    /**
     * Refreshes only when the context view is an AbstractGraphicalEditor and the DBObject has an
     * element. Added names become nodes of the stored type only if type, added and deleted are all
     * present. The parent reload of the element runs whenever the first two checks pass.
     */
    protected void reloadParent(Map<String, Object> map, DBObject dbObject) {
        if (getContext().getView() instanceof AbstractGraphicalEditor) {
            AbstractGraphicalEditor view = (AbstractGraphicalEditor)getContext().getView();
            view.getController();
            if (dbObject != null && dbObject.getElement() != null) {
                GraphicalEditorController controller = view.getGraphicalEditorController_2();
                String type = (String)map.get("GraphicalEditorController.type");
                @SuppressWarnings("unchecked")
                List<String> deleted = (List<String>)map.get("GraphicalEditorController.deleted");
                @SuppressWarnings("unchecked")
                List<String> added = (List<String>)map.get("GraphicalEditorController.added");

                if (type != null && deleted != null && added != null) {
                    for (String name : added) {
                        controller.addNode(type, name);
                    }
                }
                controller.ideObjectReloadParent(dbObject.getElement());
            }
        }
    }
}
