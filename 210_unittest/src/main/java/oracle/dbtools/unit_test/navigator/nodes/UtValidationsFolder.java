/*
 * A navigator folder with nothing beyond UtDefaultFolder, so it may have children.
 */
package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

public class UtValidationsFolder extends UtDefaultFolder {
    public UtValidationsFolder(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }
}
