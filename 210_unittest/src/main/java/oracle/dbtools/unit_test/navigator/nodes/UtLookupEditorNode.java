/*
 * Editor node made for lookup data type elements; all behavior comes from UtEditorNode.
 */
package oracle.dbtools.unit_test.navigator.nodes;

public class UtLookupEditorNode extends UtEditorNode {
    public UtLookupEditorNode(UtDefaultElement element) {
        super(element);
    }
}
