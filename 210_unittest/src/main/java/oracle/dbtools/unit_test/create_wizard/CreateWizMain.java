package oracle.dbtools.unit_test.create_wizard;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The create test wizard: the operation, the test's name and seeding, its startup, the arguments
 * and expected result of its first implementation, validations, teardown, and a summary. Finish
 * saves the test to the repository.
 */
public final class CreateWizMain {
    private CreateWizMain() {
    }

    /** Runs the wizard (the operation's connection preselected when named); true when a test was created. */
    public static boolean launch(String connectionName) {
        CreateWizContext ctx = new CreateWizContext();
        Namespace ns = new Namespace();
        ns.put(CreateWizPanel.CONTEXT, ctx);
        ns.put(CreateWizSelector.CONNECTION, connectionName);
        FSMWizard wizard;
        try {
            wizard = new FSMWizard(fsm(), ns);
        } catch (FSMInvalidException e) {
            throw new IllegalStateException(e);
        }
        wizard.setWizardTitle(CreateWizArb.getString(CreateWizArb.MAIN_TITLE));
        wizard.setRoadmapVisible(true);
        wizard.setSize(700, 550);
        if (!WizardLauncher.runDialog(wizard.getDialog(Ide.getMainWindow())) || ctx.getTest() == null) {
            return false;
        }
        if (ctx.getUseSeeding()) {
            ctx.getTest().removeAllImpls();
            ctx.getTest().createSeedImpls();
        }
        try {
            ctx.getTest().save(true);
            return true;
        } catch (ObjectUpdateException e) {
            Logger.getLogger(CreateWizMain.class.getName()).log(Level.WARNING, e.getMessage(), e);
            MessageDialog.error(Ide.getMainWindow(), e.getLocalizedMessage(), CreateWizArb.getString(CreateWizArb.MAIN_TITLE), null);
            return false;
        }
    }

    private static FSM fsm() throws FSMInvalidException {
        FSMBuilder b = new FSMBuilder();
        b.newStartState(new Step(CreateWizArb.getString(CreateWizArb.SELECTOR_STEP), CreateWizSelector.class), "OPTIONS"); //$NON-NLS-1$
        b.addStateTrans("OPTIONS_TRANS", "OPTIONS"); //$NON-NLS-1$ //$NON-NLS-2$
        b.newState("OPTIONS", new Step(CreateWizArb.getString(CreateWizArb.OPTIONS_STEP), CreateWizOptions.class), "STARTUP"); //$NON-NLS-1$ //$NON-NLS-2$
        b.addStateTrans("STARTUP_TRANS", "STARTUP"); //$NON-NLS-1$ //$NON-NLS-2$
        b.newState("STARTUP", new Step(CreateWizArb.getString(CreateWizArb.STARTUP_STEP), CreateWizStartup.class), "PARAMETERS"); //$NON-NLS-1$ //$NON-NLS-2$
        b.addStateTrans("PARAMETERS_TRANS", "PARAMETERS"); //$NON-NLS-1$ //$NON-NLS-2$
        b.newState("PARAMETERS", new Step(CreateWizArb.getString(CreateWizArb.PARAMETERS_STEP), CreateWizParameters.class), "VALIDATIONS"); //$NON-NLS-1$ //$NON-NLS-2$
        b.addStateTrans("VALIDATIONS_TRANS", "VALIDATIONS"); //$NON-NLS-1$ //$NON-NLS-2$
        b.newState("VALIDATIONS", new Step(CreateWizArb.getString(CreateWizArb.VALIDATIONS_STEP), CreateWizValidations.class), "TEARDOWN"); //$NON-NLS-1$ //$NON-NLS-2$
        b.addStateTrans("TEARDOWN_TRANS", "TEARDOWN"); //$NON-NLS-1$ //$NON-NLS-2$
        b.newState("TEARDOWN", new Step(CreateWizArb.getString(CreateWizArb.TEARDOWN_STEP), CreateWizTeardown.class), "SUMMARY"); //$NON-NLS-1$ //$NON-NLS-2$
        b.addStateTrans("SUMMARY_TRANS", "SUMMARY"); //$NON-NLS-1$ //$NON-NLS-2$
        b.newFinalState("SUMMARY", new Step(CreateWizArb.getString(CreateWizArb.SUMMARY_STEP), CreateWizSummary.class)); //$NON-NLS-1$
        return b.getFSM();
    }
}
