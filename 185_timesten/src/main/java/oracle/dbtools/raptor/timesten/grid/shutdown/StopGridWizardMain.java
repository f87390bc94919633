/*
 * Builds and opens the grid stop wizard as a single shared launcher. getFSM chains three pages
 * (database load status, data instances, then management instances, the final state) into a state
 * machine. launchWizard puts that machine in a large dialog titled from the messages bundle, with
 * the roadmap shown. On cancel, the current page's auto refresh is stopped so it does not keep
 * running once the dialog is gone.
 */
package oracle.dbtools.raptor.timesten.grid.shutdown;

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

/**
 * Main class for Stop Grid Wizard. 
 * 
 */

public class StopGridWizardMain {
    /**
     * State and transition names for the wizard's state machine; INST_TRANSITION and the
     * INST_STATE and MGMT_STATE names are used to chain the pages in getFSM.
     */
    static final String DB_STATE = "DatabasesState";
    static final String INST_STATE = "InstancesState";
    static final String MGMT_STATE = "MgmtInstancesState";
    
    static final String DB_TRANSITION = "Database";
    static final String INST_TRANSITION = "Instances";
    static final String MGMT_TRANSITION = "Management";
    
    private static StopGridWizardMain INSTANCE;
    private static Logger logger = Logger.getLogger(StopGridWizardMain.class.getName());
    
    /**
     * Lazily creates the single launcher; synchronized so two callers cannot each create one.
     */
    public static synchronized StopGridWizardMain getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StopGridWizardMain();
        }
        return INSTANCE;
    }

    public void launchWizard() {
        launchWizard(getFSM());
    }

    private static FSM getFSM() {
        Step databaseStep = new Step(Messages.getString("TimesTenGrid.databaseLoadStatus"), DatabaseTraversablePanel.class,
                TimesTenHelpID.GRID_SHUTDOWN_DB_LOAD_STATUS.toString());
        Step instancesStep = new Step(Messages.getString("TimesTenGrid.dataInstStatus"), DataInstTraversablePanel.class,
                TimesTenHelpID.GRID_SHUTDOWN_DATA_INSTS.toString());
        Step mgmtStep = new Step(Messages.getString("TimesTenGrid.mgmtInstStatus"), MgmtInstTraversablePanel.class,
                TimesTenHelpID.GRID_SHUTDOWN_MGMT_INSTS.toString());
        FSMBuilder fsmb = new FSMBuilder();
        // The database page starts the wizard, and the INST_TRANSITION transition from it leads to
        // the instances state.
        fsmb.newStartState(databaseStep, null);
        fsmb.addStateTrans(INST_TRANSITION, INST_STATE);
        // The instances state names MGMT_STATE as where it leads, and the management page ends the
        // wizard.
        fsmb.newState(INST_STATE, instancesStep, MGMT_STATE );
        fsmb.newFinalState(MGMT_STATE, mgmtStep);
        try {
            FSM fsm = fsmb.getFSM();
            return fsm;
        } catch (FSMInvalidException e) {
            // On an invalid machine the error is logged and null is returned, so no FSM is handed
            // back.
            logger.log(Level.SEVERE, "Could not fire stop grid wizard\n" + e.getMessage());
        }
        return null;
    }

    private void launchWizard(FSM fsm) {
        Namespace domain = new Namespace();
        FSMWizard wizard = new FSMWizard(fsm, domain);
        WizardDialog wd = new BigWizardDialog(wizard, Ide.getMainWindow());
        // Sets the dialog's preferred size to 850 by 600 pixels.
        wd.setPreferredSize(new Dimension(850, 600));
        wizard.setDialog(wd);
        wizard.setWizardTitle(Messages.getString("TimesTenGrid.gridStopWizard"));
        wizard.addWizardListener(new WizardListener() {

            @Override
            public void wizardSelectionChanged(WizardEvent event) {

            }

            @Override
            public void wizardFinished(WizardEvent event) {

            }

            @Override
            public void wizardCanceled(WizardEvent event) {
                // The page's content is cast to BaseTraversablePanel, so every page in this wizard
                // must extend it for the cast to succeed.
                BaseTraversablePanel panel = (BaseTraversablePanel) ((DefaultTraversablePanel) event.getPage().getContent());
                panel.shutdownAutoRefresh();
            }

            @Override
            public void wizardApplyState(WizardEvent event) {

            }
        });

        wizard.setRoadmapVisible(true);
        // Shows the dialog built for the main window.
        WizardLauncher.runDialog(wizard.getDialog(Ide.getMainWindow()));
    }
    
}
