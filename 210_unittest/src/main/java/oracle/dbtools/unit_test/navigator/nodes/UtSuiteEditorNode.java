/*
 * Editor node made for suite and nested suite elements; all behavior comes from UtEditorNode.
 */
package oracle.dbtools.unit_test.navigator.nodes;

public class UtSuiteEditorNode extends UtEditorNode {
    public UtSuiteEditorNode(UtDefaultElement element) {
        super(element);
    }
}
