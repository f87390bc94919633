/*
 * Builds and shows the grid creation wizard as a finite state machine of four pages: grid
 * management info, data instances, DSG allocation and summary. getFSM wires the steps and their
 * transitions. launchWizard wraps the machine in a wizard dialog and keeps that dialog in a static
 * field for getCurrentWizardDialog.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.Dimension;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

public class TTGridWizMain {
    static final String       GRID_MGMT_INFO_STATE  = "GridMgmtInfoState";
    static final String       DATA_INSTANCES_STATE  = "DataInstancesState";
    static final String       DSG_ALLOC_STATE       = "DSGAllocState";
    static final String       SUMMARY_STATE         = "SummaryState";
    static final String       DATA_INSTANCES_TRANSITION = "DataInstances";
    static final String       DSG_ALLOC_TRANSITION  = "DSGAlloc";
    
    /**
     * Lazily created by getInstance; _currentDialog is shared by every launch and holds the most
     * recently opened dialog.
     */
    private static TTGridWizMain _INSTANCE;
    private static WizardDialog _currentDialog = null;

    public static TTGridWizMain getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new TTGridWizMain();
        }
        return _INSTANCE;

    }

    public void launchWizard() {
        launchWizard(getFSM());
    }

    /**
     * The first step is registered both as the start state and, under GRID_MGMT_INFO_STATE, as a
     * final state, and a DATA_INSTANCES_TRANSITION leads from it to the data instances step. Data
     * instances is followed by DSG allocation, which is followed by the final summary step. If the
     * builder rejects the machine, null is returned.
     */
    private static FSM getFSM() {
        FSMBuilder fsmBuilder = new FSMBuilder();
        Step step;

        /* starting state */
        step = new Step(Messages.getString("TimesTenGrid.gridInfo"), GridMgmtInfoTraversablePanel.class, TimesTenHelpID.GW_GRID_INFO.toString());
        fsmBuilder.newStartState(step, null);
        
        /* Add transition */
        fsmBuilder.addStateTrans(DATA_INSTANCES_TRANSITION, DATA_INSTANCES_STATE);
        
        /* end state */
        fsmBuilder.newFinalState(GRID_MGMT_INFO_STATE, step);
        
        /* Data Instance State Forward Transitions */
        step = new Step(Messages.getString("TimesTenGrid.DataInstances"), DataInstancesTraversablePanel.class, TimesTenHelpID.GW_DATA_INSTS.toString());        
        fsmBuilder.newState(DATA_INSTANCES_STATE, step, DSG_ALLOC_STATE);
        
        /* DSG Alloc State Forward Transitions */
        step = new Step(Messages.getString("TimesTenGrid.dsgAlloc"), DSGAllocTraversablePanel.class,TimesTenHelpID.GW_DSG_ALLOC.toString());
        fsmBuilder.newState(DSG_ALLOC_STATE, step, SUMMARY_STATE);
        
        /* end state */
        step = new Step(Messages.getString("TimesTenGrid.summary"), SummaryTraversablePanel.class, TimesTenHelpID.GW_SUMMARY.toString());        
        fsmBuilder.newFinalState(SUMMARY_STATE, step);
        
        try {
            return fsmBuilder.getFSM();
        } catch (FSMInvalidException e) {
        }
        return null;
    }

    /**
     * Each launch gets a new Namespace for the wizard's data, and the dialog is recorded in
     * _currentDialog before runDialog is called.
     */
    private void launchWizard(FSM fsm) {

        Namespace namespace = new Namespace();
        FSMWizard wizard = new FSMWizard(fsm, namespace);
        WizardDialog dialog = new BigWizardDialog(wizard, Ide.getMainWindow());
        _currentDialog = dialog;
        wizard.setDialog(dialog);
        dialog.setPreferredSize(new Dimension(800,650));
        wizard.setWizardTitle(Messages.getString("TimesTenGrid.simpleWizTitle"));
        wizard.setRoadmapVisible(true);
        WizardLauncher.runDialog(dialog);

    }
    
    public synchronized WizardDialog getCurrentWizardDialog() {
    	return _currentDialog;
    }
   
}
