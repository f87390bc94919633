/*
 * A navigator folder with nothing beyond UtDefaultFolder, so the tree treats it as able to have
 * children.
 */
package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

public class UtTeardownTypesFolder extends UtDefaultFolder {
    public UtTeardownTypesFolder(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }
}
