/*
 * A navigator element for which UtEditorNode.createUtEditorNode makes no editor node.
 */
package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

public class UtParamElement extends UtDefaultElement {
    public UtParamElement(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }
}
