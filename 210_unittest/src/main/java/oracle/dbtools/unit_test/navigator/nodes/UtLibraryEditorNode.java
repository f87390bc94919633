/*
 * Editor node made for startup, teardown, validation and dynamic value query elements.
 */
package oracle.dbtools.unit_test.navigator.nodes;

public class UtLibraryEditorNode extends UtEditorNode {
    public UtLibraryEditorNode(UtDefaultElement element) {
        super(element);
    }
}
