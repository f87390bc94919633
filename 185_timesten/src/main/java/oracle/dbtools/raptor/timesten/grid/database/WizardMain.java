/*
 * Builds a two-state wizard on each launchWizard call and runs it in a dialog over the main
 * window. The dialog is kept in a static field, so code holding the single instance can reach the
 * running wizard through getCurrentWizardDialog.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.Dimension;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

/**
 * Builds and launches the wizard that creates a database of the current grid: its definition's
 * attributes ({@link WizardAttributesDefinition}), then, through its "Distribute" transition, the
 * distribution of the database over the grid's data instances ({@link DistributionTraversablePanel}).
 */
public class WizardMain {
    static final String DISTRIBUTE_STATE = "DistributeState"; //$NON-NLS-1$
    static final String DISTRIBUTE_TRANSITION = "Distribute"; //$NON-NLS-1$

    private static WizardMain _INSTANCE;
    /**
     * Replaced on every launch and never cleared, so it holds the last dialog that was shown.
     */
    private static WizardDialog _currentDialog = null;

    public static synchronized WizardMain getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new WizardMain();
        }
        return _INSTANCE;
    }

    public void launchWizard() {
        FSMBuilder fb = new FSMBuilder();
        fb.newStartState(new Step(Messages.getString("TimesTenGrid.newDBDef"), WizardAttributesDefinition.class), null); //$NON-NLS-1$
        // Registers the Distribute transition, which leads to DISTRIBUTE_STATE, the name the final
        // state is created under on the next line.
        fb.addStateTrans(DISTRIBUTE_TRANSITION, DISTRIBUTE_STATE);
        fb.newFinalState(DISTRIBUTE_STATE, new Step(Messages.getString("TimesTenGrid.instanceDist"), DistributionTraversablePanel.class)); //$NON-NLS-1$
        FSM fsm;
        try {
            fsm = fb.getFSM();
        } catch (FSMInvalidException e) {
            // An invalid state machine ends the call without any message: no dialog is created and
            // _currentDialog keeps its previous value.
            return;
        }
        FSMWizard wizard = new FSMWizard(fsm, new Namespace());
        WizardDialog dialog = new BigWizardDialog(wizard, Ide.getMainWindow());
        // Stored before the dialog runs, so getCurrentWizardDialog can return it while the wizard
        // is open.
        _currentDialog = dialog;
        wizard.setDialog(dialog);
        dialog.setPreferredSize(new Dimension(800, 650));
        wizard.setWizardTitle(Messages.getString("TimesTenGrid.newDatabase")); //$NON-NLS-1$
        wizard.setRoadmapVisible(true);
        WizardLauncher.runDialog(dialog);
    }

    public synchronized WizardDialog getCurrentWizardDialog() {
        return _currentDialog;
    }
}
