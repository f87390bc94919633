/*
 * Manages IDE editors inside the NetBeans window system. Each open document is an
 * NbEditorContainer TopComponent that holds a TabGroup, whose TabGroupStates, SplitPaneStates and
 * EditorStates hold the editors. Opening an editor first searches the registry's opened containers
 * for a matching document and reuses it; otherwise it builds a new TabGroup through
 * EditorCreation, then docks and opens a fresh container. Closing gathers the affected documents
 * and their dependent nodes, runs one save check, then closes the containers and afterwards the
 * nodes, context by context. The same instance answers editor commands as controller, drives
 * layout save and init, and turns container notifications into Opened, Activated, Deactivated and
 * Closed events, tracking currentEditor plus weak sets of opened editors and active views so that
 * repeated notifications fire nothing.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import com.oracle.jdeveloper.nbwindowsystem.editor.EditorCreation;
import com.oracle.jdeveloper.nbwindowsystem.editor.EditorCriteriaImpl;
import com.oracle.jdeveloper.nbwindowsystem.editor.EditorPathImpl;
import com.oracle.jdeveloper.nbwindowsystem.editor.EditorState;
import com.oracle.jdeveloper.nbwindowsystem.editor.NbAcceleratorsActions;
import com.oracle.jdeveloper.nbwindowsystem.editor.SplitPane;
import com.oracle.jdeveloper.nbwindowsystem.editor.SplitPaneState;
import com.oracle.jdeveloper.nbwindowsystem.editor.TabGroup;
import com.oracle.jdeveloper.nbwindowsystem.editor.TabGroupState;
import com.oracle.jdeveloper.nbwindowsystem.plaf.ActionsUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Logger;

import javax.ide.extension.Extension;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.ProductInformation;
import oracle.ide.cmd.CloseNodeCommand;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.Controller;
import oracle.ide.controller.ControllerProvider;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.controls.customtab.CustomTab;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorInfo;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.EditorPath;
import oracle.ide.editor.OpenAbortedException;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.editor.RecentFile;
import oracle.ide.feedback.FeedbackManager;
import oracle.ide.file.Path;
import oracle.ide.file.ProjectCache;
import oracle.ide.layout.BaseLayoutListener;
import oracle.ide.layout.Layout;
import oracle.ide.layout.LayoutListener;
import oracle.ide.layout.Layouts;
import oracle.ide.layout.PreferredLayoutListener;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.NodeListener;
import oracle.ide.model.NodeUtil;
import oracle.ide.model.Project;
import oracle.ide.model.ProjectChangeEvent;
import oracle.ide.model.ProjectChangeListener;
import oracle.ide.model.UnrecognizedTextNode;
import oracle.ide.model.Workspace;
import oracle.ide.util.BitField;
import oracle.ide.util.MultiMap;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;
import oracle.ideimpl.editor.DeclarativeDynamicEditorAddin;
import oracle.ideimpl.editor.DeclarativeEditorAddin;
import oracle.ideimpl.editor.DefaultEditorManager;
import oracle.ideimpl.editor.EditorAddinRegistry;
import oracle.ideimpl.editor.EditorBundle;
import oracle.ideimpl.editor.EditorCustomizationHook;
import oracle.ideimpl.editor.EditorCustomizationOptions;
import oracle.ideimpl.editor.EditorManagerImpl;
import oracle.ideimpl.editor.LastUsedFiles;
import oracle.ideimpl.editor.RecentFilesLRU;
import oracle.ideimpl.editor.RecentFilesLRUProvider;
import oracle.javatools.dialogs.BaseMessageDialog;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.MessagePanel;
import oracle.javatools.util.ModelUtil;

import org.netbeans.core.windows.ModeImpl;
import org.netbeans.core.windows.WindowManagerImpl;
import org.netbeans.core.windows.actions.MaximizeWindowAction;
import org.openide.util.NbBundle;
import org.openide.util.WeakSet;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * getInstance returns the registered EditorManager cast to this class; it is its own Controller,
 * so handleEvent and update receive the editor commands, and the layout callbacks near the end fan
 * out to listeners registered per editor id.
 */
public class NbEditorManager extends DefaultEditorManager implements ControllerProvider, RecentFilesLRUProvider, ActiveViewListener, LayoutListener {

    /**
     * Guarded by its own monitor in add, remove and fireEditorEvent; firing works on a copy taken
     * under the lock, so listeners may register or unregister while an event is being delivered.
     */
    private final List<EditorListener> listeners = new ArrayList<EditorListener>(3);
    /**
     * The main window's EditorView component, found lazily by registerController on the first
     * getDesktopComponent or whenEditorOpened call; it stays null until such a component exists,
     * so later calls retry, and reset clears it to force a new search.
     */
    private Component editorView;
    private NbAcceleratorsActions accelerators;
    /**
     * Together with viewsToIds forms a two-way map; addView and removeView update both so a view
     * can be found by id and removed by view.
     */
    protected final HashMap<ViewId, View> idsToViews;
    protected final HashMap<View, ViewId> viewsToIds;
    /**
     * One shared listener instance is attached to each node passed to addNodeCloseListener; it
     * detaches itself when the node closes and moves to the new node on rename.
     */
    private final NodeListener closeListener = new NodeCloseListener();
    /**
     * Written by the Activated and Closed event handling, whenEditorActivated,
     * whenCurrentEditorChanges and makeSomeEditorActive; getCurrentEditor resets it to null once
     * no NbEditorContainer is open, while the command handlers read the field directly.
     */
    private Editor currentEditor;
    /**
     * Replaced wholesale by flushLastEditorCache; every LRU query and update in this class goes
     * through whichever instance is held here at the time of the call.
     */
    private RecentFilesLRU recentFilesLRU;

    /**
     * Only hosts that are NbEditorContainer instances are floated or docked back; an editor
     * without such a container is left unchanged.
     */
    public void setEditorFloating(Editor editor, boolean floating) {
        TopComponent nc = toTopComponent(editor);
        if (nc != null && nc instanceof NbEditorContainer) {
            WindowManagerImpl wm = WindowManagerImpl.getInstance();
            wm.setTopComponentFloating(nc, floating);
        }
    }

    /**
     * The four lifecycle transitions that handleEditorEvent filters and fireEditorEvent maps onto
     * the matching EditorListener callbacks.
     */
    public enum EditorEvent {
        Opened,
        Closed,
        Activated,
        Deactivated
    };
    /**
     * Held weakly, so membership does not keep an editor alive; handleEditorEvent uses it to drop
     * a second Opened or a Closed for an editor never opened, and honours Activated only for
     * editors in this set.
     */
    private WeakSet<Editor> openedEditors = new WeakSet<Editor>();
    /**
     * Holds both editors and non-editor views that are currently active; editors enter through the
     * Activated event, other views through addActiveView, and deactivateCurrentNonEditorView
     * removes the latter.
     */
    private Set<View> activatedViews = new WeakSet<View>();
    /**
     * Keyed by editor id, one listener per id; a second addLayoutListener with the same id
     * replaces the first. save and init visit every entry, whenEditorClosed only the closed
     * editor's.
     */
    private final HashMap<String, BaseLayoutListener> layoutListeners = new HashMap<String, BaseLayoutListener>();
    /**
     * The EMO_ constants are distinct bits that getEditorManagerOption ORs together from the
     * customization hook, e.g. top tabs plus gradient tabs gives 0x5.
     */
    public static final int EMO_TOP_EDITOR_TABS = 0x1;
    public static final int EMO_HIDE_SINGLE_EDITOR_TABS = 0x2;
    public static final int EMO_GRADIENT_EDITOR_TABS = 0x4;
    public static final int EMO_HIDE_ALL_DYNAMIC_EDITOR_MENUS = 0x8;
    /**
     * Rebuilt from the customization hook on each getEditorManagerOption call, so it reflects only
     * the most recent query.
     */
    private static Integer editorManagerOptions;
    /**
     * Maps an editor class to any number of Object[]{document class, preferred layout base name,
     * PreferredLayoutListener} entries; initPreferredLayoutInfo reads them back by those indices.
     */
    private final MultiMap preferredLayouts = new MultiMap();
    /**
     * Read once when the class loads, from the system property DEBUG_TRACE_FOCUS_CHANGES;
     * Boolean.valueOf yields true only for the text "true" in any case, and then each transition
     * that passes the filters in handleEditorEvent is logged.
     */
    private static boolean DEBUG_TRACE_VIEW_CHANGES = Boolean.valueOf(System.getProperty("DEBUG_TRACE_FOCUS_CHANGES"));

    /**
     * Selects which neighbour check canActivateFileAction asks the tab group for.
     */
    private enum Direction {

        RIGHT, LEFT
    };

    /**
     * Registers for active view changes straight away, so the IDE main window must already exist
     * when the manager is constructed.
     */
    public NbEditorManager() {
        recentFilesLRU = new RecentFilesLRU();
        Ide.getMainWindow().addActiveViewListener(this);
        idsToViews = new HashMap<ViewId, View>();
        viewsToIds = new HashMap<View, ViewId>();
    }

    /**
     * Casts the registered EditorManager; any other registered implementation makes this throw
     * ClassCastException.
     */
    public static NbEditorManager getInstance() {
        return (NbEditorManager) EditorManager.getEditorManager();
    }

    /**
     * Only EditorPathImpl paths can be resolved; any other EditorPath implementation, and null,
     * yield null.
     */
    public Editor findEditor(EditorPath path) {
        if (path instanceof EditorPathImpl) {
            EditorPathImpl epi = (EditorPathImpl) path;
            // always the current editor of the path's tab group state
            return epi.getTabGroupState().getCurrentEditor();
        }
        return null;
    }

    /**
     * Full activation: the container becomes the active TopComponent and the current editor's tab
     * receives focus.
     */
    public void activateCurrentEditorFrame() {
        activateCurrentEditorFrame(false);
    }

    /**
     * With no current editor known, falls back to the editor of the container selected in the
     * "editor" mode; with focusOnly the TopComponent only requests keyboard focus in its window
     * instead of becoming active. Nothing happens if no editor is found or it has no container.
     */
    void activateCurrentEditorFrame(boolean focusOnly) {
        Editor e = getCurrentEditor();
        if (e == null) {
            WindowManagerImpl wm = WindowManagerImpl.getInstance();
            Mode editorMode = wm.findMode("editor");
            if (editorMode != null) {
                TopComponent editorTc = editorMode.getSelectedTopComponent();
                if (editorTc instanceof NbEditorContainer) {
                    e = ((NbEditorContainer) editorTc).getEditor();
                }
            }
        }
        if (null != e) {
            TopComponent tc = toTopComponent(e);
            if (null == tc) {
                return;
            }
            if (focusOnly) {
                tc.requestFocusInWindow();
            } else {
                tc.requestActive();
                // focus the current editor's tab
                focusCurrentEditor();
            }
        }
    }

    /**
     * The manager acts as its own controller, so handleEvent and update below serve every command
     * routed to it.
     */
    public Controller getController() {
        return this;
    }

    /**
     * Started with -noreopen, the IDE opens nothing while starting. An already open document
     * matching the context is reused: it is focused when its editor state holds no editor, or when
     * default options for that editor's class report flag 5, and its context is replaced if
     * project or workspace differ. Otherwise the best addin's editor class is opened and the addin
     * is recorded on the new editor.
     */
    public Editor openDefaultEditorInFrame(Context context) {
        if (Ide.getIdeArgs().hasArg("-noreopen") && Ide.isStarting()) {
            return null;
        }

        Editor editor = null;

        EditorPathImpl editorPath = new EditorPathImpl();
        if (searchEditor(editorPath, new EditorCriteriaImpl(context))) {
            if (editorPath.getEditorState() != null && editorPath.getEditorState().getEditor() != null) {
                OpenEditorOptions openEditorOptions = new OpenEditorOptions(context, editorPath.getEditorState().getEditor().getClass());
                if (BitField.isSet(openEditorOptions.getFlags(), 5)) {
                    focusEditor(editorPath);
                }
            } else {
                focusEditor(editorPath);

            }

            // The returned editor is the tab group's current editor after any focusing, not
            // necessarily the one held by the found editor state.
            TabGroupState tabGroupState = editorPath.getTabGroupState();
            editor = tabGroupState.getCurrentEditor();
            updateContext(editor, context);
        } else {
            EditorAddin addin = bestEditorAddin(context);
            if (addin != null) {
                Class editorClass = addin.getEditorClass();
                editor = openEditorInFrame(editorClass, context); // could be any editor not just default
                if (editor != null) {
                    editor.setEditorAddin(addin);
                }
            }
        }

        return editor;
    }

    /**
     * Builds OpenEditorOptions with their default flags and position, so focus and raise behaviour
     * follow those defaults.
     */
    public Editor openEditorInFrame(Class editorClass, Context context) {
        OpenEditorOptions openEditorOptions = new OpenEditorOptions(context, editorClass);
        return openEditor(openEditorOptions);
    }

    /**
     * Steps in order: the -noreopen startup check, an optional hand-off to an external
     * application, a search for an already open document (retried per candidate editor class),
     * reuse of that document, and otherwise creation, docking and opening of a new
     * NbEditorContainer. Returns null when nothing was opened, including a context without node or
     * a failed creation. The options object is mutated along the way: its editor class may be
     * filled in or swapped.
     */
    public Editor openEditor(OpenEditorOptions openEditorOptions) {
        if (Ide.getIdeArgs().hasArg("-noreopen") && Ide.isStarting()) {
            return null;
        }

        // openExternal returns true whenever it handled the request itself, including a cancelled
        // dialog or a missing file, so nothing opens inside the IDE in those cases.
        if (openExternal(openEditorOptions)) {
            return null;
        }

        Context context = openEditorOptions.getContext();
        Editor editor = null;
        Class contextEditorClass = openEditorOptions.getEditorClass();

        // getting an existing document
        TopComponent existingDocument = findOpenedDocument(openEditorOptions);
        // check the context's editor class against the known editor classes; on a mismatch
        // search the opened documents again for one of the known editor classes

        Collection<Class> editorClasses = new ArrayList<Class>();
        // Candidates are the editor classes of the context's addins, leaving out dynamic
        // declarative addins and every declarative addin except the best one; e.g. two declarative
        // addins of which one is best contribute one class.
        EditorAddin bestEditorAddin = bestEditorAddin(context);
        for (EditorAddin editorAddin : _getAddins(context)) {
            if (editorAddin != null
                    && !(editorAddin instanceof DeclarativeDynamicEditorAddin)
                    && !(editorAddin instanceof DeclarativeEditorAddin && bestEditorAddin != editorAddin)) {
                editorClasses.add(editorAddin.getEditorClass());
            }
        }

        // The retry below runs only when no open document was found, a class was requested, and
        // that class is not among the candidates; in every other case the first search result
        // stands.
        if (existingDocument != null
                || contextEditorClass == null
                || editorClasses.contains(contextEditorClass)) {
            //do nothing, contextEditorClass exists in list or existingDocument exists, we have what we want
        } else {
            //contextEditorClass is not in list above and existingDocument is null
            for (Class editorClass : editorClasses) {
                if (editorClass == null) {
                    continue;
                }
                // Each probe writes the candidate class into the options and restores the
                // requested class after a miss; on a hit the loop stops with the candidate left in
                // the options and adopted as contextEditorClass.
                openEditorOptions.setEditorClass(editorClass);
                existingDocument = findOpenedDocument(openEditorOptions);
                if (existingDocument != null) {
                    contextEditorClass = editorClass;
                    break;
                }
                // reset the editor class if no editor was found
                openEditorOptions.setEditorClass(contextEditorClass);
            }
        }

        // A matching document exists: the container switches to the requested editor class; then
        // flag 5 focuses it, otherwise flag 1 activates the container without keyboard focus and
        // refreshes its lookup. The reused editor is returned without any floating.
        if (null != existingDocument) {
            if (null != contextEditorClass) {
                if (existingDocument instanceof NbEditorContainer) {
                    NbEditorContainer nbec = (NbEditorContainer) existingDocument;
                    nbec.activateEditor(contextEditorClass);
                }
            }

            // activate view
            editor = toEditor(existingDocument);
            boolean focus = BitField.isSet(openEditorOptions.getFlags(), 5);
            boolean raise = BitField.isSet(openEditorOptions.getFlags(), 1);
            if (focus) {
                focusEditor(context);
            } else if (raise) {
                if (existingDocument instanceof NbEditorContainer) {
                    ((NbEditorContainer) existingDocument).requestActiveWithoutFocus();
                }
                JDevTopComponent.activateTCWithoutFocusIfPossible(existingDocument);
                updateTCLookupForViewNoFocus(editor);
            }
            return editor;
        }
        // restore editor class
        openEditorOptions.setEditorClass(contextEditorClass);


        // Without a node nothing can be created, so null is returned here.
        Node node = context.getNode();
        if (null == node) {
            return editor;
        }

        // When no class was requested the best addin decides; findOpenedDocument may already have
        // written that class into the options during the search above.
        Class editorClass = openEditorOptions.getEditorClass();
        if (null == editorClass) {
            EditorAddin editorAddin = bestEditorAddin(context);
            if (null != editorAddin) {
                editorClass = editorAddin.getEditorClass();
                openEditorOptions.setEditorClass(editorClass);
            }
        }

        // createEditor fills editorPath, so the new editor is read from the current split pane
        // state of the tab group it built.
        EditorPathImpl editorPath = new EditorPathImpl();
        if (createEditor(openEditorOptions, editorPath)) {
            TabGroupState tabGroupState = editorPath.getTabGroupState();
            SplitPaneState splitState = tabGroupState.getCurrentSplitPaneState();
            editor = splitState.getCurrentEditor();
            setNames(editor, editorPath, node);

            // create the one and only NbEditorContainer
            NbEditorContainer ec = new NbEditorContainer(tabGroupState);
            // Docking happens before open so the container lands next to its position reference;
            // without a usable reference dockNewEditor does nothing.
            dockNewEditor(ec, openEditorOptions);

            ec.open();

            boolean focus = BitField.isSet(openEditorOptions.getFlags(),
                    5);
            boolean raise = BitField.isSet(openEditorOptions.getFlags(),
                    1);
            // While the IDE is starting, focus and raise are applied only when
            // NbDockStation.INITIAL_STARTUP is set; otherwise the container is merely opened.
            // Focusing also activates the container without focus afterwards.
            if ((focus && !Ide.isStarting()) || (focus && NbDockStation.INITIAL_STARTUP)) {
                focusEditor(context);
                JDevTopComponent.activateTCWithoutFocusIfPossible(ec);
            } else if (raise && !Ide.isStarting() || raise && NbDockStation.INITIAL_STARTUP) {
                if (ec instanceof NbEditorContainer) {
                    ec.requestActiveWithoutFocus();
                }
                JDevTopComponent.activateTCWithoutFocusIfPossible(ec);
                updateTCLookupForViewNoFocus(editor);
            }
        }

        // editors opened at this position are floated
        if (openEditorOptions.getPosition()
                == 10) {
            // Position 10 floats the new container; this is reached only for newly created
            // documents, since a reused one returned earlier.
            setEditorFloating(editor, true);
        }
        return editor;
    }

    /**
     * Names the Swing components after the node's short label, e.g. a node labelled Main.java
     * gives "TabGroup Main.java", "SplitPane Main.java" and "CustomTab Main.java"; each level is
     * named only if the one above exists.
     */
    private static void setNames(Editor editor, EditorPathImpl editorPath, Node node) {
        TabGroup tabGroup = editorPath.getTabGroup();
        if (tabGroup != null) {
            tabGroup.setName("TabGroup " + node.getShortLabel());
            SplitPane splitPane = tabGroup.getSplitPane(editor);
            if (splitPane != null) {
                splitPane.setName("SplitPane " + node.getShortLabel());
                CustomTab customTab = splitPane.getEditorTabs();
                if (customTab != null) {
                    customTab.setName("CustomTab " + node.getShortLabel());
                }
            }
        }
    }

    /**
     * Needs a position reference resolving to an editor, its container and that container's mode;
     * any missing link returns without docking. Positions 0 to 3 attach a new mode to the left,
     * right, top or bottom of the reference mode, e.g. position 1 gives "right"; any other
     * position docks into the reference mode itself.
     */
    private void dockNewEditor(NbEditorContainer ec, OpenEditorOptions openEditorOptions) {
        EditorPath refPath = openEditorOptions.getPositionReference();
        if (null == refPath) {
            return;
        }
        Editor refEditor = findEditor(refPath);
        if (null == refEditor) {
            return;
        }
        TopComponent refTC = toTopComponent(refEditor);
        if (null == refTC) {
            return;
        }
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        ModeImpl refMode = (ModeImpl) wm.findMode(refTC);
        if (null == refMode) {
            return;
        }
        String side = null;
        switch (openEditorOptions.getPosition()) {
            case 0:
                side = "left";
                break;
            case 1:
                side = "right";
                break;
            case 2:
                side = "top";
                break;
            case 3:
                side = "bottom";
                break;
            default:
                break;
        }
        ModeImpl targetMode = refMode;
        if (null != side) {
            targetMode = wm.attachModeToSide(refMode, side, null, 1, false);
        }
        if (null != targetMode) {
            targetMode.dockInto(ec);
        }
    }

    /**
     * @param editorContainer editor container with editor to clone
     * @return new editor container with cloned editor
     */
    NbEditorContainer cloneEditor(NbEditorContainer editorContainer) {
        // Creates a second editor of the same class on the same context, opens it and wraps its
        // tab group state in a new container, which is not docked or opened here; null when the
        // context has no node or creation fails.
        Context context = editorContainer.getEditor().getContext();
        Node node = context.getNode();
        if (null != node) {
            Class editorClass = editorContainer.getEditor().getClass();
            OpenEditorOptions openEditorOptions = new OpenEditorOptions(context, editorClass);
            EditorPathImpl editorPath = new EditorPathImpl();
            if (createEditor(openEditorOptions, editorPath)) {
                TabGroupState tabGroupState = editorPath.getTabGroupState();
                SplitPaneState splitState = tabGroupState.getCurrentSplitPaneState();
                Editor editorClone = splitState.getCurrentEditor();
                editorClone.open();
                return new NbEditorContainer(tabGroupState);
            }
        }
        return null;
    }

    /**
     * Requires a node and at least one addin for the context, otherwise returns false. An
     * OpenAbortedException is shown in an error dialog with the exception message appended, and
     * also yields false.
     */
    private boolean createEditor(OpenEditorOptions openEditorOptions, EditorPathImpl editorPath) {
        boolean res = false;

        Context context = openEditorOptions.getContext();

        Node node = context.getNode();
        if (node != null) {
            List editorAddins = _getAddins(context);
            if (!editorAddins.isEmpty()) {
                EditorCreation editorCreation = new EditorCreation();
                editorCreation.setOpenEditorOptions(openEditorOptions);
                editorCreation.setEditorAddins(editorAddins);
                editorCreation.setEditorPath(editorPath);
                try {
                    res = createEditor(editorCreation);
                } catch (OpenAbortedException ex) {
                    MessageDialog.error(Ide.getMainWindow(), 
                            new JLabel(NbBundle.getMessage(NbEditorManager.class, "DIALOG_EDITOR_ERROR_MESSAGE")+ex.getMessage()),
                            NbBundle.getMessage(NbEditorManager.class, "DIALOG_EDITOR_ERROR_TITLE"), null);
                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * The new TabGroup goes into the path first, so callers can read it even when adding the state
     * fails. After a successful add, flag 1 makes success depend on activating the editor; then
     * flag 8 marks the context explicit in the recent files list, flag 2 validates the group and
     * flag 5 focuses its current editor.
     */
    private boolean createEditor(EditorCreation editorCreation) {
        boolean ret = false;

        EditorPathImpl editorPath = editorCreation.getEditorPath();
        OpenEditorOptions openEditorOptions = editorCreation.getOpenEditorOptions();

        TabGroup tabGroup = new TabGroup();
        editorPath.setTabGroup(tabGroup);
        if (tabGroup.addTabGroupState(editorCreation)) {
            int creationFlags = openEditorOptions.getFlags();
            if (BitField.isSet(creationFlags, 1)) {
                ret = tabGroup.activateEditor(editorPath);
            } else {
                ret = true;
            }

            if (ret) {
                if (BitField.isSet(creationFlags, 8)) {
                    Context context = openEditorOptions.getContext();
                    recentFilesLRU.setExplicit(context, true);
                }
                if (BitField.isSet(creationFlags, 2)) {
                    tabGroup.validate();
                }
                if (BitField.isSet(creationFlags, 5)) {
                    tabGroup.focusCurrentEditor();
                }
            }
        }

        return ret;
    }

    /**
     * With a null component the current editor's container is activated; otherwise the component's
     * ancestors are searched for the nearest TopComponent. Returns whether a TopComponent was
     * asked to become active.
     */
    public boolean activateEditorHasComponent(Component comp) {
        // walk up the component's parents to the first TopComponent and
        // request activation only once
        boolean activated = false;
        if (comp == null && currentEditor != null && toTopComponent(currentEditor) != null) {
            TopComponent tc = toTopComponent(currentEditor);
            if (tc != null) {
                tc.requestActive();
                activated = true;
            } else { // tc == null
                activated = false;
            }
        } else if (comp != null) {
            //recursive call to loop thru for TopComponent
            activated = activateTC(comp, activated);
        }
        return activated;
    }

    /**
     * Recurses up the parent chain and stops at the first TopComponent; reaching a component
     * without parent returns the incoming flag, which callers pass as false.
     */
    private boolean activateTC(Component comp, boolean activated) {
        if (comp instanceof TopComponent) {
            ((TopComponent) comp).requestActive();
            return true;
        } else if (comp != null && comp.getParent() != null) {
            activated = activateTC(comp.getParent(), activated);
        }

        return activated;
    }

    /**
     * Null-safe wrapper: callers can iterate without checks and receive an empty list when
     * getAddins has nothing.
     */
    public List<EditorAddin> _getAddins(Context ctx) {
        List<EditorAddin> editorAddins = getAddins(ctx);
        return editorAddins != null ? editorAddins : Collections.emptyList();
    }

    /**
     * A document is cloneable only if every addin for its context is; a context without addins
     * counts as cloneable.
     */
    boolean isDocumentCloneable(Context context) {
        for (EditorAddin editorAddin : _getAddins(context)) {
            if (!editorAddin.isCloneable()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only the first open document matching the old context is updated, by swapping the context of
     * its tab group state.
     */
    public void replaceEditors(Context oldContext, Context newContext) {
        EditorCriteriaImpl editorCriteria = new EditorCriteriaImpl(oldContext);
        EditorPathImpl editorPath = new EditorPathImpl();
        if (searchEditor(editorPath, editorCriteria)) {
            TabGroupState tabGroupState = editorPath.getTabGroupState();
            tabGroupState.setContext(newContext);
        }
    }

    /**
     * Collects matches from every open container in registry order; containers whose tab group is
     * not loaded are skipped.
     */
    public List<Editor> findEditors(Context context) {
        ArrayList<Editor> list = new ArrayList<Editor>();
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof NbEditorContainer) {
                NbEditorContainer nbec = (NbEditorContainer) tc;
                TabGroup tabGroup = nbec.getTabGroup();

                // tabGroup may be null if project was recently closed
                if (null != tabGroup) {
                    List<Editor> subList = tabGroup.findEditors(context);
                    list.addAll(subList);
                }
            }
        }

        return list;
    }

    /**
     * Concatenates the editors of all loaded containers; the list is sized by the number of opened
     * TopComponents, not editors.
     */
    public List<Editor> getAllEditors() {
        Set<TopComponent> opened = TopComponent.getRegistry().getOpened();
        List<Editor> res = new ArrayList<Editor>(opened.size());
        for (TopComponent tc : opened) {
            if (!(tc instanceof NbEditorContainer)) {
                continue;
            }
            NbEditorContainer ec = (NbEditorContainer) tc;
            TabGroup tabGroup = ec.getTabGroup();
            if (tabGroup != null) {
                List<Editor> subList = tabGroup.getAllEditors();
                res.addAll(subList);
            }
        }

        return res;
    }

    /**
     * The cast requires the found EditorView component to be a JComponent; while none is found
     * null is returned and the next call searches again.
     */
    public JComponent getDesktopComponent() {
        if (null == editorView) {
            editorView = registerController();
        }

        return (JComponent) editorView;
    }

    /**
     * Before answering, checks that at least one NbEditorContainer is still open; if none is, the
     * stored editor is stale and is cleared, so callers get null.
     */
    public synchronized Editor getCurrentEditor() {
        Collection<TopComponent> tcs = TopComponent.getRegistry().getOpened();
        boolean editorsOpen = false;
        for (TopComponent tc : tcs) {
            if (tc instanceof NbEditorContainer) {
                editorsOpen = true;
                break;
            }
        }
        if (editorsOpen == false) {
            currentEditor = null;
        }
        return currentEditor;
    }

    /**
     * Order matters: accelerators must exist before resolveActionsOnStart, handleEvent or update
     * use them. The listeners added afterwards follow project closes, workspace closes and, for
     * every node type, deletes and renames of documents shown in containers.
     */
    public void initialize() {
        accelerators = new NbAcceleratorsActions();
        accelerators.createActions();
        new EditorManagerImpl().initialize();
        Project.addProjectChangeListener("editor.project.listener", new EditorProjectChangeListener());
        Workspace.addNodeListenerForType(Workspace.class, new EditorWorkspaceChangeListener());
        NodeListener nl = new NodeListener() {

            // Schedules the close of the first container matching the deleted node's URL; the base
            // handler runs right away, before that close happens.
            @Override
            public void nodeDeleted(NodeEvent e) {
                // remove the non-triggered editor container of the deleted node
                closeTopComponent(e.getNode());
                super.nodeDeleted(e);
            }

            @Override
            public void nodeRenamed(NodeEvent e, URL oldURL, URL newURL) {
                // Only a container without a loaded editor is updated here: its project, URL and
                // title follow the new node. The old URL is tried first, then the new one; if the
                // new URL resolves to no node nothing happens.
                Node newNode = NodeFactory.find(newURL);
                if (newNode == null) {
                    return;
                }

                NbEditorContainer ec = getNonTriggeredEditor(oldURL);
                if (ec == null) {
                    //check if there is a NbEditorContainer with the newNode's URL
                    ec = getNonTriggeredEditor(newURL);
                }
                //if we don't have an Editor but have an URL, then we want
                //to update the URL and project
                if (ec != null && ec.getEditor() == null) {
                    Project project = findProject(newNode);
                    ec.updateProject(project, null);
                    ec.updateURL(newNode.getURL());
                    ec.updateEditorTitle(newNode);
                }
                super.nodeRenamed(e, oldURL, newURL);
            }

            // Does nothing for a null node or when no open container matches its URL.
            private void closeTopComponent(Node node) {
                if (node == null) {
                    return;
                }
                TopComponent tc = getNonTriggeredEditor(node.getURL());
                if (tc == null) {
                    return;
                }
                // The close is deferred to the event thread, and isOpened is checked again when it
                // runs because the container may have been closed in the meantime.
                final TopComponent tcc = tc;
                Runnable close = new Runnable() {

                    @Override
                    public void run() {
                        if (tcc.isOpened()) {
                            tcc.close();
                        }
                    }
                };
                SwingUtilities.invokeLater(close);
            }

            // Returns the first opened container, in registry order, whose match accepts the URL,
            // whether or not its editor is loaded.
            private NbEditorContainer getNonTriggeredEditor(URL nodeURL) {
                for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
                    if (!(tc instanceof NbEditorContainer)) {
                        continue;
                    }
                    NbEditorContainer ec = (NbEditorContainer) tc;
                    if (ec.match(nodeURL)) {
                        return ec;
                    }
                }
                return null;
            }
        };

        // Registered for Node and all its subclasses, so every node type reports deletes and
        // renames here.
        Node.addNodeListenerForTypeHierarchy(Node.class, nl);
    }

    /**
     * The listener is saved and initialised with the IDE layout and closed when the editor with
     * this id closes.
     */
    public void addLayoutListener(String editorId,
            BaseLayoutListener listener) {
        layoutListeners.put(editorId, listener);
    }

    public void removeLayoutListener(String editorId) {
        layoutListeners.remove(editorId);
    }

    /**
     * Closes with the save check enabled.
     */
    public void closeEditors(List list) {
        closeEditors(list, true);
    }

    /**
     * Works in phases: map the editors to their documents' first tab group state, sort all open
     * documents and their dependent nodes into closing and staying, drop shared nodes from the
     * closing side, run one save check, close the containers, then close nodes per context. A
     * cancelled save check (status 1) leaves everything open; a cancel during a later per-context
     * close stops the remaining contexts.
     */
    public void closeEditors(List list,
            boolean doSaveCheck) {

        //Note that there's a difference between the TabGroupStates
        //of the open documents and the TabGroupStates of the open
        //editors. One open document may have one or more open editors.
        //
        //The arg "list" is a list of open editors that will be closed.
        //Their TabGroupStates (hosted by the TopComponent) may remain open
        //because the TabGroupStates also contain other editors.
        //
        //Note that TopComponent is NOT the same thing as an editor.
        //TopComponent is a document.
        HashSet<TabGroupState> tabGroupStateSet = new HashSet<TabGroupState>(list.size());
        // tabGroupStateSet holds the documents being closed and state2tc their containers; entries
        // that are neither Editor nor EditorInfo, or have no editor or container, are skipped.
        Map<TabGroupState, TopComponent> state2tc = new HashMap<TabGroupState, TopComponent>(list.size());
        for (Object o : list) {
            Editor e = null;
            if (o instanceof Editor) {
                e = (Editor) o;
            } else if (o instanceof EditorInfo) {
                e = ((EditorInfo) o)._getEditor();
            }

            if (null == e) {
                continue;
            }
            //gets the first TabGroupState of the TC
            TopComponent tc = toTopComponent(e);
            if (tc instanceof NbEditorContainer) {
                NbEditorContainer ec = (NbEditorContainer) tc;
                TabGroup tg = ec.getTabGroup();
                if (null != tg) {
                    // Only the container's first tab group state stands for the document, here and
                    // in the loop below, so the two sets can be compared.
                    TabGroupState tgs = tg.getTabGroupState(0);
                    if (null != tgs) {
                        tabGroupStateSet.add(tgs);
                        state2tc.put(tgs, tc);
                    }
                }
            }
        }

        //loop thru again to see which TabGroupStates will remain open
        HashSet<TabGroupState> allTabGroupStates = new HashSet<TabGroupState>(TopComponent.getRegistry().getOpened().size());
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof NbEditorContainer) {
                NbEditorContainer ec = (NbEditorContainer) tc;
                TabGroup tg = ec.getTabGroup();
                if (null != tg) {
                    TabGroupState tgs = tg.getTabGroupState(0);
                    if (null != tgs) {
                        allTabGroupStates.add(tgs);
                    }
                }
            }
        }

        // get the list of documents which may
        // - contain editors to close and
        // - contain editors which remain open
        HashSet documentsToClose = new HashSet();
        HashSet docsThatStayOpen = new HashSet();
        //The MultiMap is Context->Set of Nodes so that the save check can be done k times where k is the number of contexts
        oracle.javatools.util.MultiMap<Context, Node> contextsAndDocs = new oracle.javatools.util.MultiMap<Context, Node>();
        // Every open document is visited, not just closing ones, so that nodes still needed by a
        // remaining document are known; its current editor is told whether its document is closing
        // before any save check.
        for (TabGroupState tabGroupState : allTabGroupStates) {
            boolean isClosing = tabGroupStateSet.contains(tabGroupState);

            Editor currentEditor = tabGroupState.getCurrentEditor();
            if (currentEditor != null) {
                currentEditor.prepareForSaving(isClosing);
            }

            Context context = new Context(tabGroupState.getContext());

            Node node = context.getNode();
            if (isClosing) {
                documentsToClose.add(node);
                //Associate the Context to the Node
                contextsAndDocs.add(context, node);
            } else {
                docsThatStayOpen.add(node);
            }

            //Get the document-to-close or the document-to-remain-open
            //reference of the editors in the hosted tab group state.
            int splitPaneStateCount = tabGroupState.getSplitPaneStateCount();
            for (int k = 0; k < splitPaneStateCount; k++) {
                SplitPaneState splitPaneState = tabGroupState.getSplitPaneState(k);
                int nbrEditorStates = splitPaneState.getEditorStateCount();
                for (int l = 0; l < nbrEditorStates; l++) {
                    EditorState editorState = splitPaneState.getEditorState(l);
                    Editor editor = editorState.getEditor();
                    //only non-null editors need to be handled
                    if (editor != null) {
                        Node[] dependentNodes = editor.getDependentNodes();

                        if (dependentNodes != null) {
                            for (int m = 0; m < dependentNodes.length; m++) {
                                Node dependentNode = dependentNodes[m];
                                if (isClosing) {
                                    documentsToClose.add(dependentNode);
                                    //Associate the Context to the related Node
                                    contextsAndDocs.add(context, dependentNode);
                                } else {
                                    docsThatStayOpen.add(dependentNode);
                                }
                            }
                        }
                    }
                }
            }
        }

        //strip k Node collections of the Nodes that must remain open
        for (Collection<Node> nodes : contextsAndDocs.values()) {
            // Any node also used by a document that stays open is removed from both the
            // per-context lists and the overall set, e.g. a dependent node shared by a closing and
            // a staying document is neither save-checked nor closed here.
            nodes.removeAll(docsThatStayOpen);
        }

        documentsToClose.removeAll(docsThatStayOpen);


        // The close command is built from the file close action's meta class when that yields a
        // CloseNodeCommand; otherwise a plain CloseNodeCommand is used.
        IdeAction closeNodeAction = IdeActions.getFileCloseAction();
        //Creates a command from the meta so that we get an instance of the close command class
        Command closeNodeCommandObject = CommandProcessor.createCommandFromMeta(closeNodeAction.getCommandMetaClass(), new Context());
        CloseNodeCommand cmd;
        if (closeNodeCommandObject instanceof CloseNodeCommand) {
            cmd = (CloseNodeCommand) closeNodeCommandObject;
        } else {
            cmd = new CloseNodeCommand();
        }
        int status;
        // Without a save check the status is 0 and closing proceeds unconditionally.
        if (doSaveCheck) {
            status = cmd.checkSave(documentsToClose.iterator());
        } else {
            status = 0;
        }

        if (status == 1) { // canceled
            return;
        }

        // just close the top components
        for (TabGroupState tgs : tabGroupStateSet) {
            TopComponent tc = state2tc.get(tgs);
            if (null != tc) {
                // The client property is present only for the duration of close and removed
                // afterwards, so a later close of the same TopComponent is not affected.
                tc.putClientProperty("NoCanCloseCheck", Boolean.TRUE);
                tc.close();
                tc.putClientProperty("NoCanCloseCheck", null);
            }
        }

        // Each context gets its own close call with only those nodes still open, and its explicit
        // mark in the recent files list is cleared once that call was not cancelled.
        for (Map.Entry<Context, Collection<Node>> entry : contextsAndDocs.entrySet()) {
            Context context = entry.getKey();
            Collection<Node> lstDocs = entry.getValue();

            cmd.setContext(context);
            cmd.clearAffectedNodes();

            //true -> do not do save check a second time at this step
            assert lstDocs != null : "Bug 6157300 occurred with context " + context;
            Collection<Node> openedNodes = new HashSet<Node>();
            for (Node node : lstDocs) {
                if (node != null && node.isOpen()) {
                    openedNodes.add(node);
                }
            }

            status = cmd.close(openedNodes.iterator(), context, false, true);

            if (status == 1) { // canceled
                break;
            }
            recentFilesLRU.setExplicit(context, false);
        }

        //close editors not owned by JDev
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        // This pass runs on every call, whatever the list held: each editor-mode TopComponent that
        // is not a JDevTopComponent is closed.
        TopComponent[] allTCsEditors = wm.getEditorTopComponents();
        for (TopComponent tc : allTCsEditors) {
            if (!(tc instanceof JDevTopComponent)) {
                if (wm.isEditorTopComponent(tc)) {
                    tc.close();
                }
            }
        }
    }

    /**
     * Flattens every loaded container's states into one list; an EditorInfo already present by
     * equals is not added twice, and containers without a loaded tab group are skipped.
     */
    public List<EditorInfo> getEditorsInfo() {
        Set<TopComponent> opened = TopComponent.getRegistry().getOpened();
        List<EditorInfo> res = new ArrayList<EditorInfo>(opened.size());
        for (TopComponent tc : opened) {
            if (tc instanceof NbEditorContainer) {
                TabGroup tabGroup = ((NbEditorContainer) tc).getTabGroup();
                // tc.getTabGroup() may return null if the project was recently closed
                if (tabGroup == null) {
                    continue;
                }

                int tabGroupStateCount = tabGroup.getTabGroupStateCount();
                List<TabGroupState> tabGroupStates = new ArrayList<TabGroupState>();
                for (int tgsc = 0; tgsc < tabGroupStateCount; tgsc++) {
                    tabGroupStates.add(tabGroup.getTabGroupState(tgsc));
                }

                List<SplitPaneState> splitPaneStates = new ArrayList<SplitPaneState>();
                for (TabGroupState tgs : tabGroupStates) {
                    if (tgs == null) {
                        continue;
                    }
                    splitPaneStates.addAll(tgs.getSplitPaneStates());
                }

                for (SplitPaneState editorSplitPane : splitPaneStates) {
                    for (EditorInfo editorinfo : editorSplitPane.getEditorStates()) {
                        if (!res.contains(editorinfo)) {
                            res.add(editorinfo);
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Inside an NbEditorContainer the editor is activated in the group's current split pane; any
     * found host is then asked to become active, and an editor without host is ignored.
     */
    public void activateEditor(EditorInfo ei) {

        Editor e = ei._getEditor();

        TopComponent tc = toTopComponent(e);

        if (tc instanceof NbEditorContainer) {
            NbEditorContainer ec = (NbEditorContainer) tc;
            ec.getTabGroup().getCurrentSplitPane().activateEditor(e);
        }

        // GUI
        if (null != tc) {
            tc.requestActive();
        }

    }

    /**
     * Delegates to the recent files list using the editor's context.
     */
    public void setExplicit(Editor editor, boolean explicit) {
        Context context = editor.getContext();
        recentFilesLRU.setExplicit(context, explicit);
    }

    /**
     * Several entries per editor class are allowed; initPreferredLayoutInfo picks the one whose
     * document class best fits the node.
     */
    public void registerPreferredLayoutListener(Class docClass,
            Class editorClass, String preferredLayoutBaseName,
            PreferredLayoutListener listener) {
        preferredLayouts.add(editorClass, new Object[]{docClass,
                    preferredLayoutBaseName, listener});
    }

    /**
     * Returns a filled path for the first open document matching the node, or null when none does.
     */
    public EditorPath searchEditor(Node node) {
        EditorPathImpl ret = null;

        EditorPathImpl editorPath = new EditorPathImpl();
        if (searchEditor(editorPath, new EditorCriteriaImpl(node))) {
            ret = editorPath;
        }
        return ret;
    }

    /**
     * Returns false when the command is not handled here. Command 39 closes every editor and then
     * every container; 48 closes the activated window when it is an editor-mode TopComponent that
     * is not a JDevTopComponent, else the context's editors, returning false when there are none;
     * 51 reloads the current node's buffers. 70/43 and 71/42 move to the left or right tab, 40/41
     * go to the current split pane, and remaining commands go to the accelerator actions before
     * the named command constants.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        int commandId = action.getCommandId();

        if (commandId == 39) {

            List editorsInfo = getEditorsInfo();
            closeEditors(editorsInfo);
            closeNonTriggeredEditors();

        } else if (commandId == 48) {
            List<Editor> editors = findEditors(context);
            // a selected editor not owned by JDev is closed by itself
            if (isSelectedTopComponentIsNonJdevEditor()) {
                TopComponent.getRegistry().getActivated().close();
            } else {
                if (editors == null || editors.isEmpty()) {
                    return false;
                }
                closeEditors(editors);
            }
        } else if (commandId == 51) {
            whenRefresh();
        } else if (commandId == SHOW_DROPDOWN_CMD_ID) {
            ActionsUtils.showDropDownList();
        } else if (commandId == 71 || commandId == 42) {
            TabGroup tabGroup = getTabGroup(currentEditor);
            if (tabGroup != null) {
                tabGroup.whenActivateRightNode();
            }
        } else if (commandId == 70 || commandId == 43) {
            TabGroup tabGroup = getTabGroup(currentEditor);
            if (tabGroup != null) {
                tabGroup.whenActivateLeftNode();
            }
        } else if (commandId == 40
                || commandId == 41) {
            SplitPane currentSplitPane = getTabGroup(currentEditor).getSplitPane(currentEditor);
            currentSplitPane.handleEvent(commandId);
        } else if (!accelerators.handleGoto(action) && !accelerators.handleAssign(action)) {
            if (commandId == SYSTEM_MENU_CMD_ID) {
                TopComponent tc = TopComponent.getRegistry().getActivated();
                if (tc instanceof NbEditorContainer) {
                    ((NbEditorContainer) tc).showWindowMenu();
                }
            } else if (commandId == NAVIGATE_LRU_FILES_CMD_ID) {
                whenNavigateLRUFiles();
            } else if (commandId == NEXT_PANE_CMD_ID
                    || commandId == PREV_PANE_CMD_ID) {
                TabGroup currentTabGroup = getTabGroup(currentEditor);
                if (currentTabGroup != null) {
                    TabGroupState currentTabGroupState = currentTabGroup.getCurrentTabGroupState();
                    if (currentTabGroupState != null) {
                        currentTabGroupState.handleEvent(commandId);
                    }
                }
            } else if (commandId == MAXIMIZE_TAB_GROUP_CMD_ID
                    || commandId == RESTORE_TAB_GROUPS_CMD_ID
                    || commandId == TOGGLE_MAXIMIZE_RESTORE_TAB_GROUP_CMD_ID) {
                // Maximize, restore and toggle each run every enabled MaximizeWindowAction of the
                // target window; with no activated TopComponent the selected one of the active
                // mode is used.
                TopComponent tc = TopComponent.getRegistry().getActivated();
                // fall back to the selected top component of the active mode
                if (tc == null) {
                    ModeImpl m = WindowManagerImpl.getInstance().getActiveMode();

                    if (m != null) {
                        tc = WindowManagerImpl.getInstance().getSelectedTopComponent(m);
                    }
                }
                if (tc != null) {
                    for (Action a : tc.getActions()) {
                        if (a instanceof MaximizeWindowAction && a.isEnabled()) {
                            a.actionPerformed(null);
                        }
                    }
                }

            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors handleEvent for enablement: returns true when the action's state was decided here
     * and false to leave it to others. Accelerator assignment and activation actions are tried
     * before the remaining commands.
     */
    public boolean update(IdeAction action, Context cntxt) {
        int commandId = action.getCommandId();

        if (commandId == NAVIGATE_LRU_FILES_CMD_ID) {
            // do nothing
        } else if (commandId == 70 || commandId == 43) {
            canActivateFileAction(action, Direction.LEFT);
        } else if (commandId == 71 || commandId == 42) {
            canActivateFileAction(action, Direction.RIGHT);
        } else if (commandId == NEXT_PANE_CMD_ID
                || commandId == PREV_PANE_CMD_ID) {
            boolean canDo = false;
            TabGroup currentTabGroup = getTabGroup(currentEditor);
            if (currentTabGroup != null) {
                TabGroupState currentTabGroupState = currentTabGroup.getCurrentTabGroupState();
                if (currentTabGroupState != null) {
                    canDo = currentTabGroupState.canDo(action);
                } else {
                    canDo = false;
                }
            } else {
                canDo = false;
            }
            action.setEnabled(canDo);
        } else if (commandId == 40
                || commandId == 41) {
            boolean canDo = false;

            // Split pane commands need a current editor with a tab group and an activated
            // NbEditorContainer; otherwise they are disabled.
            if (currentEditor != null
                    && getTabGroup(currentEditor) != null
                    && TopComponent.getRegistry().getActivated() instanceof NbEditorContainer) {
                SplitPane currentSplitPane = getTabGroup(currentEditor).getSplitPane(currentEditor);
                if (currentSplitPane != null) {
                    canDo = currentSplitPane.canDo(action);
                }
            }
            action.setEnabled(canDo);
        } else if (commandId == 51) {
            updateRefresh(action);
        } else if (!accelerators.updateAssign(action, commandId)) {
            if (!accelerators.updateActivate(action, commandId)) {
                if (commandId == SHOW_DROPDOWN_CMD_ID) {
                    // Enabled while at least one editor info exists.
                    action.setEnabled(getEditorsInfo().size() > 0);
                } else if (commandId == 39) {
                    // Enabled when the activated window is a foreign editor-mode TopComponent or
                    // any loaded container holds editors.
                    if (isSelectedTopComponentIsNonJdevEditor()) {
                        action.setEnabled(true);
                    } else if (getAllEditors() != null && !getAllEditors().isEmpty()) {
                        action.setEnabled(true);
                    } else {
                        action.setEnabled(false);
                    }

                } else if (commandId == SYSTEM_MENU_CMD_ID) {
                    TopComponent tc = TopComponent.getRegistry().getActivated();
                    action.setEnabled(tc instanceof NbEditorContainer);
                } else if (commandId == 48) {
                    // enabled for a selected editor not owned by JDev
                    if (isSelectedTopComponentIsNonJdevEditor()) {
                        action.setEnabled(true);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Enabled only when the current editor's index in its mode equals the activated TopComponent's
     * index in its mode and is not negative; e.g. both at index 2 lets the tab group decide, 2
     * against 3 disables, and -1 on both sides also disables.
     */
    private void canActivateFileAction(IdeAction action, Direction direction) {
        boolean canDo = false;
        int currentDocumentPosition = getEditorPosition(currentEditor);
        int currentActiveWindow = getActiveDocumentPosition();
        if (currentDocumentPosition != currentActiveWindow) {
            canDo = false;
        } else if (currentDocumentPosition >= 0) {
            TabGroup tabGroup = getTabGroup(currentEditor);
            if (direction == Direction.LEFT) {
                canDo = tabGroup.canActivateLeftNode();
            } else if (direction == Direction.RIGHT) {
                canDo = tabGroup.canActivateRightNode();
            }

        }
        action.setEnabled(canDo);
    }

    /**
     * Refresh is enabled only for a current editor whose context has a node, which whenRefresh
     * relies on.
     */
    private void updateRefresh(IdeAction action) {
        boolean isEnabled = false;
        Editor current = getCurrentEditor();
        if (current != null) {
            Context context = current.getContext();
            Node node = context.getNode();
            if (node != null) {
                isEnabled = true;
            }
        }
        action.setEnabled(isEnabled);
    }

    /**
     * Adding and removing share the listeners monitor with the copy step in fireEditorEvent.
     */
    public final void addEditorListener(EditorListener el) {
        synchronized (listeners) {
            listeners.add(el);
        }
    }

    public final void removeEditorListener(EditorListener el) {
        synchronized (listeners) {
            listeners.remove(el);
        }
    }

    /**
     * Filters and applies a lifecycle notification before telling listeners; when a case returns
     * early, no listener hears of it.
     */
    void handleEditorEvent(EditorEvent evt, Editor editor) {
        switch (evt) {
            // Any active non-editor view is deactivated first, and a different editor becomes
            // current and loads its layout. The editor is activated only if it is opened and not
            // already active, after firing Deactivated for the previous current editor if that one
            // was active.
            case Activated:

                deactivateCurrentNonEditorView();
                Editor oldCurrentEditor = null;
                if (editor != currentEditor) {
                    oldCurrentEditor = currentEditor;
                    currentEditor = editor;
                    loadEditorLayout(editor);
                }
                if (!activatedViews.contains(editor) && openedEditors.contains(editor)) {
                    if (oldCurrentEditor != null && activatedViews.contains(oldCurrentEditor)) {
                        handleEditorEvent(EditorEvent.Deactivated, oldCurrentEditor);
                    }

                    editor.activate();
                    activatedViews.add(editor);
                    if (DEBUG_TRACE_VIEW_CHANGES) {
                        Logger.getAnonymousLogger().info("ACTIVATED - " + editor.getClass() + " editor name " + editor.getDisplayName()
                                + " path: " + getEditorFileName(editor));
                    }
                } else {
                    return;
                }
                break;

            // Fired only for an editor that is currently active, which is then removed from the
            // active set.
            case Deactivated:
                if (!activatedViews.contains(editor)) {
                    return;
                }
                editor.deactivate();
                if (DEBUG_TRACE_VIEW_CHANGES) {
                    Logger.getAnonymousLogger().info("DEACTIVATED - " + editor.getClass() + " editor name " + editor.getDisplayName()
                            + " path: " + getEditorFileName(editor));
                }
                activatedViews.remove(editor);
                break;

            // Also deactivates any active non-editor view, and is ignored for an editor already
            // tracked as opened.
            case Opened:
                deactivateCurrentNonEditorView();
                if (openedEditors.contains(editor)) {
                    return;
                }
                openedEditors.putIfAbsent(editor);
                if (DEBUG_TRACE_VIEW_CHANGES) {
                    Logger.getAnonymousLogger().info("OPENED - " + editor.getClass() + " editor name " + editor.getDisplayName()
                            + " path: " + getEditorFileName(editor));
                }
                break;

            // Ignored for an editor never opened. When the current editor closes outside IDE
            // shutdown, another showing editor is chosen later on the event thread; if the closed
            // editor lacks context, node or URL the method returns here, keeping currentEditor and
            // firing no Closed event.
            case Closed:
                if (!openedEditors.contains(editor)) {
                    return;
                }
                openedEditors.remove(editor);
                if (DEBUG_TRACE_VIEW_CHANGES) {
                    Logger.getAnonymousLogger().info("CLOSED - " + editor.getClass() + " editor name " + editor.getDisplayName()
                            + " path: " + getEditorFileName(editor));
                }
                if (editor == currentEditor && editor != null && !Ide.isQuitting()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            makeSomeEditorActive();
                        }
                    });
                    if (editor.getContext() == null || editor.getContext().getNode() == null || editor.getContext().getNode().getURL() == null) {
                        return;
                    }
                    currentEditor = null;
                }
                break;

            default:
                break;
        }

        fireEditorEvent(evt, editor);
    }

    /**
     * Listeners are called on a snapshot, outside the lock, so a listener can add or remove
     * listeners without affecting this delivery.
     */
    private void fireEditorEvent(EditorEvent evt, Editor editor) {
        List<EditorListener> toFire = null;
        synchronized (listeners) {
            toFire = new ArrayList<EditorListener>(listeners);
        }

        for (EditorListener el : toFire) {
            switch (evt) {
                case Activated:
                    el.editorActivated(editor);
                    break;
                case Deactivated:
                    el.editorDeactivated(editor);
                    break;
                case Opened:
                    el.editorOpened(editor);
                    break;
                case Closed:
                    el.editorClosed(editor);
                    break;
                default:
                    assert false : "Unknown editor event type";
            }
        }
    }

    /**
     * Picks the editor of the first showing TopComponent in registry order; if none qualifies
     * currentEditor keeps its value. Then loads that editor's layout, or the default design layout
     * when it is null, and focuses it.
     */
    private void makeSomeEditorActive() {

        Set<TopComponent> opened = TopComponent.getRegistry().getOpened();
        for (TopComponent tc : opened) {
            if (!tc.isShowing()) {
                continue;
            }
            Editor e = toEditor(tc);
            if (null != e) {
                currentEditor = e;
                break;
            }
        }

        loadEditorLayout(currentEditor);

        if (currentEditor != null) {
            focusEditor(currentEditor.getContext());
        }
    }

    /**
     * Layouts may be missing during exit, in which case nothing happens; a null editor activates
     * the default design layout.
     */
    void loadEditorLayout(Editor editor) {
        Layouts layouts = Layouts.getLayouts();
        if (layouts != null) { //can be null in some exit situations
            if (null == editor) {
                layouts.activateDefaultDesignLayout();
            } else {
                layouts.activatePreferredLayout(editor);
            }
        }
    }

    /**
     * Yields the container's editor, null for any other TopComponent.
     */
    static Editor toEditor(TopComponent tc) {
        if (tc instanceof NbEditorContainer) {
            return ((NbEditorContainer) tc).getEditor();
        }

        return null;
    }

    /**
     * Scans every editor of every opened container and compares by identity, so it also finds
     * editors that are not their container's current one; cost grows with the number of open
     * editors.
     */
    public static TopComponent toTopComponent(Editor e) {
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof NbEditorContainer) {
                NbEditorContainer ec = (NbEditorContainer) tc;
                for (Editor editor : ec.getTabGroup().getAllEditors()) {
                    if (editor == e) {
                        return ec;
                    }
                }
            }
        }

        return null;
    }

    public String getActivateCmdTooltip(int nodeNumber) {
        return "<not implemented yet> " + nodeNumber;
    }

    /**
     * return true if an editor was found
     */
    public boolean searchEditor(EditorPathImpl editorPath,
            EditorCriteriaImpl editorCriteria) {
        // The search fills editorPath as a side effect, which callers such as focusEditor then
        // use.
        TopComponent tc = findOpenedDocument(editorPath, editorCriteria);

        return tc != null;
    }

    /**
     * The first container in registry order wins. A container whose editor is not loaded is
     * considered only when it matches the criteria node's URL, and is then loaded so its tab group
     * can be checked; a loaded group is accepted when it matches the criteria as a whole or
     * contains a matching editor, and is stored in the path either way.
     */
    public NbEditorContainer findOpenedDocument(EditorPathImpl editorPath,
            EditorCriteriaImpl editorCriteria) {
        if (editorCriteria == null) {
            return null;
        }
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof NbEditorContainer) {
                NbEditorContainer ec = (NbEditorContainer) tc;
                if (ec.getEditor() == null) {
                    if (editorCriteria.getContext() == null || editorCriteria.getContext().getNode() == null) {
                        continue;
                    }
                    if (ec.match(editorCriteria.getContext().getNode().getURL())) {
                        // a not yet loaded container for the same node: load it fully so it can be reused
                        ec.loadTabGroup();
                    } else {
                        //URLs don't match
                        continue;
                    }
                }

                TabGroup tabGroup = ec.getTabGroup();
                // tabGroup can be null for an existing container
                if (null != tabGroup) {
                    if (ec.getEditor() != null) {
                        if (tabGroup.match(editorCriteria)) {
                            editorPath.setTabGroup(tabGroup);
                            return ec;
                        } else if (tabGroup.searchEditor(editorPath, editorCriteria)) {
                            // set tabgroup into path so focusEditor will focus the already open editor
                            editorPath.setTabGroup(tabGroup);
                            return ec;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Activates the path's editor within its tab group and, only if that succeeds, focuses the
     * group's current editor.
     */
    public boolean focusEditor(EditorPathImpl editorPath) {
        boolean ret = false;
        TabGroup tg = editorPath.getTabGroup();
        if (null != tg) {
            if (tg.activateEditor(editorPath)) {
                TabGroup tabGroup = editorPath.getTabGroup();

                tabGroup.focusCurrentEditor();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Focuses the first open document matching the context; false when none matches or activation
     * fails.
     */
    boolean focusEditor(Context context) {
        EditorPathImpl editorPath = new EditorPathImpl();
        if (searchEditor(editorPath, new EditorCriteriaImpl(context))) {
            return focusEditor(editorPath);
        }

        return false;
    }

    /**
     * The search result is ignored; when nothing matches, the path's tab group stays null and no
     * activation occurs.
     */
    void activateEditor(TabGroupState tabGroupState) {
        EditorPathImpl editorPath = new EditorPathImpl();
        searchEditor(editorPath, new EditorCriteriaImpl(tabGroupState));
        TabGroup tg = editorPath.getTabGroup();
        if (null != tg) {
            tg.activateEditor(editorPath);
        }
    }

    /**
     * Fires Closed first, then lets the layout listener registered for the editor's id close with
     * the IDE properties; an exception there is reported instead of propagating.
     */
    public void whenEditorClosed(Editor editor) {
        handleEditorEvent(EditorEvent.Closed, editor);
        String editorId = editor.getId();
        BaseLayoutListener listener = layoutListeners.get(editorId);
        if (null != listener) {
            final Layout layout = Ide.getIdeProperties();
            try {
                listener.close(layout);
            } catch (Exception e) {
                FeedbackManager.reportException(e);
            }
        }

    }

    /**
     * Makes sure the EditorView is located before listeners learn of the new editor.
     */
    public void whenEditorOpened(Editor editor) {
        if (null == editorView) {
            editorView = registerController();
        }

        handleEditorEvent(EditorEvent.Opened, editor);
    }

    /**
     * Drops the cached EditorView so the next access searches the window again.
     */
    void reset() {
        editorView = null;
    }

    /**
     * Reloads the node's buffers; update enables this command only when a current editor with a
     * node exists.
     */
    private void whenRefresh() {
        Editor currentEditor = getCurrentEditor();
        Context context = currentEditor.getContext();
        Node node = context.getNode();
        if (node != null) {
            NodeUtil.reloadBuffers(Collections.singletonList(node), true);
        }
    }

    /**
     * Walks the node's class and its superclasses; an entry for exactly the class being examined
     * ends the search, otherwise the last assignable entry seen is kept. E.g. node class B extends
     * A with entries for Object then A: at B both are assignable and A is kept, at A the exact
     * entry ends the search with A. The chosen entry supplies the listener, the layout base name
     * and a type of the form nodeClassName-editorClassName.
     */
    public void initPreferredLayoutInfo(Editor editor, Context context) {
        Class editorClass = editor.getClass();
        Object[] bestLayoutListener = null;
        List list = preferredLayouts.get(editorClass);
        if (null != list) {
            Node node = context.getNode();
            Class nodeClass = node.getClass();
            boolean exactFound = false;
            for (Class searchNodeClass = nodeClass; null != searchNodeClass; searchNodeClass = searchNodeClass.getSuperclass()) {
                for (int i = 0; i < list.size(); i++) {
                    Object[] layoutListenerInfo = (Object[]) list.get(i);
                    Class layoutListenerNodeClass = (Class) layoutListenerInfo[0];
                    if (searchNodeClass == layoutListenerNodeClass) {
                        bestLayoutListener = layoutListenerInfo;
                        exactFound = true;
                        break;
                    } else if (layoutListenerNodeClass.isAssignableFrom(searchNodeClass)) {
                        bestLayoutListener = layoutListenerInfo;
                    }
                }
                if (exactFound) {
                    break;
                }
            }
            if (null != bestLayoutListener) {
                PreferredLayoutListener listener =
                        (PreferredLayoutListener) bestLayoutListener[2];
                editor.addPreferredLayoutListener(listener);
                String preferredLayoutBaseName = (String) bestLayoutListener[1];
                editor.setPreferredLayoutBaseName(preferredLayoutBaseName);
                String type = nodeClass.getName() + "-" + editorClass.getName();
                editor.setType(type);
            }
        }
    }

    public void releaseSplitPane(SplitPane splitPane) {
    }

    /**
     * Returns a fresh SplitPane on each call.
     */
    public SplitPane createSplitPane() {
        return new SplitPane();
    }

    /**
     * The previous current editor is deactivated before the new editor is stored.
     */
    public void whenEditorActivated(TabGroup tabGroup) {

        // Unlike whenCurrentEditorChanges, this neither lays out the split pane nor updates the
        // main window's active view or the recent files list.
        Editor e = tabGroup.getCurrentEditor();
        if (e != currentEditor) {
            if (currentEditor != null) {
                handleEditorEvent(EditorEvent.Deactivated, currentEditor);
            }

            currentEditor = e;
            loadEditorLayout(e);
        }
    }

    /**
     * Ignored until the window system has started. A change deactivates the old current editor,
     * stores the new one, lays out the split pane and loads its layout; later on the event thread
     * the main window's active view is set only if the editor is still current, and its recent
     * files entry is raised.
     */
    public void whenCurrentEditorChanges(TabGroup tabGroup) {
        if (!isWindowSystemStarted()) {
            return;
        }

        Editor e = tabGroup.getCurrentEditor();
        if (e != currentEditor) {
            if (currentEditor != null) {
                handleEditorEvent(EditorEvent.Deactivated, currentEditor);
            }

            currentEditor = e;
            tabGroup.getCurrentSplitPane().doLayout();

            loadEditorLayout(e);

            IdeMainWindow _mainWindow = Ide.getMainWindow();
            if (_mainWindow instanceof NbMainWindow) {
                final Editor currentView = currentEditor;//local variable inner class support
                final NbMainWindow mainWindow = (NbMainWindow) _mainWindow;
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        //set the editor as the active view only if it is still the current editor
                        if (currentView == getCurrentEditor()) {
                            mainWindow.setActiveView(getCurrentEditor());
                        }
                        if (currentView == null || currentView.getContext() == null) {
                            return;
                        }
                        setEditorForRecentFile(currentView);
                    }
                };
                SwingUtilities.invokeLater(r);
            }
        }
    }

    /**
     * Assumes the dock station is an NbDockStation; the cast fails otherwise.
     */
    private static boolean isWindowSystemStarted() {
        NbDockStation dockStation = (NbDockStation) NbDockStation.getDockStation();
        return dockStation.isWindowSystemStarted();
    }

    /**
     * The context is replaced only when its project or workspace differs, leaving an editor
     * already on the right project untouched.
     */
    private static void updateContext(Editor editor, Context context) {
        Context editorContext = editor.getContext();
        if (ModelUtil.areDifferent(editorContext.getProject(), context.getProject())
                || ModelUtil.areDifferent(editorContext.getWorkspace(), context.getWorkspace())) {
            editor.setContext(context);
        }
    }

    /**
     * Only the first NbMainWindow frame is examined; if it has no EditorView the method returns
     * null without trying further frames, otherwise the manager becomes that view's controller
     * provider.
     */
    private Component registerController() {
        for (Frame frame : NbMainWindow.getFrames()) {
            if (frame instanceof NbMainWindow) {
                Component editorView = searchForEditorView(frame);
                if (editorView == null) {
                    return null;
                }

                NbMainWindow mainWindow = (NbMainWindow) frame;
                mainWindow.addControllerProvider(editorView, this);
                return editorView;
            }
        }
        return null;
    }

    /**
     * Pre-order depth-first search by class name substring: each child is tested, then searched
     * before its next sibling; the component passed in is not itself tested.
     */
    Component searchForEditorView(Component component) {
        if (component instanceof Container) {
            Container container = (Container) component;
            for (Component c : container.getComponents()) {
                if (c.getClass().getName().contains("EditorView")) {
                    return c;
                } else {
                    Component editorView = searchForEditorView(c);
                    if (editorView != null) {
                        return editorView;
                    }
                }
            }
        }
        return null;
    }

    public RecentFilesLRU getRecentFilesLRU() {
        return recentFilesLRU;
    }

    /**
     * Every active view change disables commands 70 and 71, the left and right tab moves; update
     * enables them again when they apply.
     */
    @Override
    public void activeViewChanged(ActiveViewEvent e) {
        IdeAction.get(70).setEnabled(false);
        IdeAction.get(71).setEnabled(false);
    }

    /**
     * Returns the index, within its mode's TopComponents, of the container whose current editor is
     * this editor, or -1 for a null editor, no such container or a container not in a mode.
     */
    public int getEditorPosition(Editor editor) {
        if (editor == null) {
            return -1;
        }

        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (!(tc instanceof NbEditorContainer)) {
                continue;
            }
            NbEditorContainer ec = (NbEditorContainer) tc;
            if (editor != ec.getEditor()) {
                continue;
            }

            Mode mode = WindowManager.getDefault().findMode(tc);
            if (mode != null) {
                List<TopComponent> tcs = Arrays.asList(mode.getTopComponents());
                return tcs.indexOf(tc);
            }

            break;
        }

        return -1;
    }

    //Returns the TabGroup for the given editor, if any.
    public TabGroup getTabGroup(Editor editor) {
        // Matches only each container's current editor, unlike toTopComponent, which checks every
        // editor of the group.
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof NbEditorContainer) {
                NbEditorContainer ec = (NbEditorContainer) tc;
                if (editor == ec.getEditor()) {
                    return ec.getTabGroup();
                }
            }
        }
        return null;
    }

    /**
     * Index of the activated TopComponent within its mode, -1 when no mode is found.
     */
    private int getActiveDocumentPosition() {
        TopComponent tc = TopComponent.getRegistry().getActivated();

        Mode mode = WindowManager.getDefault().findMode(tc);
        if (mode == null) {
            return -1;
        }

        List<TopComponent> tcs = Arrays.asList(mode.getTopComponents());
        return tcs.indexOf(tc);
    }

    /**
     * Without a requested class the search uses the context alone, and the best addin's class is
     * written into the options as a side effect.
     */
    private TopComponent findOpenedDocument(OpenEditorOptions openEditorOptions) {
        EditorPathImpl editorPath = new EditorPathImpl();
        Context context = openEditorOptions.getContext();
        Class editorClass = openEditorOptions.getEditorClass();
        EditorCriteriaImpl editorCriteria;
        if (null == editorClass) {
            editorCriteria = new EditorCriteriaImpl(context);

            EditorAddin editorAddin = bestEditorAddin(context);
            if (null != editorAddin) {
                openEditorOptions.setEditorClass(editorAddin.getEditorClass());
            }
        } else {
            editorCriteria = new EditorCriteriaImpl(context, editorClass);
        }
        return findOpenedDocument(editorPath, editorCriteria);
    }

    /**
     * Discards all recent file entries by starting a new list.
     */
    void flushLastEditorCache() {
        recentFilesLRU = new RecentFilesLRU();
    }

    /**
     * True between an editor's Activated and Deactivated events.
     */
    boolean isEditorActivated(Editor editor) {
        return activatedViews.contains(editor);
    }

    private static void traceEditorEvent(EditorEvent evt, Editor editor) {
        Logger.getAnonymousLogger().info("Editor: " + editor + " event: " + evt.name());
    }

    /**
     * This and the next two helpers ignore null editors and editors without a container, otherwise
     * they forward to the container.
     */
    public void requestAttention(Editor editor, boolean brief) {
        if (editor == null) {
            return;
        }
        TopComponent tc = toTopComponent(editor);
        if (tc != null) {
            tc.requestAttention(brief);
        }
    }

    public void cancelRequestAttention(Editor editor) {
        if (editor == null) {
            return;
        }
        TopComponent tc = toTopComponent(editor);
        if (tc != null) {
            tc.cancelRequestAttention();
        }
    }

    public void makeBusy(Editor editor, boolean busy) {
        if (editor == null) {
            return;
        }
        TopComponent tc = toTopComponent(editor);
        if (tc != null) {
            tc.makeBusy(busy);
        }
    }

    /**
     * initialize must have run first, since accelerators is created there.
     */
    void resolveActionsOnStart() {
        accelerators.createMenu();
    }

    ///////LayoutListener
    public View getView(ViewId id) {
        // Null for an id that was never added.
        return idsToViews.get(id);
    }

    /**
     * Stores the pair in both directions.
     */
    public void addView(ViewId id, View view) {
        idsToViews.put(id, view);
        viewsToIds.put(view, id);
    }

    /**
     * Unknown views are ignored; otherwise both directions are removed.
     */
    public void removeView(View view) {
        Object id = viewsToIds.get(view);
        if (null != id) {
            idsToViews.remove(id);
            viewsToIds.remove(view);
        }
    }

    /**
     * Adds every registered view, in map order, to the caller's list.
     */
    public void addOpenedViews(Layout layout, List openedList) {
        for (View view : viewsToIds.keySet()) {
            openedList.add(view);
        }
    }

    /**
     * Each listener is saved independently: an exception is reported and the rest still run. init
     * below works the same way.
     */
    public void save(Layout layout) {
        for (BaseLayoutListener listener : layoutListeners.values()) {
            try {
                listener.save(layout);
            } catch (Exception e) {
                FeedbackManager.reportException(e);
            }
        }
    }

    public void init(Layout layout) {
        for (BaseLayoutListener listener : layoutListeners.values()) {
            try {
                listener.init(layout);
            } catch (Exception e) {
                FeedbackManager.reportException(e);
            }
        }
    }

    /**
     * Per-editor layout listeners are closed in whenEditorClosed instead.
     */
    public void close(Layout layout) {
    }

    /**
     * The editor last used for the context in the recent files list wins over the registry's best
     * addin, which is consulted only when no recent one exists and the context has a node.
     */
    private EditorAddin bestEditorAddin(Context context) {
        // The order of methods are important.
        EditorAddin ret = getMostRecentEditorAddin(context);
        if (ret == null) { // check extension declared
            Node node = context.getNode();
            if (node != null) {
                ret = getBestEditorAddin(context);
            }
        }
        return ret;
    }

    // Returns the editor addin last used for the context according to the recent files list.
    public EditorAddin getMostRecentEditorAddin(Context context) {
        // The recent file stores an addin name; it is looked up as a registered addin and, failing
        // that, compared with the unique id of each declarative addin for the context, where the
        // last equal one wins since the loop does not stop.
        EditorAddin ret = null;

        RecentFile recentFile = recentFilesLRU.getRecentFile(context);

        if (recentFile != null) {
            String editorAddinClass = recentFile.getEditor();

            if (editorAddinClass != null) {
                ret = _editorAddinRegistry.getRegisteredEditorAddin(editorAddinClass);
            }

            // fall back to comparing the unique IDs of the context's declarative editor addins
            if (ret == null && editorAddinClass != null) {
                Collection<EditorAddin> editorAddins = getAddins(context);

                if (editorAddins != null) {
                    ret = _editorAddinRegistry.getRegisteredEditorAddin(editorAddinClass);

                    if (ret == null) {
                        for (EditorAddin addin : editorAddins) {
                            String createUniqueName = EditorAddinRegistry.createDeclarativeEditorAddinUniqueID(addin);

                            if (editorAddinClass.equals(createUniqueName)) {
                                ret = addin;
                            }
                        }
                    }
                }
            }

        }

        return ret;
    }

    /**
     * Applies only to contexts whose node is exactly an UnrecognizedTextNode, with option flag
     * 0x10 set and desktop support available. A remembered choice, stored under "openExternally"
     * plus the extension such as "openExternally.java", skips the dialog. Returns true when
     * handled here (opened externally, dialog cancelled, file missing or opening failed) and false
     * to open in the IDE, e.g. when the remembered choice is false.
     */
    private static boolean openExternal(OpenEditorOptions options) {
        Context context = options.getContext();
        if (context.getNode() != null) {
            if (UnrecognizedTextNode.class.equals(context.getNode().getClass())) {
                if ((options.getFlags() & 0x10) != 0) {
                    if (Desktop.isDesktopSupported()) {
                        // Index 0 is the open-externally choice and index 1 whether to remember
                        // it; both stay false when a remembered choice exists, so then only a
                        // remembered true opens externally.
                        boolean dialogModel[] = new boolean[2];
                        String openExternalKey = "openExternally" + getFileExt(context);
                        String path = context.getNode().getURL().getPath();
                        Boolean openExt = MessageDialog.getPersistence().getConfirmed(openExternalKey);
                        if (null == openExt) {
                            if (!openExternallyDialog(dialogModel).runDialog()) {
                                return true;
                            }
                            if (dialogModel[1]) // confirmed on
                            {
                                MessageDialog.getPersistence().setConfirmed(openExternalKey, dialogModel[0]);
                            }
                        }

                        if (Boolean.TRUE.equals(openExt) || dialogModel[0]) {
                            File f = new File(path);
                            if (!f.exists()) {
                                MessageDialog.information(Ide.getMainWindow(),
                                        EditorBundle.getString(2)+" "+f.getAbsolutePath(),
                                        EditorBundle.getString(1),
                                        null);
                                return true;
                            }
                            try {
                                Desktop.getDesktop().open(f);
                            } catch (Exception e) {
                                ResourceBundle bundle = NbBundle.getBundle(NbEditorManager.class);
                                String productName = ProductInformation.getProductInformation().getShortName();
                                MessageDialog.information(Ide.getMainWindow(),
                                        NbBundle.getMessage(NbEditorManager.class, "OS_DEFAULT_FILE_ERROR_RB") + productName + " : " + e.getMessage(),
                                        bundle.getString("NO_EDITOR_FOUND"), null);
                            }
                            return true;

                        }

                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the choice dialog with the external application preselected and nothing remembered;
     * its listeners write into the caller's array as the user toggles the radio buttons and the
     * skip box, so the array holds the final choice once runDialog returns.
     */
    private final static JEWTDialog openExternallyDialog(final boolean[] external) {
        external[0] = true; // open externally
        external[1] = false; // don't remember
        String productName = ProductInformation.getProductInformation().getShortName();
        ResourceBundle bundle = NbBundle.getBundle(NbEditorManager.class);
        JEWTDialog dialog = BaseMessageDialog.createDialog(Ide.getMainWindow(), bundle.getString("NO_EDITOR_FOUND"), 3);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new MultiLineLabel(WordWrapper.getTextWrapper(), NbBundle.getMessage(NbEditorManager.class, "NO_EDITOR_ASSOCIATED_MESSAGE", productName)),
                BorderLayout.NORTH);
        JRadioButton externalAppRadio = new JRadioButton(NbBundle.getMessage(NbEditorManager.class, "OS_DEFAULT_APPLICATION_RB", productName));
        externalAppRadio.setMnemonic(bundle.getString("OS_DEFAULT_APPLICATION_RB_MNEMONIC").charAt(0));
        externalAppRadio.setSelected(true);
        JRadioButton plainEditorRadio = new JRadioButton(NbBundle.getMessage(NbEditorManager.class, "AS_A_PLAIN_TEXT_RB", productName));
        plainEditorRadio.setMnemonic(bundle.getString("AS_A_PLAIN_TEXT_RB_MNEMONIC").charAt(0));
        ButtonGroup group = new ButtonGroup();
        group.add(externalAppRadio);
        group.add(plainEditorRadio);
        JPanel radioPanel = new JPanel();
        GroupLayout radioPanelLayout = new GroupLayout(radioPanel);
        radioPanel.setLayout(radioPanelLayout);
        radioPanelLayout.setHorizontalGroup(
                radioPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(radioPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(radioPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(externalAppRadio).addComponent(plainEditorRadio))
                .addContainerGap(-1, Short.MAX_VALUE)));
        radioPanelLayout.setVerticalGroup(
                radioPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(radioPanelLayout.createSequentialGroup()
                .addGap(16).addComponent(externalAppRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(plainEditorRadio)));
        panel.add(radioPanel, BorderLayout.CENTER);
        JCheckBox skipBox = new JCheckBox(bundle.getString("MD_SKIP"));
        skipBox.setMnemonic(bundle.getString("MD_SKIP_MNEMONIC").charAt(0));
        skipBox.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                final Object eventObject = e.getSource();
                if (eventObject == null) {
                    return;
                }

                if (skipBox.equals(eventObject)) {
                    external[1] = skipBox.getModel().isSelected();
                }
            }
        });
        panel.add(skipBox, BorderLayout.SOUTH);
        MessagePanel mp = new MessagePanel();
        mp.setMessage(panel);
        mp.setMessageType(4);
        dialog.setContent(mp);

        // The item listener sits on the model selected at creation, the external radio's, so both
        // selecting and deselecting that radio update index 0.
        group.getSelection().addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                final Object eventObject = e.getSource();
                if (eventObject == null) {
                    return;
                }

                external[0] = externalAppRadio.getModel().isSelected();
            }
        });
        return dialog;
    }

    /**
     * Returns the text from the last dot of the URL's file part, e.g. "/src/Main.java" yields
     * ".java"; without any dot the suffix is "noext".
     */
    private final static String getFileExt(Context context) {
        Node node = context.getNode();
        String path = node.getURL().getPath();
        int lastDot = node.getURL().getFile().lastIndexOf('.');
        String ext = "noext";
        if (lastDot > -1) {
            ext = path.substring(lastDot);
        }
        return ext;
    }

    // Raises the editor's context in the recent files list with the matching addin
    void setEditorForRecentFile(Editor editor) {
        // Raises the first addin for the context whose unique id equals or contains the editor's
        // class name, or whose editor class is the editor's class; nothing happens without context
        // or addins.
        if (editor == null || editor.getContext() == null) {
            return;
        }
        Context context = editor.getContext();
        Collection<EditorAddin> addins = _editorAddinRegistry.getAddins(context);

        if (addins == null) {
            return;
        }

        for (EditorAddin addin : addins) {
            String createUniqueName = EditorAddinRegistry.createDeclarativeEditorAddinUniqueID(addin);

            if (editor.getClass().getName().equals(createUniqueName) || createUniqueName.contains(editor.getClass().getName())
                    || editor.getClass().equals(addin.getEditorClass())) {
                EditorManagerImpl.raiseContextInLRUList(context, addin);
                break;
            }
        }
    }

    /**
     * Does nothing without a current editor or when that editor is not a container's current
     * editor.
     */
    void focusCurrentEditor() {
        if (currentEditor == null) {
            return;
        }
        TabGroup currentTabGroup = getTabGroup(currentEditor);
        if (currentTabGroup == null) {
            return;
        }
        currentTabGroup.focusCurrentEditor();
    }

    /**
     * Shows the dialog over the current recent files snapshot.
     */
    private void whenNavigateLRUFiles() {
        RecentFile[] recentFiles = recentFilesLRU.getRecentFiles();

        IdeMainWindow mainWindow = Ide.getMainWindow();
        LastUsedFiles.runDialog(mainWindow, recentFiles);
    }

    public void addNodeCloseListener(Node node) {
        node.addNodeListener(closeListener);
    }

    /**
     * Recomputes the flags from the customization hook each time; without the hook every option
     * reads false. The result is also stored in editorManagerOptions.
     */
    public static boolean getEditorManagerOption(int option) {
        int values = 0x0;
        EditorCustomizationHook customization =
                (EditorCustomizationHook) ExtensionRegistry.getExtensionRegistry().getHook(EditorCustomizationHook.ELEMENT);
        if (customization != null) {
            EditorCustomizationOptions options = customization.getCustomizationOptions();
            if (options.isTopTabMode()) {
                values |= EMO_TOP_EDITOR_TABS;
            }
            if (options.isTabsUseGradient()) {
                values |= EMO_GRADIENT_EDITOR_TABS;
            }
            if (options.isHideTabsIfSingleEditor()) {
                values |= EMO_HIDE_SINGLE_EDITOR_TABS;
            }
            if (options.isHideAllDynamicEditorMenus()) {
                values |= EMO_HIDE_ALL_DYNAMIC_EDITOR_MENUS;
            }
        }

        editorManagerOptions = values;
        return BitField.isSet(editorManagerOptions, option);
    }

    /**
     * Follows one node through renames: the listener moves from the old node to the new one and
     * the open editors are pointed at the new node.
     */
    private class NodeCloseListener extends NodeListener {

        /**
         * Detaches from a node that is closing, so the listener stays only on open nodes.
         */
        public void nodeWillClose(NodeEvent e) {
            Node node = e.getNode();
            node.removeNodeListener(this);
        }

        /**
         * Runs only on the event thread. If the node keeps its class, every editor of the document
         * showing the old node gets the new node's project and URL in place; if the class changes,
         * those editors are closed and reopened on the new node later.
         */
        @Override
        public void nodeRenamed(NodeEvent e, URL oldURL, URL newURL) {
            //When a folder is renamed, all nodes under the folder are renamed too.
            //Renaming a folder and renaming it back calls this method twice, the
            //second time with the intermediate URL as the old one.
            if (!SwingUtilities.isEventDispatchThread()) {
                return;
            }
            Node newNode = NodeFactory.find(newURL);
            Node oldNode = e.getNode();
            //oldNode could be null, in this case, just return from here
            if (oldNode == null) {
                return;
            }
            oldNode.removeNodeListener(this);
            if (newNode == null) {
                return;
            }
            newNode.addNodeListener(this);
            boolean nodeTypeIsTheSame = (oldNode.getClass() == newNode.getClass());

            EditorPath editorPath = searchEditor(oldNode);
            if (editorPath == null || !(editorPath instanceof EditorPathImpl)) {
                return;
            }
            
            EditorPathImpl editorPathImpl = (EditorPathImpl) editorPath;
            TabGroup tabGroup = editorPathImpl.getTabGroup();
            if (tabGroup == null) {
                return;
            }
            List<Editor> editors = tabGroup.getAllEditors();
            if (nodeTypeIsTheSame) {
                // All editors come from the same tab group, so the host found for the first hosted
                // editor serves all of them.
                TopComponent tc = null;
                for (Editor editor : editors) {
                    tc = toTopComponent(editor);
                    if (tc != null && tc instanceof NbEditorContainer) {
                        break;
                    }
                }
                if (tc == null) {
                    return;
                }
                for (Editor editor : editors) {
                    Context context = editor.getContext();
                    if (context.getNode().equals(oldNode)) {
                        NbEditorContainer ec = (NbEditorContainer) tc;
                        Project project = findProject(newNode);
                        ec.updateProject(project, editor);
                        ec.updateURL(newNode.getURL());
                    }
                }
            } else {
                List<Editor> editorsToClose = new ArrayList<Editor>();
                for (Editor editor : editors) {
                    if (oldNode.equals(editor.getContext().getNode())) {
                        editorsToClose.add(editor);
                    }
                }
                replaceEditors(editorsToClose, oldNode, newNode);
            }
        }

        /**
         * Deferred to the event thread: the old node is saved first and the replacement is
         * abandoned if that fails; the editors are then closed, each reopened with its class on a
         * new Context built from its own with the new node, and the old node is deleted when its
         * path differs.
         */
        private void replaceEditors(final List<Editor> oldEditors, final Node oldNode, final Node newNode) {
            if (oldEditors.isEmpty()) {
                return;
            }

            Runnable r = new Runnable() {

                @Override
                public void run() {
                    try {
                        oldNode.save();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    closeEditors(oldEditors);
                    for (Editor editor : oldEditors) {
                        Context newContext = new Context(editor.getContext());
                        newContext.setNode(newNode);
                        openEditorInFrame(editor.getClass(), newContext);
                    }

                    if (!oldNode.getURL().getPath().equals(newNode.getURL().getPath())) {
                        oldNode.delete();
                    }
                }
            };
            SwingUtilities.invokeLater(r);
        }

    }


    /**
     * Empty text when any link from editor to path is missing; used only in trace logging.
     */
    private static String getEditorFileName(Editor editor) {
        if (editor == null || editor.getContext() == null ||
                editor.getContext().getNode() == null || editor.getContext().getNode().getURL() == null ||
                editor.getContext().getNode().getURL().getPath() == null) {
            return "";
        } else {
            return editor.getContext().getNode().getURL().getPath();
        }
    }

    /**
     * Updates the global TopComponent lookup for the last active editor
     * without focusing it.
     */
    private void updateTCLookupForViewNoFocus(Editor editor) {
        // Applies only when the editor is the main window's last active view and its GUI sits
        // inside a JDevTopComponent host; that host's lookup then follows the editor without any
        // focus change.
        if (editor != null && editor == Ide.getMainWindow().getLastActiveView()) {
            TopComponent tc = toTopComponent(editor);
            if (tc instanceof JDevTopComponent) {
                JDevTopComponent viewTC = (JDevTopComponent) tc;

                if (viewTC.isAncestorOf(editor.getGUI())) {
                    viewTC.updateViewLookup(editor);
                }
            }
        }
    }

    private static Collection<Extension> getFullyLoadedExtensions() {
        Collection<Extension> extensions = new ArrayList<Extension>();
        for (Extension e : ExtensionRegistry.getExtensionRegistry().getExtensions()) {
            if (ExtensionRegistry.getExtensionRegistry().isFullyLoaded(e)) {
                extensions.add(e);
            }
        }
        return extensions;
    }

    /**
     * Searches the active workspace first, then every other workspace of the IDE; the first
     * project whose content path contains the node's URL wins.
     */
    private static final Project findProject(Node node) {
        Project project = findProject(Ide.getActiveWorkspace(), node);
        if (project != null) {
            return project;
        } else {
            Iterator iter = Ide.getWorkspaces().getChildren();
            while (iter.hasNext()) {
                Object workspace = iter.next();
                if (workspace instanceof Workspace
                        && workspace != Ide.getActiveWorkspace()) {
                    project = findProject((Workspace) workspace, node);
                    if (project != null) {
                        return project;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null node or workspace gives null.
     */
    private static final Project findProject(Workspace workspace, Node node) {
        if (node == null || workspace == null) {
            return null;
        }
        ProjectCache cache = ProjectCache.getInstance(workspace);
        // defensive copy of the projects list
        Collection<Project> allProjects = new ArrayList<Project>(workspace.projects());
        Project project = findProject(cache, node, allProjects);
        return project;
    }

    private static final Project findProject(ProjectCache cache, Node node, Collection<Project> projects) {
        for (Project p : projects) {
            Path path = cache.getContentPath(p);
            if (path.contains(node.getURL())) {
                return p;
            }
        }
        return null;
    }

    /**
     * These accessors let other views share the active set used for editors.
     */
    void addActiveView(View view) {
        activatedViews.add(view);
    }

    void removeActiveView(View view) {
        activatedViews.remove(view);
    }

    boolean isViewActive(View view) {
        return activatedViews.contains(view);
    }

    /**
     * Deactivates the main window's last active view only when it is not an editor and is marked
     * active; editors are deactivated through the Deactivated event instead.
     */
    private void deactivateCurrentNonEditorView() {
        View currentView = Ide.getMainWindow().getLastActiveView();

        if (currentView != null && !(currentView instanceof Editor) && isViewActive(currentView)) {
            currentView.deactivate();
            activatedViews.remove(currentView);
            if (DEBUG_TRACE_VIEW_CHANGES) {
                Logger.getAnonymousLogger().info("View deactivated: info: " + currentView.getClass() + " ID: " + currentView.getId());
            }
        }
    }

    /**
     * The cast requires the editor's host to be an NbEditorContainer; no host, no tab group or no
     * split pane leaves the UI as it is.
     */
    public void refreshEditorUI(Editor editor) {
        NbEditorContainer nbec = (NbEditorContainer) toTopComponent(editor);
        if (nbec == null || nbec.getTabGroup() == null) {
            return;
        }
        SplitPane sp = nbec.getTabGroup().getSplitPane(editor);
        if (sp == null) {
            return;
        }
        sp.refreshEditorUI(editor);

    }

    /**
     * When a project closes, the containers of that project whose editor is not loaded are closed.
     */
    private class EditorProjectChangeListener extends ProjectChangeListener {

        @Override
        public void projectPropertiesChanged(ProjectChangeEvent e) {
            super.projectPropertiesChanged(e);
        }

        public void projectClosed(Project project) {

            closeNonTriggeredEditors(project);
        }
    }

    /**
     * When a workspace closes, unloaded containers of its projects are closed; other node closes
     * pass through unchanged.
     */
    private class EditorWorkspaceChangeListener extends NodeListener {

        @Override
        public void nodeClosed(NodeEvent e) {
            super.nodeClosed(e);

            if (!(e.getNode() instanceof Workspace)) {
                return;
            }

            Workspace workspace = (Workspace) e.getNode();
            closeNonTriggeredEditors(workspace);
        }
    }

    /**
     * Every open container is collected and marked closing before any of them is closed.
     */
    private void closeNonTriggeredEditors() {
        Collection<TopComponent> tcsToClose = new HashSet<TopComponent>();

        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof NbEditorContainer) {
                NbEditorContainer nbec = (NbEditorContainer) tc;
                nbec.setClosing(true);
                tcsToClose.add(nbec);

            }
        }

        for (TopComponent tcToClose : tcsToClose) {
            tcToClose.close();
        }
    }

    /**
     * Diagnostic dump to standard output of the editor, its node and its component tree.
     */
    public static final void printAdditionalInformation(Editor editor) {
        System.out.println("--------------Editor Info---------------");
        System.out.println(">Editor Class: " + ((editor != null) ? editor : "Null Editor"));
        if (editor != null && editor.getContext() != null) {
            System.out.println(">Editor's Node Info - "
                    + ((editor.getContext().getNode() != null) ? "\n     Class: " + editor.getContext().getNode().getClass()
                    + "\n     URL: " + editor.getContext().getNode().getURL() + "\n     Node: " + editor.getContext().getNode() : "Null Node"));
        }
        System.out.println(">Editor UI Info and Tree: ");

        if (editor != null && editor.getGUI() != null && editor.getGUI() instanceof Container) {
            System.out.println("|-" + editor.getGUI());
            printComponentsTree((Container) editor.getGUI(), "");
        } else if (editor != null && editor.getGUI() != null) {
            System.out.println("|-" + editor);
        }
        System.out.println("-------------------------------------------------------------");
    }

    /**
     * Each level indents four more spaces.
     */
    private static void printComponentsTree(Container rootCompo, String level) {
        level = level + "    ";
        for (Component child : rootCompo.getComponents()) {
            // print the child
            System.out.println(level + "|-" + child.getClass());

            // Process children
            if (child instanceof Container) {
                printComponentsTree((Container) child, new String(level));
            }
        }
    }

    // Closes the non-triggered editor containers belonging to the given project or workspace.
    private static void closeNonTriggeredEditors(Node node) {
        // The close is deferred to the event thread and skips containers closed in the meantime.
        Collection<TopComponent> nonTiggeredEditorsToClose = getNonTriggeredEditorsToClose(node);
        if (nonTiggeredEditorsToClose.isEmpty()) {
            return;
        }

        Runnable close = new Runnable() {

            @Override
            public void run() {
                for (TopComponent tc : nonTiggeredEditorsToClose) {
                    if (tc.isOpened()) {
                        tc.close();
                    }
                }
            }
        };
        SwingUtilities.invokeLater(close);
    }

    /**
     * Picks containers without a loaded editor whose project is the node itself or whose project's
     * workspace is the node; containers without a project are skipped.
     */
    private static Collection<TopComponent> getNonTriggeredEditorsToClose(Node node) {
        Collection<TopComponent> toClose = new HashSet<TopComponent>();
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (!(tc instanceof NbEditorContainer)) {
                continue;
            }
            NbEditorContainer ec = (NbEditorContainer) tc;
            if (ec.getEditor() == null) {
                Project ecProject = ec.getProject();
                if (ecProject == null || (ecProject != node && (ecProject.getWorkspace() == null || ecProject.getWorkspace() != node))) {
                    continue;
                }
                toClose.add(ec);
            }
        }
        return toClose;
    }

    /**
     * True when the activated TopComponent is not a JDevTopComponent and the window manager counts
     * it as an editor window.
     */
    private static boolean isSelectedTopComponentIsNonJdevEditor() {
        if (TopComponent.getRegistry().getActivated() != null
                && !(TopComponent.getRegistry().getActivated() instanceof JDevTopComponent)) {

            WindowManagerImpl wm = WindowManagerImpl.getInstance();
            TopComponent tc = TopComponent.getRegistry().getActivated();

            if (wm.isEditorTopComponent(tc)) {
                return true;
            }
        }
        return false;
    }
}
