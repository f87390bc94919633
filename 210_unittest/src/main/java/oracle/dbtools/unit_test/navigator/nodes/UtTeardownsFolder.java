/*
 * A navigator folder with nothing beyond UtDefaultFolder, so it may have children.
 */
package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

public class UtTeardownsFolder extends UtDefaultFolder {
    public UtTeardownsFolder(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }
}
