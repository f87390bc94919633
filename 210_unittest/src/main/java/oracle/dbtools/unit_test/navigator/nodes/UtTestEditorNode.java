/*
 * Editor node made for test, suite test and test implementation elements; all behavior comes from
 * UtEditorNode.
 */
package oracle.dbtools.unit_test.navigator.nodes;

public class UtTestEditorNode extends UtEditorNode {
    public UtTestEditorNode(UtDefaultElement element) {
        super(element);
    }
}
