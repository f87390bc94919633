package oracle.dbtools.raptor.ui.panels;

import java.util.List;

/**
 * A shuttle of names: the available ones on one side, the chosen ones on the other.
 */
public class ShuttlePanel extends oracle.dbtools.raptor.controls.ShuttlePanel<String> {
    private static final long serialVersionUID = 1L;

    public ShuttlePanel() {
    }

    /** The available names and those chosen at first. */
    public ShuttlePanel(List<String> available, List<String> selected) {
        setLists(available, selected);
    }

    /** The chosen names. */
    public List<String> getSelected() {
        return getToList();
    }

    public javax.swing.JPanel getPanel() {
        return this;
    }
}
