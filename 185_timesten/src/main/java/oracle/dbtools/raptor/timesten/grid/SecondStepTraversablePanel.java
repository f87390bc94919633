/*
 * Wraps a SecondStepPanel in a wizard step that always leads to the "DSGAlloc" step. Entering
 * forward passes the context to the panel and loads the previous step's data. Leaving forward
 * either validates or stores the host list under HOSTS, depending on "Ready".
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.raptor.timesten.grid.object.InvalidInputException;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Second step is host selection (if creating from scratch) or instances assignment (if creating from template)
 */
public class SecondStepTraversablePanel extends DefaultTraversablePanel {
    protected SecondStepPanel _secondStepPanel;

    /**
     * Constructor
     */
    public SecondStepTraversablePanel() {
        super();
        this.setLayout(new GridBagLayout());
    }

    /**
     * Add the panel of the second step
     */
    protected void addImplPanel() {
        // _secondStepPanel must be assigned before this runs and before onEntry is called.
        this.add(_secondStepPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Entered into the panel
     */
    @Override
    public void onEntry(TraversableContext data) {
        // "Ready" is cleared on every entry, so the next forward exit validates unless something
        // sets it again.
        data.remove("Ready");
        data.getWizardCallbacks().wizardEnableButtons(true, true, false);
        if (data.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            _secondStepPanel.setDataContext(data);
            _secondStepPanel.setDataFromPreviousStep();
        }
    }

    /**
     * Exited from the panel
     */
    @Override
    public void onExit(TraversableContext data) throws TraversalException {
        if (data.getDirection() == TraversableContext.BACKWARD_TRAVERSAL) {
            return;
        }
        // K_SAFETY must already be in the context as an Integer; it is read before the "Ready"
        // check even though only the HOSTS branch uses it.
        int kSafety = (Integer) data.get("K_SAFETY");
        // Without "Ready", an InvalidInputException becomes a TraversalException, which keeps the
        // wizard on this step.
        if (data.get("Ready") == null) {
            try {
                _secondStepPanel.setDataContext(data);
                _secondStepPanel.validateInput();
            } catch (InvalidInputException e) {
                throw new TraversalException(e.getMessage());
            }
        } else {
            data.put("HOSTS", _secondStepPanel.getHostList(kSafety));
        }
    }

    @Override
    public Object getExitTransition() {
        return getTransition();
    }

    private Object getTransition() {
        return "DSGAlloc";
    }
}
