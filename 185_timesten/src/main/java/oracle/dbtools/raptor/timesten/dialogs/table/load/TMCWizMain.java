/*
 * Builds and runs the table-load wizard as a state machine of steps. After selecting tables the
 * user either customizes, analyzes, views the analysis results and loads, or goes straight to
 * loading. A single shared instance, made on the first getInstance call, holds a custom wizard
 * button that callers can relabel, show, enable and attach listeners to through the setters. The
 * button exists only after launchWizard has run, so those setters must be called after a launch.
 * Each launch makes a new button, so listeners on an earlier one do not carry over.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

public class TMCWizMain {
    /**
     * A step's next-state argument and each transition target must match one of these state names
     * exactly, or the steps are not linked.
     */
    static final String SELECT_STATE = "SelectState";
    static final String CUSTOMIZE_STATE = "CustomizeState";
    static final String ANALYZE_STATE = "AnalyzeState";
    static final String VIEW_ANALYSIS_RESULTS_STATE = "ViewAnalysisResultsState";
    static final String LOAD_STATE = "LoadState";
    static final String VIEW_SUMMARY_STATE = "ViewSummaryState";
    /**
     * Transition names; only CUSTOMIZE_TRANSITION and LOAD_TRANSITION are used in this class.
     */
    static final String SELECT_TRANSITION = "Select";
    static final String CUSTOMIZE_TRANSITION = "Customize";
    static final String ANALYZE_TRANSITION = "Analyze";
    static final String VIEW_ANALYSIS_RESULTS_TRANSITION = "ViewAnalysisResults";
    static final String LOAD_TRANSITION = "Load";
    static final String VIEW_SUMMARY_TRANSITION = "ViewSummary";

    private static TMCWizMain INSTANCE;
    private JButton _customButton;

    /**
     * Lazily creates the shared instance, which later launches reuse.
     */
    public static TMCWizMain getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TMCWizMain();
        }

        return INSTANCE;
    }

    public void launchWizard(DBObject dbObject) {
        // The TimesTen version is recorded from the database object before the state machine is
        // built and the wizard runs.
        Common.setTTVersion(dbObject);
                launchWizard(getFSM(), dbObject);
    }

    private static FSM getFSM() {
        FSMBuilder builder = new FSMBuilder();
        // The start step has no default next state; its exits are the two transitions added right
        // after it.
        builder.newStartState(new Step(Messages.getString("LoadTablesFromOracle.selectTables"),
        SelectTablesTraversablePanel.class, "f1_help_id_for_selectStep"),
                null);
            builder.addStateTrans(CUSTOMIZE_TRANSITION, CUSTOMIZE_STATE);

        builder.addStateTrans(LOAD_TRANSITION, LOAD_STATE);

        builder.newState(
                CUSTOMIZE_STATE,
                new Step(Messages.getString("LoadTablesFromOracle.customizeTMC"),
                        CustomizeTMCTraversablePanel.class, "f1_help_id_for_customizeStep"),
                ANALYZE_STATE);
        builder.newState(
                ANALYZE_STATE,
                new Step(Messages.getString("LoadTablesFromOracle.analyze"),
                        AnalyzeTraversablePanel.class, "f1_help_id_for_analyzeStep"),
                VIEW_ANALYSIS_RESULTS_STATE);

        builder.newState(
                VIEW_ANALYSIS_RESULTS_STATE,
                new Step(Messages.getString("LoadTablesFromOracle.viewAR"),
                        ViewARTraversablePanel.class, "f1_help_id_for_viewAnalysisResultsStep"),
                LOAD_STATE);

        // Loading is the final state, reached from the analysis results step or directly from
        // selection.
        builder.newFinalState(
                        LOAD_STATE,
                        new Step(Messages.getString("LoadTablesFromOracle.loadTables"),
                                LoadTraversablePanel.class, "f1_help_id_for_loadStep"));

        // If the builder rejects the graph, null is returned and passed on to the wizard.
        try {
            return builder.getFSM();
        } catch (FSMInvalidException e) {
            return null;
        }
    }

    private void launchWizard(FSM fsm, DBObject dbObject) {
        Namespace space = new Namespace();

        // The database object is stored in the namespace under the key DBOBJECT, and that
        // namespace is given to the wizard.
        space.put("DBOBJECT", dbObject);

        // Starts hidden and disabled, so it stays out of view until a caller turns it on.
        _customButton = new JButton();
        _customButton.setEnabled(false);
        _customButton.setVisible(false);

        FSMWizard wizard = new FSMWizard(fsm, space);
        wizard.addCustomButton(_customButton);

          WizardDialog dialog = new BigWizardDialog(wizard, Ide.getMainWindow());
        wizard.setDialog(dialog);

        dialog.setPreferredSize(new Dimension(950, 580));
        wizard.setWizardTitle(Messages.getString("LoadTablesFromOracle.loadTablesTitle"));
        wizard.setRoadmapVisible(false);

        WizardLauncher.runDialog(wizard.getDialog(Ide.getMainWindow()));
    }

    public void setCustomButtonText(String text) {
        _customButton.setText(text);
    }

    public void setCustomButtonEnabled(boolean b) {
        _customButton.setEnabled(b);
    }

    public void setCustomButtonVisible(boolean b) {
        _customButton.setVisible(b);
    }

    public void addActionListenerCustomButton(ActionListener listener) {
        _customButton.addActionListener(listener);
    }

    public void removeActionListenerCustomButton(ActionListener listener) {
        _customButton.removeActionListener(listener);
    }
}
