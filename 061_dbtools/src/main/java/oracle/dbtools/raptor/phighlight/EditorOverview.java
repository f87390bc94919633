package oracle.dbtools.raptor.phighlight;

import oracle.javatools.editor.BasicEditorOverview;

/**
 * An editor with an overview strip, where the highlighters mark what they find.
 */
public interface EditorOverview {
    BasicEditorOverview getEditorOverview();

    /** The gutter of the editor the overview belongs to. */
    oracle.javatools.editor.gutter.LineGutterPlugin getGutter();
}
