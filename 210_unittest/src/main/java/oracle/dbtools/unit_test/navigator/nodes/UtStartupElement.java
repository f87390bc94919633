/*
 * A navigator element that UtEditorNode.createUtEditorNode opens in a library editor node.
 */
package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

public class UtStartupElement extends UtDefaultElement {
    public UtStartupElement(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }
}
