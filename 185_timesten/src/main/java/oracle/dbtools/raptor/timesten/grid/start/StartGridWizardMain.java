/*
 * Builds and shows a three-step wizard that walks through management instances, data instances and
 * then database status. getInstance hands out one lazily created object, and launchWizard first
 * builds the state machine in getFSM, then wraps it in a dialog on the IDE main window. The dialog
 * is kept in a static field that getCurrentWizardDialog returns. Cancelling the wizard stops auto
 * refresh on the panel of the page that is showing.
 */
package oracle.dbtools.raptor.timesten.grid.start;

import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardListener;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BaseTraversablePanel;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

public class StartGridWizardMain
{
  static final String MGMT_STATE = "MgmtInstancesState";
  static final String INST_STATE = "InstancesState";
  static final String DB_STATE = "DatabasesState";
  static final String MGMT_TRANSITION = "Management";
  static final String INST_TRANSITION = "Instances";
  static final String DB_TRANSITION = "Database";
  
  private static StartGridWizardMain INSTANCE;
  private static Logger logger = Logger.getLogger(StartGridWizardMain.class.getName());
  /**
   * Holds the dialog opened most recently. It is static, so it is shared by every caller, and each
   * launch overwrites it.
   */
  private static WizardDialog _currentDialog;
  
  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized StartGridWizardMain getInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new StartGridWizardMain();      
    }
    return INSTANCE;
  }
  
  public void launchWizard()
  {
    FSM wizardFSM = getFSM();
    launchWizard(wizardFSM);
  }

  /**
   * Chains the steps start, then INST_STATE, then final DB_STATE. If the builder throws
   * FSMInvalidException, the error is logged at SEVERE and null is returned.
   */
  private static FSM getFSM()
  {
    Step stepMgmtInstances = new Step(Messages.getString("TimesTenGrid.mgmtInstStatus"), MgmtInstTraversablePanel.class, 
                                      TimesTenHelpID.GRID_START_MGMT_INSTS.toString());
    Step stepDataInstances = new Step(Messages.getString("TimesTenGrid.dataInstStatus"), DataInstTraversablePanel.class, 
                                      TimesTenHelpID.GRID_START_DATA_INSTS.toString());
    Step stepDatabases = new Step(Messages.getString("TimesTenGrid.databaseLoadStatus"), DatabaseTraversablePanel.class, 
                                  TimesTenHelpID.GRID_START_DB_LOAD_STATUS.toString());
    
    FSMBuilder fb = new FSMBuilder();
    
    // The start state gets no name here. The next call adds the transition out of it, under
    // INST_TRANSITION to INST_STATE.
    fb.newStartState(stepMgmtInstances, null);
    fb.addStateTrans(INST_TRANSITION, INST_STATE);
    // The third argument names the state that follows, so the data-instance step leads on to the
    // database step.
    fb.newState(INST_STATE, stepDataInstances, DB_STATE);
    fb.newFinalState(DB_STATE, stepDatabases);
    
    try
    {
      return fb.getFSM();
    }
    catch (FSMInvalidException e)
    {
      logger.log(Level.SEVERE, "Could not fire start grid wizard\n" + e.getMessage());
    }
    return null;
  }
  
  private void launchWizard(FSM fsm)
  {
    Namespace namespace = new Namespace();
    FSMWizard wizard = new FSMWizard(fsm, namespace);
    WizardDialog wizardDialog = new BigWizardDialog(wizard, Ide.getMainWindow());
    // Recorded before the dialog is run, so getCurrentWizardDialog can already see it.
    _currentDialog = wizardDialog;
    wizardDialog.setPreferredSize(new Dimension(850, 600));
    wizard.setDialog(wizardDialog);
    wizard.setWizardTitle(Messages.getString("TimesTenGrid.gridStartWizard"));
    wizard.addWizardListener(new WizardListener()
    {
      public void wizardSelectionChanged(WizardEvent event)
      {
      }

      public void wizardFinished(WizardEvent event)
      {
      }

      public void wizardApplyState(WizardEvent event)
      {
      }

      // Only the page showing at cancel time has its auto refresh stopped. Its content is cast to
      // BaseTraversablePanel to reach shutdownAutoRefresh.
      public void wizardCanceled(WizardEvent event)
      {
        ((BaseTraversablePanel)(DefaultTraversablePanel)event.getPage().getContent()).shutdownAutoRefresh();             
      }

    });
    wizard.setRoadmapVisible(true);
    // The dialog that actually runs is the one the wizard returns for the main window.
    WizardDialog fwd = wizard.getDialog(Ide.getMainWindow());
    WizardLauncher.runDialog(fwd);
  }
  
  public synchronized WizardDialog getCurrentWizardDialog()
  {
    return _currentDialog;
  }

}
