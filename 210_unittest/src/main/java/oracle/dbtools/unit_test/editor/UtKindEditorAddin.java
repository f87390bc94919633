package oracle.dbtools.unit_test.editor;

import oracle.ide.model.Element;

/**
 * The addin of the editor of one kind of unit test object: it edits the editor nodes of its kind
 * (weight 1) and no others (NaN), so that an open editor is only reused for its own kind.
 */
public class UtKindEditorAddin extends UtEditorAddin {
    private final Class<?> _nodeClass;
    private final Class<?> _editorClass;

    /** Made by the host from the unit test extension's manifest: the class of the editor nodes and of their editor. */
    public UtKindEditorAddin(String nodeClass, String editorClass) throws ClassNotFoundException {
        _nodeClass = Class.forName(nodeClass);
        _editorClass = Class.forName(editorClass);
    }

    @Override
    public Class getEditorClass() {
        return _editorClass;
    }

    @Override
    public float getEditorWeight(Element element) {
        return _nodeClass.isInstance(element) ? 1f : Float.NaN;
    }
}
