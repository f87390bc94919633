/*
 * Keeps the state of one tab group entry for a single node: its context, the list of split panes
 * showing that node, which pane is current, and a shared table of non-splittable editors reserved
 * by one pane. Panes are added through createSplitPaneState and addSplitPaneState or rebuilt by
 * loadStateInfo, and the current position and reservations are updated as editors are activated,
 * split or closed. The instance observes the context's node, so close, rename and attribute
 * messages arrive through update and are forwarded to the parent tab group. Changes to the current
 * pane, node number or node state are reported to the parent through its whenCurrentEditorChanges,
 * whenTabGroupStateChanged and whenEditorActivated callbacks.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.DefaultStructuredPropertyAccess;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ideimpl.editor.DefaultEditorManager;

public final class TabGroupState implements Observer {

    private TabGroup _parentTabGroup;
    private Context _context;
    /**
     * Index into _splitPaneStates of the current pane, or -1 while no pane is current; the first
     * added pane moves it to 0.
     */
    private int _currentSplitPanePos = -1;
    private final ArrayList _splitPaneStates = new ArrayList();
    private StructuredPropertyAccess _structuredPropertyAccess;
    /**
     * Node number persisted as "accelerator"; -1 means none, and isExplicit treats any value of 0
     * or more as explicit.
     */
    private int _acceleratorNo = -1;
    /**
     * One slot per editor addin position, sized from the addin list; a non-null slot names the
     * only pane whose editor at that position stays enabled.
     */
    private SplitPaneState[] _reservedEditors;
    private List _editorAddins;

    /**
     * Takes the context and addin list from the creation request, so the node is observed and the
     * reservation table is sized before any pane is added.
     */
    public TabGroupState(TabGroup parentTabGroup, EditorCreation editorCreation) {
        super();
        _parentTabGroup = parentTabGroup;
        OpenEditorOptions openEditorOptions = editorCreation.getOpenEditorOptions();
        Context context = openEditorOptions.getContext();
        setContext(context);
        List addins = editorCreation.getEditorAddins();
        setEditorAddins(addins);
    }

    /**
     * Leaves context, addins and the reservation table unset; they must be filled, as
     * loadStateInfo does, before addSplitPaneState runs, since it reads the reservation table.
     */
    TabGroupState(TabGroup parentTabGroup) {
        super();
        _parentTabGroup = parentTabGroup;
    }

    public void setParentTabGroup(TabGroup parentTabGroup) {
        _parentTabGroup = parentTabGroup;
    }

    public TabGroup getParentTabGroup() {
        return _parentTabGroup;
    }

    /**
     * Builds a pane for the request and selects the editor whose class was asked for, or position
     * 0 when no class is given or none matches. The pane is not added to this state, and null is
     * returned when the pane rejects that editor position.
     */
    public SplitPaneState createSplitPaneState(EditorCreation editorCreation) {
        SplitPaneState ret = null;
        SplitPaneState splitPaneState = new SplitPaneState(editorCreation, this);
        int editorClassPos = 0;
        Class editorClass = editorCreation.getOpenEditorOptions().getEditorClass();
        if (editorClass != null) {
            int pos = splitPaneState.searchEditorPos(editorClass);
            if (pos != -1) {
                editorClassPos = pos;
            }
        }
        if (splitPaneState.setCurrentEditorStatePos(editorClassPos)) {
            ret = splitPaneState;
        }
        return ret;
    }

    /**
     * The first pane added becomes current. Each editor of the new pane is then enabled only if
     * its position is unreserved or reserved by this same pane, so an editor already reserved by
     * another pane starts disabled here.
     */
    public void addSplitPaneState(SplitPaneState splitPaneState) {
        _splitPaneStates.add(splitPaneState);
        if (_currentSplitPanePos == -1) {
            setCurrentSplitPanePos(0);
        }

        int editorStatesCount = splitPaneState.getEditorStateCount();
        for (int i = 0; i < editorStatesCount; i++) {
            EditorState editorState = splitPaneState.getEditorState(i);
            SplitPaneState reservedEditorState = getReservedEditorState(i);
            boolean isEnabled = reservedEditorState == null || reservedEditorState == splitPaneState;
            editorState.setEnabled(isEnabled);
        }
    }

    public int getSplitPaneStateCount() {
        return _splitPaneStates.size();
    }

    public SplitPane getSplitPane(int i) {
        SplitPaneState splitPaneState = getSplitPaneState(i);
        if (splitPaneState != null) {
            return splitPaneState.getSplitPane();
        } else {
            return null;
        }
    }

    public SplitPaneState getSplitPaneState(int i) {
        if (i >= 0 && i < _splitPaneStates.size()) {
            return (SplitPaneState) _splitPaneStates.get(i);
        } else {
            return null;
        }
    }

    /**
     * Compares by identity rather than equals and returns -1 when the pane is not held here.
     */
    int indexOf(SplitPaneState splitPaneState) {
        int count = getSplitPaneStateCount();
        for (int i = 0; i < count; i++) {
            if (splitPaneState == getSplitPaneState(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fires whenCurrentEditorChanges only on a real change, so repeated selection of the same pane
     * sends no notification; -1 reports a null pane.
     */
    private void setCurrentSplitPanePos(int currentSplitPanePos) {
        if (_currentSplitPanePos != currentSplitPanePos) {
            _currentSplitPanePos = currentSplitPanePos;
            SplitPaneState splitPaneState;
            if (_currentSplitPanePos != -1) {
                splitPaneState = getSplitPaneState(currentSplitPanePos);
            } else {
                splitPaneState = null;
            }
            whenCurrentEditorChanges(splitPaneState);
        }
    }

    /**
     * Writes the current pane position into the path even when it is -1, then lets that pane fill
     * the editor position; returns false when no pane is current.
     */
    boolean getCurrentEditorPath(EditorPathImpl editorPath) {
        boolean ret = false;
        editorPath._panePos = getCurrentSplitPanePos();
        if (editorPath._panePos != -1) {
            SplitPaneState splitPaneState = getSplitPaneState(editorPath._panePos);
            if (splitPaneState != null) {
                ret = splitPaneState.getCurrentEditorPath(editorPath);
            }
        }
        return ret;
    }

    public int getCurrentSplitPanePos() {
        return _currentSplitPanePos;
    }

    public SplitPane getCurrentSplitPane() {
        SplitPane splitPane = null;
        if (_currentSplitPanePos != -1) {
            splitPane = getSplitPane(_currentSplitPanePos);
        }
        return splitPane;
    }

    public SplitPaneState getCurrentSplitPaneState() {
        SplitPaneState splitPaneState = null;
        if (_currentSplitPanePos != -1) {
            splitPaneState = getSplitPaneState(_currentSplitPanePos);
        }
        return splitPaneState;
    }

    public Editor getCurrentEditor() {
        Editor ret = null;
        SplitPaneState currentSplitPaneState = getCurrentSplitPaneState();
        if (currentSplitPaneState != null) {
            ret = currentSplitPaneState.getCurrentEditor();
        }
        return ret;
    }

    public Context getContext() {
        return _context;
    }

    /**
     * Detaches this observer from the old node before attaching to the new one, so one state never
     * listens to two nodes; passing null only detaches. Assumes a non-null context has a non-null
     * node.
     */
    public void setContext(Context context) {
        if (_context != null) {
            Node node = _context.getNode();
            node.detach(this);
        }

        _context = context;

        if (_context != null) {
            Node node = _context.getNode();
            node.attach(this);
        }
    }
    
    /**
     * A null list also clears the reservation table; otherwise a fresh table of all-null slots is
     * made, which drops every earlier reservation.
     */
    private void setEditorAddins(List editorAddins) {
        _editorAddins = editorAddins;
        if (editorAddins != null) {
            int editorAddinsSize = editorAddins.size();
            _reservedEditors = new SplitPaneState[editorAddinsSize];
        } else {
            _reservedEditors = null;
        }
    }

    List getEditorAddins() {
        return _editorAddins;
    }

    /**
     * Each criteria type compares a different key: the node, the whole context, this instance
     * itself, or the node number against the assigned key. Any other type yields false. Cases 1
     * and 14 assume a context is set.
     */
    public boolean match(EditorCriteriaImpl editorCriteria) {
        boolean ret = false;

        switch (editorCriteria.getType()) {
        case 1:
            ret = EditorUtil.isSameNode(editorCriteria.getNode(), getContext().getNode());
            break;
        case 2:
            ret = EditorUtil.isSameNode(editorCriteria.getContext(), getContext());
            break;
        case 12:
            ret = this.equals(editorCriteria.getCriteria1());
            break;
        case 14:
            ret = getNodeNumber() == editorCriteria.getAssignedKey();
            break;
        }

        return ret;
    }

    /**
     * For type 10 the search is delegated to searchBestEditor; for every other type the panes are
     * tried in order and the first pane that matches, or holds a matching editor, sets the pane
     * position and stops the loop.
     */
    public boolean searchEditor(EditorPathImpl editorPath, EditorCriteriaImpl editorCriteria) {
        boolean ret = false;
        
        if (editorCriteria.getType() == 10) {
            // Only look for the best editor when this tab group shows the same node
            Context context = editorCriteria.getContext();
            if (EditorUtil.isSameNode(context, getContext())) {    
                ret = searchBestEditor(editorPath, editorCriteria.getEditorClass());
            }
        } else {
            int n = getSplitPaneStateCount();
            for (int i = 0; !ret && (i < n); i++) {
                SplitPaneState splitPaneState = getSplitPaneState(i);
                if (splitPaneState.match(editorCriteria) || splitPaneState.searchEditor(editorPath, editorCriteria)) {
                    editorPath._panePos = i;
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Tries four stages, stopping at the first that succeeds: the current editor of the current
     * pane by addin class, the current editor of each pane by addin class, every created editor by
     * its runtime class, then every addin of the current pane. Requires a current pane with a
     * current editor, since stage one reads them without null checks.
     */
    private boolean searchBestEditor(EditorPathImpl editorPath, Class editorClass) {
        boolean ret = false;

        // first try in the current 
        int currentSplitPanePos = getCurrentSplitPanePos();
        SplitPaneState currentSplitPaneState = getSplitPaneState(currentSplitPanePos);
        int currentEditorStatePos = currentSplitPaneState.getCurrentEditorStatePos();
        EditorState currentEditorState = currentSplitPaneState.getEditorState(currentEditorStatePos);
        // editorClass is equals to the addin one...
        EditorAddin currentEditorAddin = currentEditorState.getEditorAddin();
        Class currentEditorClass = currentEditorAddin.getEditorClass();
        if (editorClass.equals(currentEditorClass)) {
            editorPath._panePos = currentSplitPanePos;
            editorPath._editorPos = currentEditorStatePos;
            ret = true;
        }
        if (!ret) {
            // Then try the current editor of each pane
            int splitPaneStateCount = getSplitPaneStateCount();
            for (int splitPanePos = 0; !ret && (splitPanePos < splitPaneStateCount); splitPanePos++) {
                SplitPaneState splitPaneState = getSplitPaneState(splitPanePos);
                int candidateEditorStatePos = splitPaneState.getCurrentEditorStatePos();
                if (candidateEditorStatePos != -1) {
                    EditorState editorState = splitPaneState.getEditorState(candidateEditorStatePos);
                    // editorClass is equals to the addin one...
                    EditorAddin editorAddin = editorState.getEditorAddin();
                    Class candidateEditorClass = editorAddin.getEditorClass();
                    if (editorClass.equals(candidateEditorClass)) {
                        editorPath._panePos = splitPanePos;
                        editorPath._editorPos = candidateEditorStatePos;
                        ret = true;
                    }
                }
            }
            if (!ret) {
                // Then search in all panes
                for (int splitPanePos = 0; !ret && (splitPanePos < splitPaneStateCount); splitPanePos++) {
                    SplitPaneState paneState = getSplitPaneState(splitPanePos);
                    int editorStateCount = paneState.getEditorStateCount();
                    for (int editorStatePos = 0; editorStatePos < editorStateCount; editorStatePos++) {                    
                        EditorState editorState = paneState.getEditorState(editorStatePos);
                        // look if the editor is already created
                        Editor editor = editorState.getEditor();
                        if (editor != null) {
                            Class candidateClass = editor.getClass();
                            if (editorClass.equals(candidateClass)) {
                                editorPath._panePos = splitPanePos;
                                editorPath._editorPos = editorStatePos;
                                ret = true;
                            }
                        }
                    }

                }
                // Only addin classes of the current pane are checked here; as above, the inner
                // loop does not stop early, so the last matching position is kept.
                if (!ret) {                               
                    SplitPaneState currentPaneState = getSplitPaneState(currentSplitPanePos);
                    int editorStateCount = currentPaneState.getEditorStateCount();
                    for (int editorStatePos = 0; editorStatePos < editorStateCount; editorStatePos++) {
                        // fall back to the addin editor classes of the current pane
                        EditorState editorState = currentPaneState.getEditorState(editorStatePos);
                        EditorAddin editorAddin = editorState.getEditorAddin();
                        Class addinClass = editorAddin.getEditorClass();
                        if (editorClass.equals(addinClass)) {
                            editorPath._panePos = currentSplitPanePos;
                            editorPath._editorPos = editorStatePos;
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * A pane position of -1 in the path means the current pane. The current pane is switched only
     * after the pane reports a successful activation.
     */
    public boolean activateEditor(EditorPathImpl editorPath) {
        boolean ret = false;
        int panePos = editorPath._panePos != - 1? editorPath._panePos: getCurrentSplitPanePos();
        SplitPaneState splitPaneState = getSplitPaneState(panePos);
        if (splitPaneState == null) {
            return ret;
        }
        if (splitPaneState.activateEditor(editorPath)) {
            setCurrentSplitPanePos(panePos);
            ret = true;
        }
        return ret;
    }

    int getNodeNumber() {
        return _acceleratorNo;
    }

    /**
     * Every change notifies the parent tab group, even when the number is unchanged.
     */
    void setNodeNumber(int acceleratorNo) {
        _acceleratorNo = acceleratorNo;
        getParentTabGroup().whenTabGroupStateChanged(this);
    }

    Icon getNodeIcon() {
        Icon baseIcon = getBaseIcon();
        Icon icon = null;
        icon = baseIcon;
        return icon;
    }

    /**
     * Requires a context with a node; unlike getLongLabel, no null check is made.
     */
    private Icon getBaseIcon() {
        Context context = getContext();
        Node node = context.getNode();
        Icon ret = node.getIcon();
        return ret;
    }

    boolean isExplicit() {
        return getNodeNumber() >= 0;
    }

    private boolean hasAccelerator() {
        getNodeNumber();
        return false;
    }

    /**
     * Returns null when no context or node is set; otherwise the node's long label, optionally
     * followed by the activation command tooltip in parentheses.
     */
    public String getLongLabel() {
        Context context = getContext();
        if ((context != null) && (context.getNode() != null)) {
            Node node = context.getNode();
            String longLabel = node.getLongLabel();
            String ret;
            if (hasAccelerator()) {
                int nodeNumber = getNodeNumber();
                NbEditorManager editorManager = NbEditorManager.getInstance();
                String activateCmdTooltip = editorManager.getActivateCmdTooltip(nodeNumber);
                ret = longLabel + " (" + activateCmdTooltip + ")";
            } else {
                ret = longLabel;
            }
            return ret;
        }
        return null;
    }

    public StructuredPropertyAccess getStructPersistence() {
        return _structuredPropertyAccess;
    }

    public void setStructPersistence(StructuredPropertyAccess structuredPropertyAccess) {
        _structuredPropertyAccess = structuredPropertyAccess;
    }

    /**
     * Detaches the pane from its view, clears its current editor and replaces each tab's editor
     * with null before removal. Out-of-range positions are ignored.
     */
    public void closeSplitPaneState(int pos) {
        SplitPaneState splitPaneState = getSplitPaneState(pos);
        if (splitPaneState == null) {
            return;
        }
        SplitPane splitPane = splitPaneState.getSplitPane();
        if (splitPane != null) {
            splitPane.setSplitPaneState(null);
        }
        splitPaneState.setCurrentEditorStatePos(-1);

        DefaultListModel editorsModel = splitPaneState.getEditorsModel();
        int size = editorsModel.getSize();

        for (int i = 0; i < size; i++) {
            DefaultCustomTabPage page = (DefaultCustomTabPage) editorsModel.get(i);
            EditorState editorState = (EditorState) page.getUserObject();
            if (editorState != null) {
                editorState.replaceEditor(null);
            }
        }

        // Keeps the current index pointing at the same pane after removal. With three panes,
        // current 2 and closing 0, it becomes 1. Closing the current pane 0 of three yields -1,
        // then back to 0 since more panes remain; closing the only pane leaves -1. The count is
        // read before removal and no change notification is sent.
        if (pos <= _currentSplitPanePos) {
            _currentSplitPanePos--;
            if ((_currentSplitPanePos < 0) && (getSplitPaneStateCount() > 1)) {
                _currentSplitPanePos++;
            }
        }

        _splitPaneStates.remove(pos);
    }

    @Override
    public void update(Object observed, UpdateMessage change) {
        int messageID = change.getMessageID();
        if (messageID == UpdateMessage.OBJECT_CLOSED) {
            whenObjectClosed();
        } else if (messageID == UpdateMessage.OBJECT_RENAMED) {
            whenObjectChanged();
        } else if (messageID == UpdateMessage.ATTRIBUTE_CHANGED) {
            whenAttributeChanged();
        }
    }

    /**
     * Closes only the current editor, and runs the close on the event dispatch thread, directly
     * when already on it, otherwise queued with invokeLater.
     */
    private void whenObjectClosed() {
        final Editor editor = getCurrentEditor();
        if (editor != null) {
            Runnable r = new Runnable() {

                public void run() {
                    NbEditorManager.getInstance().closeEditors(Collections.singletonList(editor), false);
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeLater(r);
            }
        }
    }

    /**
     * A dirty node marks the current editor as explicit in the editor manager; the parent is
     * notified in every case, even when the context is missing and a warning is logged.
     */
    private void whenAttributeChanged() {
        Context context = getContext();
        Node node = null;

        if (context != null) {
            node = context.getNode();
        } else {
            Logger.getAnonymousLogger().log(Level.WARNING, "Context is null for TabGroupState " + this);
        }

        if (node != null) {
            boolean isDirty = node.isDirty();
            if (isDirty) {
                Editor currentEditor = getCurrentEditor();
                if (currentEditor != null) {
                    NbEditorManager editorManager = NbEditorManager.getInstance();
                    editorManager.setExplicit(currentEditor, true);
                }
            }
        }

        whenObjectChanged();
    }

    private void whenObjectChanged() {
        getParentTabGroup().whenTabGroupStateChanged(this);
    }

    /**
     * Detaching through setContext(null) stops node messages reaching this state; the reservation
     * table is cleared with the addins.
     */
    void dispose() {
        // Remove our observer on the oracle node
        setContext(null);
        setEditorAddins(null);
    }

    /**
     * Only non-splittable editors are ever reserved; asking to reserve a splittable one, or
     * passing false, clears the slot at that position instead.
     */
    void reserveEditorStates(SplitPaneState splitPaneState, int editorStatePos, boolean reserved) {
        EditorState editorState = splitPaneState.getEditorState(editorStatePos);
        boolean splittable = editorState.isSplittable();
        SplitPaneState newValue;
        if (reserved && !splittable) {
            newValue = splitPaneState;
        } else {
            newValue = null;
        }
        setReservedEditorState(editorStatePos, newValue);
    }

    /**
     * When the slot changes, the editor at that position is re-enabled or disabled in every pane:
     * with a reservation by pane A, A's editor stays enabled and every other pane's is disabled;
     * clearing the slot enables all. Every pane must have an editor state at this position.
     */
    private void setReservedEditorState(int editorStatePos, SplitPaneState newValue) {
        SplitPaneState oldValue = _reservedEditors[editorStatePos];
        if (oldValue != newValue) {
            _reservedEditors[editorStatePos] = newValue;
            int splitPaneStateCount = getSplitPaneStateCount();
            for (int i = 0; i < splitPaneStateCount; i++) {
                SplitPaneState paneState = getSplitPaneState(i);
                EditorState paneEditorState = paneState.getEditorState(editorStatePos);
                boolean isEnabled = newValue == null || newValue == paneState;
                paneEditorState.setEnabled(isEnabled);
            }
        }
    }
    
    SplitPaneState getReservedEditorState(int editorStatePos) {
        return _reservedEditors[editorStatePos];
    }

    /**
     * The pane argument is not used; the parent is told that this whole state changed its current
     * editor, and a missing parent is tolerated.
     */
    public void whenCurrentEditorChanges(SplitPaneState splitPaneState) {
        TabGroup tabGroup = getParentTabGroup();
        if (tabGroup != null) {
            tabGroup.whenCurrentEditorChanges(this);
        }
    }

    /**
     * Makes the activated pane current when it is not already, then reports the activation to the
     * parent in every case, which requires a parent.
     */
    public void whenEditorActivated(SplitPaneState splitPaneState) {
        int currentSplitPanePos = getCurrentSplitPanePos();
        SplitPaneState currentSplitPaneState = currentSplitPanePos == -1? null: getSplitPaneState(currentSplitPanePos);

        if (currentSplitPaneState != splitPaneState) {
            int splitPaneStatePos = indexOf(splitPaneState);
            setCurrentSplitPanePos(splitPaneStatePos);
        }

        getParentTabGroup().whenEditorActivated(this);
    }

    /**
     * Prints this state and each pane to standard output, indenting panes by two more spaces and
     * marking the active entry with "*".
     */
    void dump(String indent, boolean isActive) {
        Context context = getContext();
        String label;
        if (context != null) {
            Node node = context.getNode();
            if (node != null) {
                label = node.getShortLabel();
            } else {
                label = "node = null";
            }
        } else {
            label = "context = null";
        }
        System.out.println(indent + "TabGroupState" + (isActive? "*": "") + " - " + label);
        int splitPaneStateCount = getSplitPaneStateCount();
        for (int i = 0; i < splitPaneStateCount; i++) {
            SplitPaneState splitPaneState = getSplitPaneState(i);
            boolean active = i == _currentSplitPanePos;
            splitPaneState.dump(indent + "  ", active);
        }
    }

    /**
     * A duplicable addin is returned as is. Otherwise the node's default addin is tried first,
     * then each addin for the context in order, skipping any addin used by a reserved pane; null
     * is returned when every candidate is reserved.
     */
    EditorAddin findBestDuplicatedEditor(EditorAddin editorAddin) {
        EditorAddin ret = null;
        if (editorAddin.isDuplicable()) {
            ret = editorAddin;
        } else {
            NbEditorManager editorManager = NbEditorManager.getInstance();
            Context context = getContext();
            context.getNode();
            EditorAddin defaultAddin = editorManager.getDefaultAddin(context);
            if (isGoodDuplicatedEditor(defaultAddin)) {
                ret = defaultAddin;
            } else {
                List addins = editorManager._getAddins(context);
                for (int i = 0; (ret == null) && (i < addins.size()); i++) {
                    EditorAddin candidateAddin = (EditorAddin) addins.get(i);
                    if (isGoodDuplicatedEditor(candidateAddin)) {
                        ret = candidateAddin;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * An addin is rejected when it equals the addin of the current editor of any pane holding a
     * reservation. Requires the reservation table to be set.
     */
    private boolean isGoodDuplicatedEditor(EditorAddin editorAddin) {
        for (int i = 0; i < _reservedEditors.length; i++) {
            SplitPaneState reservedEditor = _reservedEditors[i];
            if (reservedEditor != null) {
                EditorState reservedEditorState = reservedEditor.getCurrentEditorState();
                EditorAddin reservedEditorAddin = reservedEditorState.getEditorAddin();
                if (editorAddin.equals(reservedEditorAddin)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void focusCurrentEditor() {
        SplitPane currentSplitPane = getCurrentSplitPane();
        if (currentSplitPane != null) {
            currentSplitPane.focusCurrentEditor();
        }
    }
    
    /**
     * Moves one pane forward or back and focuses it. The new position is not range-checked here;
     * canDo enables these commands only when such a neighbour exists.
     */
    public void handleEvent(int commandId) {
        if ((commandId == DefaultEditorManager.NEXT_PANE_CMD_ID) || (commandId == DefaultEditorManager.PREV_PANE_CMD_ID)) {
            int currentSplitPanePos = getCurrentSplitPanePos();
            int newSplitPanePos;
            if (commandId == DefaultEditorManager.NEXT_PANE_CMD_ID) {
                newSplitPanePos = currentSplitPanePos + 1;
            } else {
                newSplitPanePos = currentSplitPanePos - 1;
            }
            setCurrentSplitPanePos(newSplitPanePos);
            SplitPane splitPane = getSplitPane(newSplitPanePos);
            splitPane.focusCurrentEditor();
        }
    }
    
    /**
     * With two panes and pane 0 current, next is allowed and previous is not; any other command
     * returns false.
     */
    public boolean canDo(IdeAction action) {
        boolean ret = false;
        
        int commandId = action.getCommandId();
        if (commandId == DefaultEditorManager.NEXT_PANE_CMD_ID) {
            int currentSplitPanePos = getCurrentSplitPanePos();
            int splitPaneStateCount = getSplitPaneStateCount();
            ret = currentSplitPanePos + 1 < splitPaneStateCount;
        } else if (commandId == DefaultEditorManager.PREV_PANE_CMD_ID) {
            int currentSplitPanePos = getCurrentSplitPanePos();
            ret = currentSplitPanePos > 0;
        }
        
        return ret;
    }

    /**
     * Every pane must be restorable; a state with no panes counts as restorable.
     */
    public boolean isRestorableAtStartup() {
        for(int i = 0; i < getSplitPaneStateCount(); i++) {
            SplitPaneState splitPaneState = getSplitPaneState(i);
            boolean restorableAtStartup = splitPaneState.isRestorableAtStartup();
            if (!restorableAtStartup) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Writes the context, the node number (possibly -1) and one "paneState" child per pane that
     * saved something, then any stored structured data. Returns true only when at least one pane
     * was saved.
     */
    boolean saveStateInfo(StructuredPropertyAccess parentNode) {
        boolean ret = false;
        
        Context context = getContext();
        EditorUtil.saveContext(context, parentNode);

        int nodeNumber = getNodeNumber();
        parentNode.setProperty("accelerator", Integer.toString(nodeNumber));        
        
        int splitPaneStateCount = getSplitPaneStateCount();
        
        for(int splitPaneStatePos = 0; splitPaneStatePos < splitPaneStateCount; splitPaneStatePos++) {
            SplitPaneState splitPaneState = getSplitPaneState(splitPaneStatePos);
            
            DefaultStructuredPropertyAccess splitPaneStateNode = new DefaultStructuredPropertyAccess("paneState");
            
            if (splitPaneState.saveStateInfo(splitPaneStateNode)) {
                parentNode.appendChild(splitPaneStateNode);
                ret = true;
            }
        }
        
        StructuredPropertyAccess structPersistence = getStructPersistence();
        if (structPersistence != null) {
            parentNode.appendChild(structPersistence);
        }  
        
        return ret;
    }

    boolean loadStateInfo(StructuredPropertyAccess parentNode) {
        boolean ret = false;
        
        // Nothing is restored from panes when the context cannot be loaded or the node has no
        // addins; the "pane" child is still kept below in either case.
        Context context = EditorUtil.loadContext(parentNode);
        
        if (context != null) {
            setContext(context);
            NbEditorManager editorManager = NbEditorManager.getInstance();
            context.getNode();
            
            List addins = editorManager._getAddins(context);
            // The reservation table is sized from the addins before panes are added, because
            // addSplitPaneState reads it for each editor.
            setEditorAddins(addins);
            
            if (!addins.isEmpty()) {
                Iterator paneStates = parentNode.getChildNodes("paneState");
                while(paneStates.hasNext()) {
                    StructuredPropertyAccess paneState = (StructuredPropertyAccess) paneStates.next();
                    SplitPaneState splitPaneState = new SplitPaneState(this);
                    if (splitPaneState.loadStateInfo(paneState)) {
                        addSplitPaneState(splitPaneState);
                        ret = true;
                    }
                }

                // Only numbers 0 to 8 are restored, so a saved -1 leaves the node number unset; a
                // non-numeric value throws NumberFormatException from parseInt.
                String acceleratorAttribute = parentNode.getProperty("accelerator", null);
                if (acceleratorAttribute != null) {
                    int accelerator = Integer.parseInt(acceleratorAttribute);
                    if (accelerator >= 0 && accelerator < 9) {
                        setNodeNumber(accelerator);
                    }
                }
            }
        }
        
        StructuredPropertyAccess paneNode = parentNode.getChildNode("pane");
        if (paneNode != null) {
            setStructPersistence(paneNode);
        }            
        
        return ret;
    }

    /**
     * Returns a read-only view of the live list, so later adds and closes show through it.
     */
    public List<SplitPaneState> getSplitPaneStates() {
        return Collections.unmodifiableList(_splitPaneStates);
    }
}
