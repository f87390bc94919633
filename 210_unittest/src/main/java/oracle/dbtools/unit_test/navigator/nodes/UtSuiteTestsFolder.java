package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

/** A folder under a suite: its tree node lists the suite's own items by the suite's id. */
public class UtSuiteTestsFolder extends UtDefaultFolder {
    private final String _suiteId;

    public UtSuiteTestsFolder(String name, String toolTip, Icon icon, String suiteId) {
        super(name, toolTip, icon);
        _suiteId = suiteId;
    }

    public String getSuiteId() {
        return _suiteId;
    }
}
