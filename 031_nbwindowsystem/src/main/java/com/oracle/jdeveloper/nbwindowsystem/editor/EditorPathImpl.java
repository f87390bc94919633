/*
 * Locates one editor's saved state through a chain of indexes: the tab group, then the
 * TabGroupState at fixed index 0, then the SplitPaneState at _panePos, then the EditorState at
 * _editorPos. Each public getter walks the chain from the top and returns null at the first
 * missing link or index out of range. With the default indexes of -1, or with no tab group, every
 * state getter yields null.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import oracle.ide.editor.EditorPath;

public final class EditorPathImpl extends EditorPath {
    /**
     * Possible values of _editorStatus, which starts as UNKNOWN.
     */
    public static final int EDITOR_STATUS_UNKNOWN = 0;
    public static final int EDITOR_STATUS_ACTIVE = 1;
    public static final int EDITOR_STATUS_EXISTS = 2;
    public static final int EDITOR_STATUS_NEW = 3;
    
    private TabGroup tabGroup;
    /**
     * Always 0, so the first TabGroupState of the tab group is used.
     */
    final int _tabGroupStatePos = 0;

    /** Index of SplitPaneState in TabGroupState that represents the Editor window. */
    int _panePos = -1;

    /** Index of EditorState in SplitPaneState that represents this editor */
    int _editorPos = -1;

    /** Status of the editor. Is an EDITOR_STATUS_ value. */
    int _editorStatus = EDITOR_STATUS_UNKNOWN;


    /**
     * With no tab group set, getTabGroupState, getSplitPaneState and getEditorState all return
     * null until setTabGroup is called.
     */
    public EditorPathImpl() {
        tabGroup = null;
    }

    @Override
    public String toString() {
        return "[_tabGroup=" + tabGroup + ";_tabGroupStatePos=" +
               _tabGroupStatePos + ";_panePos=" + _panePos +
               ";_editorPos=" + _editorPos + "]";
    }

    public TabGroup getTabGroup() {
        return this.tabGroup;
    }

    public TabGroupState getTabGroupState() {
        TabGroup tabGroup = getTabGroup();
        return getTabGroupState(tabGroup);
    }

    private TabGroupState getTabGroupState(TabGroup tabGroup) {
        TabGroupState tabGroupState = null;
        // Guards an empty tab group: with a state count of 0 the check 0 < 0 fails and the result
        // is null.
        if (tabGroup != null && _tabGroupStatePos < tabGroup.getTabGroupStateCount()) {
            tabGroupState = tabGroup.getTabGroupState(_tabGroupStatePos);
        }
        return tabGroupState;
    }

    public SplitPaneState getSplitPaneState() {
        TabGroupState tabGroupState = getTabGroupState();
        return getSplitPaneState(tabGroupState);
    }

    private SplitPaneState getSplitPaneState(TabGroupState tabGroupState) {
        SplitPaneState splitPaneState = null;
        // The lower bound rejects the unset value of -1. The upper bound rejects an index past the
        // end: with _panePos 2 and two split pane states, 2 < 2 fails and the result is null.
        if (tabGroupState != null && 0 <= _panePos &&
            _panePos < tabGroupState.getSplitPaneStateCount()) {
            splitPaneState = tabGroupState.getSplitPaneState(_panePos);
        }
        return splitPaneState;
    }

    public EditorState getEditorState() {
        SplitPaneState splitPaneState = getSplitPaneState();
        return getEditorState(splitPaneState);
    }

    private EditorState getEditorState(SplitPaneState splitPaneState) {
        EditorState editorState = null;
        // Same bounds rule as the split pane: with _editorPos -1, or with an index not less than
        // the editor state count, the result is null.
        if (splitPaneState != null && 0 <= _editorPos &&
            _editorPos < splitPaneState.getEditorStateCount()) {
            editorState = splitPaneState.getEditorState(_editorPos);
        }
        return editorState;
    }

    public int getEditorStatus() {
        return _editorStatus;
    }

    /**
     * Only the root of the chain changes; the pane and editor indexes are kept and are applied to
     * the new tab group's states.
     */
    public void setTabGroup(TabGroup tabGroup) {
        this.tabGroup = tabGroup;
    }
}
