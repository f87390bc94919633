package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

/** An item of a suite: it knows the suite it belongs to. */
public class UtSuiteTestNode extends UtDefaultElement {
    private String _suiteId;

    public UtSuiteTestNode(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }

    public String getSuiteId() {
        return _suiteId;
    }

    public void setSuiteId(String suiteId) {
        _suiteId = suiteId;
    }
}
