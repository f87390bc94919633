package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

/** A folder of the unit test navigator: its tree node queries its children. */
public class UtDefaultFolder extends UtDefaultElement {
    public UtDefaultFolder(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }

    @Override
    public boolean mayHaveChildren() {
        return true;
    }
}
