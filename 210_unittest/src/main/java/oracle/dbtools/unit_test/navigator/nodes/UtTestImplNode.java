/*
 * A test implementation element that reports it may have children, and that
 * UtEditorNode.createUtEditorNode opens in a test editor node.
 */
package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

public class UtTestImplNode extends UtDefaultElement {
    public UtTestImplNode(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }

    @Override
    public boolean mayHaveChildren() {
        return true;
    }
}
