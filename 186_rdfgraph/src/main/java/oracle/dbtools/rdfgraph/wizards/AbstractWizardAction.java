/*
 * Launches a multi-page wizard for a database object and runs the wizard's final action as a task.
 * launch takes a list of names before and after launchImpl, then reloads the parent view.
 * launchImpl builds the model and FSM, puts the model and a commit listener into the Namespace
 * under "MODEL" and "LISTENER", where AbstractWizardPanel reads them back, and shows the dialog.
 * Finishing the wizard calls queueActionTask, whose task calls the subclass's commitActionTask and
 * reports cancellation, failure or completion on the Swing event thread.
 */
package oracle.dbtools.rdfgraph.wizards;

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
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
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
 * An abstract action that sets up and launches FSM wizards.
 */
public abstract class AbstractWizardAction<M> extends AbstractMenuAction {

   /**
    * Argument string stored by setArgs and returned by getArgs; nothing here reads it otherwise.
    */
   private String _args;
   /**
    * Model created anew by each launchImpl call and shared with every panel through the Namespace.
    */
   private M _model;

   @Override
   public final void launch() {
      try {
         // The list task runs before the wizard opens so that its result can be compared with the
         // list taken afterwards.
         RaptorTask<List<String>> task = getListTask();
         RaptorTaskManager.getInstance().addTask(task);
         List<String> listBeforeAction = task.getResult();
         launchImpl();
         RaptorTask<List<String>> taskAfter = getListTask();
         RaptorTaskManager.getInstance().addTask(taskAfter);
         List<String> listAfterAction = taskAfter.getResult();
         // Collects names present in both lists, then removes them from each, leaving only added
         // names in listAfterAction and only removed names in listBeforeAction; for example,
         // before [A, B] and after [B, C] give after [C] and before [A].
         List<String> listResult = new Vector<String>();
         for (String item : listAfterAction) {
            if (listBeforeAction.contains(item)) {
               listResult.add(item);
            }
         }
         for (String item : listResult) {
            listAfterAction.remove(item);
            listBeforeAction.remove(item);
         }

         reloadParent(getDBObject().getDictionary(), getDBObject());
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   /**
    * Must run before any panel's onEntry, since the panels read the model and the listener from
    * the Namespace built here.
    */
   public void launchImpl() {
      _model = createModel();
      FSM fsm = createFSM();
      Namespace ns = new Namespace();
      ns.put("MODEL", getModel());
      // Each callback forwards to an overridable hook with the current model; commit hands the
      // work to queueActionTask instead of doing it here, and rollback does nothing.
      ns.put("LISTENER", new CommitListener() {
         @Override
         public void checkCommit(ApplyEvent ae) throws TraversalException {
            AbstractWizardAction.this.checkCommit(AbstractWizardAction.this
               .getModel());
         }

         @Override
         public void cancel(ApplyEvent ae) {
            AbstractWizardAction.this.onCancelWizard(AbstractWizardAction.this
               .getModel());
         }

         @Override
         public void commit(ApplyEvent ae) throws TraversalException {
            AbstractWizardAction.this.queueActionTask();
         }

         @Override
         public void rollback(ApplyEvent ae) {
         }
      });
      FSMWizard wizard = new FSMWizard(fsm, ns);
      WizardDialog dialog = new BigWizardDialog(wizard, Ide.getMainWindow());
      wizard.setDialog(dialog);
      wizard.setWizardTitle(getTitle());
      Image image = getImage();
      if (image != null) {
         wizard.updateImage(image);
      }
      image = getLogoImage();
      if (image != null) {
         wizard.setLogoImage(image);
      }
      wizard.setRoadmapVisible(true);
      // The preferred size is applied only when the subclass both enables the big size and
      // supplies a dimension; the defaults return false and null.
      if (useBigSize() && getBigSize() != null) {
         dialog.setPreferredSize(getBigSize());
      }
      runDialog(dialog);
   }

   protected abstract DatabaseQueryTask<List<String>> getListTask();

   protected abstract String getObjectType();

   protected boolean runDialog(JDialog dialog) {
      return WizardLauncher.runDialog(dialog);
   }

   protected boolean useBigSize() {
      return false;
   }

   protected Dimension getBigSize() {
      return null;
   }

   @Override
   public void setArgs(String args) {
      this._args = args;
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
    * Called from the task's doWork with a new TaskResult; the subclass must call setStatus(true)
    * to report success, because the status starts false and doWork otherwise throws a
    * TaskException wrapping the stored exception.
    */
   protected abstract void commitActionTask(M model, TaskResult taskResult);

   protected void cancelActionTask(M model) {
   }

   protected void onActionTaskFailed(final RaptorTaskEvent event) {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            // the task may not have any message to show
            if (event.getTaskDescriptor().getMessage() != null) {
               MessageDialog.error(Ide.getMainWindow(), event
                  .getTaskDescriptor().getMessage(), UiResources
                     .getString("ERROR_TITLE"), null);
            }
         }
      });
   }

   protected void onActionTaskCompleted(final RaptorTaskEvent event) {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            // The dialog shows the task's message, which doWork copies from the TaskResult; it
            // appears only when the GENERIC_SUCCESS resource string exists.
            if (UiResources.getString("GENERIC_SUCCESS") != null) {
               MessageDialog.information(Ide.getMainWindow(), event
                  .getTaskDescriptor().getMessage(), UiResources
                     .getString("SUCCESS_TITLE"), null);
            }
         }
      });
   }

   protected boolean isActionTaskBackgroundable() {
      return false;
   }

   protected boolean isActionTaskCancellable() {
      return false;
   }

   protected void queueActionTask() throws TraversalException {
      // MODAL_OPTIONAL is used when the subclass lets the task run in the background, MODAL
      // otherwise.
      RaptorTask<Void> task = new RaptorTask<Void>(UiResources.getString(
         "PERFORM_ACTION"), true, isActionTaskBackgroundable() ? IRaptorTaskRunMode.MODAL_OPTIONAL
            : IRaptorTaskRunMode.MODAL) {
         @Override
         protected Void doWork() throws TaskException {
            TaskResult result = new TaskResult();
            commitActionTask(getModel(), result);
            // The message is copied before the status check, so both the success and the failure
            // dialogs can show it.
            this.setMessage(result.getMessage());
            if (!result.getStatus()) {
               throw new TaskException(result.getException());
            }
            return null;
         }
      };
      task.setCancellable(isActionTaskCancellable());
      // Each listener callback moves to the event thread before calling its hook, and the failed
      // and completed hooks then defer once more through their own invokeLater.
      task.getDescriptor().addListener(new RaptorTaskAdapter() {
         @Override
         public void taskScheduled(RaptorTaskEvent event) {
         }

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
         public void taskFinished(final RaptorTaskEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                  onActionTaskCompleted(event);
               }
            });
         }
      });
      RaptorTaskManager.getInstance().addTask(task);
   }

   /**
    * Returns null when there is no DBObject or when the connection lookup throws a DBException,
    * which is logged.
    */
   protected Connection getConnection() {
      Connection conn = null;
      try {
         DBObject oracleObj = getDBObject();
         conn = oracleObj != null ? Connections.getInstance().getConnection(
            oracleObj.getConnectionName()) : null;
      } catch (DBException ex) {
         Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex
            .getStackTrace()[0].toString(), ex);
      }
      return conn;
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

   private FSM createFSM() {
      FSM fsm = null;
      try {
         fsm = this.createFSMBuilder().getFSM();
      } catch (FSMInvalidException e) {
         // an invalid FSM leaves the wizard without one
      }
      return fsm;
   }

   /**
    * Ignores both arguments and only asks the context for its view.
    */
   protected void reloadParent(Map<String, Object> dictionary, DBObject oracleObj) {
      getContext().getView();
   }
}
