package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;

import java.awt.Component;
import java.lang.reflect.Constructor;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.ExceptionDialog;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorCreator;
import oracle.ide.editor.EditorInfo;
import oracle.ide.editor.OpenAbortedException;
import oracle.ide.feedback.FeedbackManager;
import oracle.ide.model.Node;
import oracle.ide.util.Assert;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ideimpl.editor.EditorBundle;
import oracle.ideimpl.editor.EditorException;

/**
 * EditorState provides the state of a single tab, which can
 * be exported or imported by a layout. It includes or provides
 * access to:
 * <ul>
 * <li>EditorFactory id and type
 * <li>Focused component
 * <li>Request the Editor instance.
 * </ul>
 * <p/>
 * This is a class, containing package protected data
 * in preference to an array of data, to avoid
 * duplication of code and potential for error.
 */
public final class EditorState implements EditorInfo {

    /**
     * Property keys for the scroll bar values written by saveStateInfo and read back by
     * applyLayoutInfo. Renaming one loses any value already stored under the old key.
     */
    private static final String KEY_XSCROLL_MIN = "xScrollMin";
    private static final String KEY_XSCROLL_MAX = "xScrollMax";
    private static final String KEY_XSCROLL_EXT = "xScrollExtent";
    private static final String KEY_XSCROLL_POS = "xScrollPos";
    private static final String KEY_YSCROLL_MIN = "yScrollMin";
    private static final String KEY_YSCROLL_MAX = "yScrollMax";
    private static final String KEY_YSCROLL_EXT = "yScrollExtent";
    private static final String KEY_YSCROLL_POS = "yScrollPos";
    /**
     * stealEditor uses this to find sibling states and tolerates null, but setEnabled requires it
     * to be non-null.
     */
    private SplitPaneState _parentSplitPaneState;
    private final EditorAddin _editorAddin;
    // Specified by getOrCreateEditor.
    private Editor _editor;
    private boolean _enabled = true;
    /**
     * Tracks whether open() was called on the current _editor. setEditor clears it, so every newly
     * attached editor, stolen ones included, gets open() again.
     */
    private boolean _opened = false;
    // May be specified subsequently
    private Component _focusedComponent;
    /**
     * Scroll bar state of the tab; all fields start at 0. saveStateInfo writes them as they are,
     * so a state never loaded saves max and extent as 0, not the 1000 that applyLayoutInfo falls
     * back to.
     */
    private int _xScrollMin;
    private int _xScrollMax;
    private int _xScrollExtent;
    private int _xScrollPos;
    private int _yScrollMin;
    private int _yScrollMax;
    private int _yScrollExtent;
    private int _yScrollPos;
    /**
     * Layout info loaded before the editor existed. It is applied once, on the first openEditor
     * call whose open() succeeds, and then dropped.
     */
    private StructuredPropertyAccess _layoutInfo;

    public EditorState(
            SplitPaneState parent,
            EditorAddin editorAddin) {
        _parentSplitPaneState = parent;
        _editorAddin = editorAddin;
    }

    SplitPaneState getParentSplitPaneState() {
        return _parentSplitPaneState;
    }

    /**
     * Get the EditorFactory for this EditorState.
     *
     * @return the EditorFactory for this editor.
     */
    public EditorAddin getEditorAddin() {
        return _editorAddin;
    }

    /**
     * Get the Editor instance for this EditorState.
     *
     * @return the EditorState Editor, or null of not yet created.
     */
    public Editor getEditor() {
        return _editor;
    }

    private Editor giveUpEditor() {
        // Detaches the editor without closing it. With _editor null afterwards, replaceEditor on
        // this state can no longer close an editor another state now owns.
        Editor ret = getEditor();
        setEditor(null);
        return ret;
    }

    /**
     * Create a new Editor suitable for this tab
     * using the factory, and setting the editor.
     */
    public Editor getOrCreateEditor(Context context) {
        // Only a newly created editor is checked for a non-null context; an editor already
        // attached is returned as is. Null is returned when creation fails.
        Editor ret = getEditor();
        if (ret == null) {
            ret = createEditor(context);
            // If the creation succeeds, ensure
            // non-null context.
            if (ret != null) {
                Assert.check(
                        ret.getContext() != null,
                        "The context of " + ret.getClass().getName()
                                + " is null");
            }
        }
        return ret;
    }

    /**
     * Create a new editor. This presumes that the editor
     * has not already been created.
     * The editor is created, its context is set and the layout manager's preferred layout information is
     * (re)set. Note that each editor may have its preferred layout info set
     * multiple times. This is necessary to autolayout the editor before showing
     * it.
     * After the editor is properly configured, the editor is {@link #replaceEditor(Editor) attached}
     * to this EditorState.
     *
     * @param context work context for a newly created editor
     * @return new editor instance or null, if editor couldn't be created. Failures are reported
     * using Problems window or Error dialog.
     */
    Editor createEditor(Context context) {
        Editor editor = null;
        // A non-splittable editor of the same addin in this tab group is moved here instead of
        // creating a second instance. This path skips timing, setContext and layout init, and
        // attaches with setEditor, so no previous editor is closed.
        Editor stolenEditor = stealEditor();
        if (stolenEditor != null) {
            // just reuse the stolen editor instance
            // don't create new editor in that case
            editor = stolenEditor;
            setEditor(stolenEditor);
        } else {
            try {
                // Ended in the finally block, which logs only when an editor exists.
                Assert.startTiming(this.getClass().getName(), null, false);
                EditorAddin editorAddin = getEditorAddin();
                // Addins implementing EditorCreator build the editor themselves. Others need an
                // editor class with a no-argument constructor, which may be non-public since
                // setAccessible is called. Either failure is reported and leaves editor null.
                if (editorAddin instanceof EditorCreator) {
                    try {
                        editor = ((EditorCreator) editorAddin).createEditor(context);
                        editor.setEditorAddin(editorAddin);
                    } catch (Exception e) {
                        FeedbackManager.reportException("Failed to create an instance of editor " +
                                editorAddin.getClass().getName(), e);
                    }
                } else {
                    Class editorClass = editorAddin.getEditorClass();
                    Constructor ctor;
                    try {
                        ctor = editorClass.getDeclaredConstructor();
                        ctor.setAccessible(true);
                        editor = (Editor) ctor.newInstance();
                        editor.setEditorAddin(editorAddin);
                    } catch (Exception e) {
                        FeedbackManager.reportException("Failed to create an instance of editor " +
                                editorClass.getName(), e);
                    }
                }

                if (editor != null) {
                    // An EditorException aborts: null is returned, the editor is not attached, and
                    // a dialog is shown only if the exception asks for feedback. Any other
                    // exception is shown, and creation carries on with layout and attaching.
                    try {
                        editor.setContext(context);
                    } catch (Exception e) {
                        if (e instanceof EditorException) {
                            boolean showFeedback = true;
                            showFeedback = ((EditorException) e).shouldShowFeedback();
                            if (showFeedback)
                                showExceptionDialog(e);
                            return null;
                        }
                        showExceptionDialog(e);
                    }

                    NbEditorManager editorManager = NbEditorManager.getInstance();
                    try {
                        // We need to repush preferred layout info state
                        // whenever we recreate a new Editor instance.
                        editorManager.initPreferredLayoutInfo(editor, context);
                    } catch (Exception e) {
                        // catch errors here, they are more tolerable then a complete failure
                        FeedbackManager.reportException("Problem activating preferred layout for editor " +
                                editor.getClass().getName(), e);
                    }

                    // Closes a previous editor only if it was opened, and resets _opened so
                    // openEditor will call open() on this one.
                    replaceEditor(editor);
                }
            } finally {
                if (editor != null) {
                    Node node = context.getNode();
                    // Can be node.getLongLabel() if the name of file is required
                    String nodeLabel = (node != null ? node.getShortLabel() : editor.getTabLabel());

                    Assert.endTiming(this.getClass().getName(),
                            "Opened " + editor.getDisplayName() + " for " + nodeLabel, null, false);
                }
            }
        }
        return editor;
    }

    /**
     * This method tries to find an EditorState associated
     * with an editor of the same type, which
     * is not splittable, and returns the <b>editor</b>
     * from the EditorState.
     *
     * @return Another editor, or null if not found.
     */
    private Editor stealEditor() {
        // The search stops at the first sibling state with the identical addin instance (compared
        // with ==). That state is left with no editor.
        Editor ret = null;
        // Only steal if editor not splittable.
        if (!isSplittable()) {
            EditorAddin editorAddin = getEditorAddin();
            // As the number of open tabs could be very large,
            // for performance we search only in the same group.
            SplitPaneState parentSplitPaneState = getParentSplitPaneState();
            if (parentSplitPaneState != null) {
                TabGroupState parentTabGroupState = parentSplitPaneState.getParentTabGroupState();
                if (parentTabGroupState != null) {
                    int splitPaneStateCount = parentTabGroupState.getSplitPaneStateCount();
                    for (int i = 0; ret == null && i < splitPaneStateCount; i++) {
                        SplitPaneState splitPaneState = parentTabGroupState.getSplitPaneState(i);
                        int editorStateCount = splitPaneState.getEditorStateCount();
                        for (int j = 0; ret == null && j < editorStateCount; j++) {
                            EditorState editorState = splitPaneState.getEditorState(j);
                            if (editorState != this) {
                                if (editorState.getEditorAddin() == editorAddin)

                                    // The other state's editor becomes this editor's
                                    ret = editorState.giveUpEditor();
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Return whether match the EditorCriteria
     *
     * @param editorCriteria EditorCriteria
     * @return whether match the EditorCriteria
     */
    public boolean match(EditorCriteriaImpl editorCriteria) {
        // Only the three types below can match; any other type returns false. The first needs a
        // non-null criteria editor. The second never matches an empty state, and there a null
        // editor class matches any editor.
        boolean ret = false;
        switch (editorCriteria.getType()) {
            case 3:
                ret = editorCriteria.getEditor().equals(_editor);
                break;
            case 10:
                if (_editor != null) {
                    Class editorClass = editorCriteria.getEditorClass();
                    ret = editorClass == null || editorClass.equals(_editor.getClass());
                }
                break;
            case 11:
                ret = this.equals(editorCriteria.getEditorInfo());
                break;
        }
        return ret;
    }

    /**
     * This method opens the current editor if not already open
     *
     * @return true if the editor successfully opened
     */
    boolean openEditor() {
        return openEditor(true);
    }

    /**
     * This method opens the current editor if not already open
     *
     * @param handleOpenAbortedExceptions opens the editor and do show default error message for OpenAbortedExcpetions
     * @return true if the editor successfully opened
     */
    boolean openEditor(boolean handleOpenAbortedExceptions) {
        // Assume that editor is really opened and reset to false, if exception was thrown
        boolean ret = true;
        // open() is attempted at most once per attached editor. _opened is set in finally even
        // when open() throws, so a failed editor is not retried until it is replaced.
        if (!_opened && _editor != null) {
            try {
                _editor.open();
                // Now when editor well opened apply saved layout properties
                if (_layoutInfo != null) {
                    applyLayoutInfo(_editor, _layoutInfo);
                    _layoutInfo = null;
                }
                NbEditorManager editorManager = NbEditorManager.getInstance();
                editorManager.whenEditorOpened(_editor);

            } catch (OpenAbortedException e) {
                if (handleOpenAbortedExceptions) {
                    showExceptionDialog(e);
                    // if exception occurs during the call of Editor.open
                    // the editor do not become opened, i.e. its save(), hide() and close()
                    // will not be called
                    ret = false;
                } else {
                    // Rethrown for the caller to handle; finally still marks the editor as opened.
                    throw e;
                }
            } catch (RuntimeException e) {
                // if exception occurs during the call of Editor.open
                // the editor do not become opened, i.e. its save(), hide() and close()
                // will not be called
                ret = false;
                FeedbackManager.reportException("Failed to open editor:", e);
            } finally {
                // Even if an exception is thrown
                // the editor is marked as opened.
                _opened = true;
            }
        }
        return ret;
    }

    /**
     * This method is invoked when an editor should
     * be replaced by another editor. It can both
     * set an initial value for the editor,
     * as well as replace the editor.
     *
     * @param editor The new editor.
     * @return true if the editor replace succeeded.
     */
    boolean replaceEditor(Editor editor) {

        boolean ret = true;

        NbEditorManager editorManager = NbEditorManager.getInstance();
        // Only an editor that was opened gets whenEditorClosed and close(). The method always
        // returns true.
        if (_opened && _editor != null) {
            editorManager.whenEditorClosed(_editor);
            _editor.close();
        }
        setEditor(editor);

        return ret;
    }

    private void setEditor(Editor editor) {
        // Every attachment resets _opened, whatever the editor's own state.
        _editor = editor;
        _opened = false;
    }

    /**
     * Get whether the tab is enabled.
     *
     * @return true of enabled, false otherwise.
     */
    public boolean isEnabled() {
        return _enabled;
    }

    /**
     * Specify whether the tab is enabled.
     *
     * @param enabled Whether the tab is enabled.
     */
    public void setEnabled(boolean enabled) {
        // The parent is notified only on an actual change.
        if (enabled != _enabled) {
            _enabled = enabled;
            SplitPaneState parentSplitPaneState = getParentSplitPaneState();
            parentSplitPaneState.whenEditorStateChanges(this);
        }
    }

    /**
     * Return the current focused component, as setup
     * by the focus manager. This is used so that focus
     * can be applied back. Clients must not
     * reply on the object's identity, as it
     * may change across releases. Only apply
     * focus to it.
     *
     * @return the focused component.
     */
    public Component getFocusedComponent() {
        return _focusedComponent;
    }

    /**
     * Store the current focused component, typically
     * before switching to another editor. This is
     * used so that focus
     * can be applied back. Clients must not
     * reply on the object's identity, as it
     * may change across releases. Only apply
     * focus to it.
     *
     * @param focusedComponent
     */
    public void setFocusedComponent(Component focusedComponent) {
        _focusedComponent = focusedComponent;
    }

    //--------------------------------------------------------------------
    // RE-FACTOR 1) The getters and setters for horizontal and vertical dims
    // should be in a nested little class, instead of being duplicated.
    // 2) The should go into a component which knows both about the visual editor's
    // scrolling properties, and the dimensions of the editor, rather than in
    // EditorState.
    //--------------------------------------------------------------------

    public int getXScrollPos() {
        return _xScrollPos;
    }

    public int getXScrollExtent() {
        return _xScrollExtent;
    }

    public int getXScrollMax() {
        return _xScrollMax;
    }

    public int getXScrollMin() {
        return _xScrollMin;
    }

    public void setXScrollExtent(int xScrollExtent) {
        _xScrollExtent = xScrollExtent;
    }

    public void setXScrollMax(int xScrollMax) {
        _xScrollMax = xScrollMax;
    }

    public void setXScrollMin(int xScrollMin) {
        _xScrollMin = xScrollMin;
    }

    public void setXScrollPos(int xScrollPos) {
        _xScrollPos = xScrollPos;
    }

    public int getYScrollPos() {
        return _yScrollPos;
    }

    public void setYScrollPos(int yScrollPos) {
        _yScrollPos = yScrollPos;
    }

    public int getYScrollExtent() {
        return _yScrollExtent;
    }

    public int getYScrollMax() {
        return _yScrollMax;
    }

    public int getYScrollMin() {
        return _yScrollMin;
    }

    public void setYScrollExtent(int yScrollExtent) {
        _yScrollExtent = yScrollExtent;
    }

    public void setYScrollMax(int yScrollMax) {
        _yScrollMax = yScrollMax;
    }

    public void setYScrollMin(int yScrollMin) {
        _yScrollMin = yScrollMin;
    }

    //--------------------------------------------------------------------
    // Propagate all methods in EditorManager.EditorState
    // accounting for possible type change over releases.
    //--------------------------------------------------------------------

    private EditorPathImpl getPath() {
        // Each call runs a full search through NbEditorManager, so every label and icon getter
        // below repeats it.
        EditorPathImpl editorPath = new EditorPathImpl();
        NbEditorManager.getInstance().searchEditor(editorPath, new EditorCriteriaImpl(this));
        return editorPath;
    }

    private TabGroupState getTabGroupState() {
        return getPath().getTabGroupState();
    }

    private Node getNode() {
        // The node comes from the context of the tab group holding this state, not from the
        // editor.
        return getTabGroupState().getContext().getNode();
    }

    @Override
    public Editor _getEditor() {
        return _editor;
    }

    public String _getShortLabel() {
        String ret = null;
        Node node = getNode();
        if (node != null)
            ret = node.getShortLabel();
        return ret;
    }

    public String _getLongLabel() {
        String ret = null;
        Node node = getNode();
        if (node != null)
            ret = node.getLongLabel();
        return ret;
    }

    public Icon _getIcon() {
        Icon ret = null;
        Node node = getNode();
        if (node != null)
            ret = node.getIcon();
        return ret;
    }

    void dump(String indent, boolean isActive) {
        // The active state is marked with "*"; output goes to standard output.
        String isActiveLabel = isActive ? "*" : "";
        String addinName = _editorAddin.getClass().getName();
        String editorClassName;
        if (_editor != null)
            editorClassName = " - " +_editor.getClass().getName();
        else
            editorClassName = "";
        System.out.println(indent + "EditorState - " +
                isActiveLabel + addinName + editorClassName);
    }

    public boolean isSplittable() {
        // Non-splittable states are the ones stealEditor moves editors between.
        return getEditorAddin().isDuplicable();
    }

    void saveStateInfo(StructuredPropertyAccess node) {
        //Now persist scroll bars info
        int xScrollMin = this.getXScrollMin();
        int xScrollMax = this.getXScrollMax();
        int xScrollExtent = this.getXScrollExtent();
        int xScrollPos = this.getXScrollPos();
        node.setProperty(KEY_XSCROLL_MIN, Integer.toString(xScrollMin));
        node.setProperty(KEY_XSCROLL_MAX, Integer.toString(xScrollMax));
        node.setProperty(KEY_XSCROLL_EXT, Integer.toString(xScrollExtent));
        node.setProperty(KEY_XSCROLL_POS, Integer.toString(xScrollPos));

        int yScrollMin = this.getYScrollMin();
        int yScrollMax = this.getYScrollMax();
        int yScrollExtent = this.getYScrollExtent();
        int yScrollPos = this.getYScrollPos();
        node.setProperty(KEY_YSCROLL_MIN, Integer.toString(yScrollMin));
        node.setProperty(KEY_YSCROLL_MAX, Integer.toString(yScrollMax));
        node.setProperty(KEY_YSCROLL_EXT, Integer.toString(yScrollExtent));
        node.setProperty(KEY_YSCROLL_POS, Integer.toString(yScrollPos));

        Editor editor = this.getEditor();
        if (editor != null) {
            editor.saveSettings(node);
        }
    }

    void loadStateInfo(StructuredPropertyAccess node) {

        // Deferred info replaces any earlier pending info and waits for openEditor. With an
        // existing editor it is applied at once, and a non-numeric value then throws
        // NumberFormatException to the caller.
        if (_editor == null) {
            // Editor instance isn't yet created, just hold
            // the saved state info aside for use when/if the editor
            // instance is actually created.
            _layoutInfo = node;
        } else {
            // Editor instance already exists,
            // now we just need to set its correct layout values
            applyLayoutInfo(_editor, node);
        }
    }

    StructuredPropertyAccess getStateInfo() {
        // Non-null only while loaded info is still waiting for the editor to open.
        return _layoutInfo;
    }

    /**
     * Apply the stored layout properties to the specified editor
     */
    private void applyLayoutInfo(Editor editor, StructuredPropertyAccess layoutInfo) {
        //Read in scroll bar info
        int xScrollMin = Integer.parseInt(layoutInfo.getProperty(KEY_XSCROLL_MIN, "0"));
        // Each missing key falls back to a default: min 0, max 1000, extent 1000, pos 0.
        int xScrollMax = Integer.parseInt(layoutInfo.getProperty(KEY_XSCROLL_MAX, "1000"));
        int xScrollExtent = Integer.parseInt(layoutInfo.getProperty(KEY_XSCROLL_EXT, "1000"));
        int xScrollPos = Integer.parseInt(layoutInfo.getProperty(KEY_XSCROLL_POS, "0"));
        this.setXScrollMin(xScrollMin);
        this.setXScrollMax(xScrollMax);
        this.setXScrollExtent(xScrollExtent);
        this.setXScrollPos(xScrollPos);

        int yScrollMin = Integer.parseInt(layoutInfo.getProperty(KEY_YSCROLL_MIN, "0"));
        int yScrollMax = Integer.parseInt(layoutInfo.getProperty(KEY_YSCROLL_MAX, "1000"));
        int yScrollExtent = Integer.parseInt(layoutInfo.getProperty(KEY_YSCROLL_EXT, "1000"));
        int yScrollPos = Integer.parseInt(layoutInfo.getProperty(KEY_YSCROLL_POS, "0"));
        this.setYScrollMin(yScrollMin);
        this.setYScrollMax(yScrollMax);
        this.setYScrollExtent(yScrollExtent);
        this.setYScrollPos(yScrollPos);

        // Editor settings load after the scroll values, from the same node saveStateInfo wrote to.
        editor.loadSettings(layoutInfo);
    }

    private static void showExceptionDialog(final Exception e) {

        // Do not use fireEditorException here, since that's for
        // justtifying status bar feedback, not something that
        // is uncaught.
        Runnable runnable = new Runnable() {

            public void run() {
                ExceptionDialog.showExceptionDialog(Ide.getMainWindow(),
                        e,
                        EditorBundle.getString(1),
                        EditorBundle.getString(0),
                        null);
            }
        };
        // ExceptionDialog is Swing UI, so it runs directly on the event dispatch thread and is
        // queued with invokeLater from any other thread. In the queued case the caller continues
        // before the dialog appears.
        if (SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeLater(runnable);
    }
}
