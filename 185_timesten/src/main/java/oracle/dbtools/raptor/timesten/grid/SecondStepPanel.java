/*
 * Base panel for the wizard's second step, whose hooks do nothing by default.
 * SecondStepTraversablePanel sets the context and then calls setDataFromPreviousStep on forward
 * entry, and validateInput or getHostList on exit.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.raptor.timesten.grid.object.InvalidInputException;
import oracle.ide.panels.TraversableContext;

public class SecondStepPanel extends JPanel {
    protected TraversableContext dataContext;

    public SecondStepPanel() {
    }

    public void setDataContext(TraversableContext dataContext) {
        this.dataContext = dataContext;
    }

    protected void setDataFromPreviousStep() {
    }

    protected void validateInput() throws InvalidInputException {
    }

    /**
     * Returns null here; SecondStepTraversablePanel stores whatever this returns under HOSTS.
     */
    protected List<DataInstancesPanel.Host> getHostList(int kSafety) {
        return null;
    }
}
