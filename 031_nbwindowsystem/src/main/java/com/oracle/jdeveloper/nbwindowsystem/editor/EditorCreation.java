/*
 * A mutable holder that passes the open-editor options, a list of editor add-ins and an
 * EditorPathImpl between the steps of creating an editor. Values are stored and returned
 * unchanged, with no checks, and stay null until they are set.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import java.util.List;

import oracle.ide.editor.OpenEditorOptions;

/**
 * Container class for the transfer of state and objects during the creation of editors
 */
public final class EditorCreation {
    private OpenEditorOptions _openEditorOptions;
    /**
     * A raw List, so the element type is not enforced; the code that writes it and the code that
     * reads it must agree on that type.
     */
    private List _editorAddins;
    private EditorPathImpl _editorPath;

    public EditorCreation() {
        super();
    }

    public void setOpenEditorOptions(OpenEditorOptions openEditorOptions) {
        _openEditorOptions = openEditorOptions;
    }

    public OpenEditorOptions getOpenEditorOptions() {
        return _openEditorOptions;
    }


    public List getEditorAddins() {
        return _editorAddins;
    }

    public void setEditorAddins(List editorAddins) {
        _editorAddins = editorAddins;
    }

    public void setEditorPath(EditorPathImpl editorPath) {
        _editorPath = editorPath;
    }

    public EditorPathImpl getEditorPath() {
        return _editorPath;
    }
}
