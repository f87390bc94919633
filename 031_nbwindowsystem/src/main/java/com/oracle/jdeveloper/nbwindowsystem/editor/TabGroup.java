/*
 * A Swing panel that shows one tab group state, whose split panes are docked inside a central
 * panel laid out by a DockLayout. Adding or loading a state makes it current through
 * setCurrentTabGroupState, which detaches the old state's split panes (first saving their dock
 * arrangement into that state) and then attaches the new state's panes, either by replaying a
 * saved arrangement or by creating one split pane. Search, listing and closing methods walk the
 * nesting of tab group state, then split pane states, then editor states. Splitting docks a new
 * split pane beside a source pane and copies the current editor's state into it. Left and right
 * navigation uses the window registry and the editor's mode to find neighbouring editor
 * containers.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;
import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.util.DefaultStructuredPropertyAccess;
import oracle.ide.util.GraphicsUtils;
import oracle.ide.util.ModelUtil;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ideimpl.controls.dockLayout.DockLayout;
import oracle.ideimpl.controls.dockLayout.DockLayoutConstraint;
import oracle.ideimpl.controls.dockLayout.DockLayoutInfoLeaf;

import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * State of docking windows source editors
 */
final public class TabGroup
  extends JPanel
{
  /**
   * Chooses which way getNextEditor scans a mode's component list from the current position.
   */
  private enum Direction {
    RIGHT,
    LEFT
  }

  /**
   * The center panel fills the whole group, and the group is not opaque, so the parent's
   * background shows through. Later code casts the center panel's layout to DockLayout, so
   * TabGroupPanel must keep using that layout.
   */
  public TabGroup()
  {
    super(new BorderLayout());
    setOpaque(false);
    _centerPanel = new TabGroupPanel();
    add(_centerPanel, BorderLayout.CENTER);
  }


  /**
   * @return editor manager
   */
  static private NbEditorManager getEditorManager()
  {
    // Shared manager that creates and releases split panes, reports editor positions and receives
    // change notifications.
    return NbEditorManager.getInstance();
  }

  
  /**
   * focus state
   */
  private boolean focused = false;

  /**
   * @return focus state
   */
  public boolean isFocused() {
      return focused;
  }

  /**
   * @param focused
   */
  public void setFocused(boolean focused) {
      this.focused = focused;
  }


  /**
   * @return count of tab group states (contained in node)
   */
  public int getTabGroupStateCount()
  {
    // only one node state per TabGroup
    return 1;
  }


  /**
   * @param pos
   * @return node state
   */
  public TabGroupState getTabGroupState(int pos)
  {
    // The position is ignored and the current state is returned. It can be null before any state
    // is added. Because the count is fixed at 1, every loop from 0 to the count visits exactly
    // this one current state.
    return _currentTabGroupState;
  }


  /**
   * @param  editorCreation
   * @return true if successfully added
   */
  public boolean addTabGroupState(EditorCreation editorCreation)
  {
    // Stays false when createSplitPaneState returns null. In that case the new state is dropped
    // and the current state is left as it was.
    boolean ret = false;

    // create node state
    TabGroupState tabGroupState = new TabGroupState(this, editorCreation);

    // create split-pane state
    SplitPaneState splitPaneState =
      tabGroupState.createSplitPaneState(editorCreation);

    // if split-pane state creation is ok
    if (splitPaneState != null)
    {
      // add split-pane state
      tabGroupState.addSplitPaneState(splitPaneState);

      TabGroupState currentTabGroupState = getCurrentTabGroupState();

      // The caller's path is updated in place so it records that the editor sits in split pane 0.
      // Making the new state current then detaches the previous state's panes and attaches a
      // single fresh split pane for this one.
      EditorPathImpl editorPath = editorCreation.getEditorPath();

      // add node state
      int tabGroupStatePos = addTabGroupState(tabGroupState, 0);

      // editor added to the first split-pane
      editorPath._panePos = 0;

      // set new node as current
      setCurrentTabGroupState(tabGroupState);

      // return successfully added
      ret = true;
    }

    return ret;
  }


  /**
   * add tab group state
   *
   * @param tabGroupState
   * @param pos (-1 means append position)
   * @return inserted position
   */
  int addTabGroupState(TabGroupState tabGroupState, int pos)
  {
    // Links the state back to this group before anything else uses it. The position is returned
    // unchanged, so a caller that passes -1 gets -1 back.
    tabGroupState.setParentTabGroup(this);
    whenTabGroupStateChanged(pos);
    return pos;
  }


  /**
   * @param tabGroupState
   */
  void whenTabGroupStateChanged(TabGroupState tabGroupState)
  {
    // The given state is not consulted. Position 0 is passed because the group only ever holds its
    // current state.
    int tabGroupStatePos = 0;
    whenTabGroupStateChanged(tabGroupStatePos);
  }


  /**
   * @param tabGroupStatePos
   */
  @SuppressWarnings("unused")
  private void whenTabGroupStateChanged(int tabGroupStatePos)
  {
  }


  /**
   * Saves the dock arrangement before removing anything, because once the panes are gone the
   * layout has nothing left to record. Each split pane is then taken out of the center panel, both
   * links between pane and state are cleared, and the pane is handed back to the manager. The
   * split pane states themselves stay in the tab group state, so attachCurrentNode can rebuild
   * them later. Nothing happens when there is no current state.
   */
  private void detachCurrentNode()
  {
    TabGroupState currentTabGroupState = getCurrentTabGroupState();

    if (currentTabGroupState != null)
    {
      // remember layout state
      updateCurrentLayoutState();


      // detach all split pane
      int splitPaneStateCount =
        currentTabGroupState.getSplitPaneStateCount();
      for (int i = 0; i < splitPaneStateCount; i++)
      {
        SplitPaneState splitPaneState =
          currentTabGroupState.getSplitPaneState(i);
          // A state whose pane was never attached, or was already released, has a null pane and is
          // skipped.
          SplitPane splitPane = splitPaneState.getSplitPane();
        if (splitPane != null)
        {
          _centerPanel.remove(splitPane);
          splitPane.setSplitPaneState(null);
          splitPaneState.setSplitPane(null);
          getEditorManager().releaseSplitPane(splitPane);
        }
      }
    }
  }


  /**
   * Asks the DockLayout to write the center panel's current arrangement into a fresh "pane" node,
   * through an adapter bound to the current state. That node is stored on the state, and
   * attachCurrentNode reads it back. The method dereferences the current state, so callers need
   * one to be set.
   */
  private void updateCurrentLayoutState()
  {
    TabGroupState currentTabGroupState = getCurrentTabGroupState();
    DockLayout layout = (DockLayout)_centerPanel.getLayout();

    SplitPaneStructPersistence structPersistence =
      new SplitPaneStructPersistence(currentTabGroupState);
    DefaultStructuredPropertyAccess paneNode =
      new DefaultStructuredPropertyAccess("pane");

    layout.saveLayout(structPersistence, paneNode);

    currentTabGroupState.setStructPersistence(paneNode);
  }

  /**
   * If the state holds a saved structure, the DockLayout rebuilds the panes into the center panel
   * from it. A state that was never detached has no saved structure, so it gets one newly created
   * split pane for its split pane state 0, docked with no reference component.
   */
  private void attachCurrentNode()
  {
    // restore layout
    DockLayout layout = (DockLayout)_centerPanel.getLayout();
    TabGroupState currentTabGroupState = getCurrentTabGroupState();
    StructuredPropertyAccess structPersistence =
      currentTabGroupState.getStructPersistence();
    if (structPersistence != null)
    {
      SplitPaneStructPersistence layoutPersistence =
        new SplitPaneStructPersistence(currentTabGroupState);
      layout.loadLayout(
        _centerPanel,
        layoutPersistence,
        structPersistence);
    }
    else
    {
      // create split-pane
      SplitPaneState splitPaneState =
        currentTabGroupState.getSplitPaneState(0);
      // The pane and its state are linked in both directions here; detachCurrentNode clears both
      // links.
      SplitPane splitPane = getEditorManager().createSplitPane();
      splitPaneState.setSplitPane(splitPane);
      splitPane.setSplitPaneState(splitPaneState);
      _centerPanel.add(
        splitPane,
        new DockLayoutConstraint(
          (Component)null,
          2,
          1,
          new Dimension(1000, 1000)));
    }
  }


  /**
   * focus current editor (if any)
   */
  public void focusCurrentEditor()
  {
    TabGroupState currentTabGroupState = getCurrentTabGroupState();
    if (currentTabGroupState != null)
      currentTabGroupState.focusCurrentEditor();
  }


  /**
   * @param dropArea (receives bounds of the center panel)
   */
  void getDropArea(Rectangle dropArea)
  {
    // Writes into the caller's rectangle instead of allocating one. The bounds are in the center
    // panel's parent coordinates, as Component.getBounds gives them.
    _centerPanel.getBounds(dropArea);
  }


  /**
   * A diagnostic that prints the component tree depth first, adding two spaces of indent per
   * level. Invalid components are prefixed with "I".
   */
  @SuppressWarnings("unused")
  private static void printTree(Component top, String level)
  {
    System.out.println(
      (top.isValid() ? " " : "I") +
      "  " + level + top.getClass().getName());
    if (top instanceof Container)
    {
      Container container = (Container)top;
      for (int i = 0; i < container.getComponentCount(); i++)
      {
        Component component = container.getComponent(i);
        printTree(component, level + "  ");
      }
    }
  }


  /**
   * will search and return first node that match criteria
   *
   * @param  editorPath (will receive result editor)
   * @param  editorCriteria (criteria for search)
   * @return true if a editor has matched criteria
   */
  public boolean searchEditor(
    EditorPathImpl      editorPath,
    EditorCriteriaImpl  editorCriteria)
  {
    // The search stops at the first state that matches. Because of the short-circuit "||", a state
    // that matches the criteria itself never has its searchEditor called, so editorPath is filled
    // only when an editor inside the state matches.
    boolean ret = false;

    int pageCount = getTabGroupStateCount();
    for (int i = 0; ! ret && i < pageCount; i++)
    {
      TabGroupState tabGroupState = getTabGroupState(i);
      if (tabGroupState != null)
      {
        // is tab match criteria ?
        if (tabGroupState.match(editorCriteria) ||
            tabGroupState.searchEditor(editorPath, editorCriteria))
        {
          ret = true;
        }
      }
    }

    return ret;
  }


  /**
   * @param editorCriteria
   * @return true if match criteria
   */
  public boolean match(EditorCriteriaImpl editorCriteria)
  {
    // if criteria is parent tabGroup
    return
      editorCriteria.getCriteria1() == this &&
       editorCriteria.getType() == 13;
  }


  /**
   * @param editorPath
   * @return true if success
   */
  public boolean activateEditor(EditorPathImpl editorPath)
  {
    // Starts as true, but the result of the state's own activateEditor replaces it whenever
    // activation is attempted.
    boolean ret = true;

    // Fixed at 0 because there is a single state, so the -1 check below always passes.
    // setCurrentTabGroupState returns true in both of its branches, so activation always reaches
    // the state.
    int tabGroupStatePos = 0;

    if (tabGroupStatePos != -1)
    {
      // get node state
      TabGroupState tabGroupState =
        getTabGroupState(tabGroupStatePos);

      // select node
      if (setCurrentTabGroupState(tabGroupState))
      {
        // activate editor in node
        ret = tabGroupState.activateEditor(editorPath);

        // if succeeded
        if (ret)
          restoreIfMaximized();
      }
    }

    return ret;
  }

  
  private void restoreIfMaximized()
  {
  }


  /**
   * @param context (to match)
   * @return list of editors or EMPTY list
   */
  public List findEditors(Context context)
  {
    // The list is only created when the first editor is found. When nothing matches, the shared
    // immutable Collections.EMPTY_LIST is returned, so callers must not add to the result.
    ArrayList ret = null;

    Node      node      = context.getNode();
    Project   project   = context.getProject();
    Workspace workspace = context.getWorkspace();

    int nodeCount = getTabGroupStateCount();
    for (int i = 0; i < nodeCount; i++)
    {
      TabGroupState tabGroupState = getTabGroupState(i);
      if (tabGroupState != null)
      {
        Context tabGroupStateContext = tabGroupState.getContext();
        // A state matches only when its context agrees with the given context on all three of
        // node, project and workspace.
        boolean equal =
          ModelUtil.areEqual(node     , tabGroupStateContext.getNode()     ) &&
          ModelUtil.areEqual(project  , tabGroupStateContext.getProject()  ) &&
          ModelUtil.areEqual(workspace, tabGroupStateContext.getWorkspace());
        if (equal)
        {
          int splitPaneStateCount = tabGroupState.getSplitPaneStateCount();
          for (int j = 0; j < splitPaneStateCount; j++)
          {
            SplitPaneState splitPaneState =
              tabGroupState.getSplitPaneState(j);

            int nbrEditorStates = splitPaneState.getEditorStateCount();
            for (int k = 0; k < nbrEditorStates; k++)
            {
              EditorState editorState = splitPaneState.getEditorState(k);
              Editor editor = editorState.getEditor();
              // Editor states without a live editor are left out of the result.
              if (editor != null)
              {
                if (ret == null)
                  ret = new ArrayList(1);
                ret.add(editor);
              }
            }
          }
        }
      }
    }

    return (ret != null)? ret: Collections.EMPTY_LIST;
  }


  /**
   * @return all open editors
   */
  public List<Editor> getAllEditors() {
    // Unlike findEditors, this always returns a new mutable list and checks for null at each level
    // of the nesting.
    List<Editor> ret = new ArrayList<Editor>();
    int nodeCount = getTabGroupStateCount();
    for (int i = 0; i < nodeCount; i++) {
      TabGroupState tabGroupState = getTabGroupState(i);
      if (tabGroupState != null) {
          int splitPaneCount = tabGroupState.getSplitPaneStateCount();
          for (int j = 0; j < splitPaneCount; j++) {
              SplitPaneState splitPaneState = tabGroupState.getSplitPaneState(j);
              if (splitPaneState != null) {
                  int nbrEditorStates = splitPaneState.getEditorStateCount();
                  for (int k = 0; k < nbrEditorStates; k++) {
                      EditorState editorState = splitPaneState.getEditorState(k);
                      if (editorState != null) {
                          Editor editor = editorState.getEditor();
                          if (editor != null) {
                              ret.add(editor);
                          }
                      }
                  }
              }
          }
      }
    }
    return ret;
  }


  /**
   * @param editorPath
   * @return true if success
   */
  boolean getCurrentEditorPath(EditorPathImpl editorPath)
  {
    // Stays false when there is no current state. Otherwise the state decides the result and fills
    // editorPath.
    boolean ret = false;

    TabGroupState currentTabGroupState = getCurrentTabGroupState();
    if (currentTabGroupState != null)
      ret = currentTabGroupState.getCurrentEditorPath(editorPath);

    return ret;
  }

  /**
   * @return selected node state container
   */
  public TabGroupState getCurrentTabGroupState()
  {
    return _currentTabGroupState;
  }


  /**
   * @return current displayed split-pane (may be null)
   */
  public SplitPane getCurrentSplitPane()
  {
    TabGroupState currentTabGroupState = getCurrentTabGroupState();
    return currentTabGroupState == null?
             null: currentTabGroupState.getCurrentSplitPane();
  }


  /**
   * @return current displayed editor
   */
  public Editor getCurrentEditor()
  {
    Editor ret = null;
    TabGroupState currentTabGroupState = getCurrentTabGroupState();
    if (currentTabGroupState != null)
      ret = currentTabGroupState.getCurrentEditor();
    return ret;
  }


  /**
   * @param editor
   * @return SplitPane where this editor appears
   */
  public SplitPane getSplitPane(Editor editor) {
    // Editors are compared by identity. The scan does not stop early, so if the same editor
    // appears in several split pane states, the last one found wins. The result is null when the
    // editor is not found, or when its pane is currently detached.
    SplitPane ret = null;

    int nodeCount = getTabGroupStateCount();
    for (int i = 0; i < nodeCount; i++) {
      TabGroupState tabGroupState = getTabGroupState(i);

      int splitPaneCount = tabGroupState.getSplitPaneStateCount();
      for (int j = 0; j < splitPaneCount; j++) {
        SplitPaneState splitPaneState = tabGroupState.getSplitPaneState(j);

        int nbrEditorStates = splitPaneState.getEditorStateCount();
        for (int k = 0; k < nbrEditorStates; k++) {
          EditorState editorState = splitPaneState.getEditorState(k);
          if (editor == editorState.getEditor())
            ret = splitPaneState.getSplitPane();
        }
      }
    }

    return ret;
  }


  public void closeEditors()
  {
    // Both loops run from the last index down, so closing the split pane state at j never shifts
    // the indices still to be visited. Each state is disposed only after all its split panes are
    // closed.
    for (int i = getTabGroupStateCount() - 1; i >= 0; i--)
    {
      TabGroupState tabGroupState = getTabGroupState(i);
      for (int j = tabGroupState.getSplitPaneStateCount() - 1; j >= 0; j--)
      {
        tabGroupState.closeSplitPaneState(j);
      }
      tabGroupState.dispose();
    }
  }


  /**
   * @param editorPath
   */
  void splitPane(EditorPathImpl editorPath)
  {
    SplitPaneState splitPaneState = editorPath.getSplitPaneState();
    SplitPane splitPane = splitPaneState.getSplitPane();
    // Splits at half the pane's pixel height and uses orientation 1, the branch in split that
    // divides heights. For example, a 600-pixel pane is split at 300.
    int splitAt = splitPane.getHeight() / 2;
    split(splitPane, splitAt, 1);
  }

  /**
   * @param editorPath
   */
  void unsplitPane(EditorPathImpl editorPath)
  {
    // keepPane is the index of the pane to keep. The first loop issues keepPane closes at position
    // 0, removing the panes before the kept one so that it shifts toward index 0. The count is
    // read after that loop, and the second loop issues count minus one closes at position 1,
    // removing the panes after it. For example, with keepPane 2 of 4 panes, two closes at 0 leave
    // 2 panes, then one close at 1 leaves only the kept pane. closePanel may alter editorPath, as
    // the inline notes say.
    int keepPane = editorPath._panePos;
    TabGroupState tabGroupState = editorPath.getTabGroupState();

    // close split-panes from first to keepPane
    editorPath._panePos = 0;
    for (int splitPaneStatePos = 0;
             splitPaneStatePos < keepPane;
             splitPaneStatePos++)
    {
      _centerPanel.closePanel(editorPath); // NOTE side effect on editorPath
    }
    int splitPaneStateCount = tabGroupState.getSplitPaneStateCount();

    // close split-panes from keepPane + 1 to last
    editorPath._panePos = 1;
    for (int splitPaneStatePos = 1;
             splitPaneStatePos < splitPaneStateCount;
             splitPaneStatePos++)
    {
      _centerPanel.closePanel(editorPath); // NOTE side effect on editorPath
    }
  }

  /**
   * @param sourceSplitPane
   * @param splitPos
   * @param splitOrientation
   */
  void split(
    SplitPane sourceSplitPane,
    int       splitPos,
    int       splitOrientation)
  {
    // The new split pane state belongs to the current state. It is added, and a pane is created
    // for it, only when it can select the editor chosen by findBestDuplicatedEditor. Otherwise the
    // call does nothing.
    TabGroupState tabGroupState = getCurrentTabGroupState();

    // create split-pane state
    SplitPaneState newSplitPaneState = new SplitPaneState(tabGroupState);

    // setup new split-pane with same editor
    SplitPaneState sourceSplitPaneState = sourceSplitPane.getSplitPaneState();
    int editorStatePos = sourceSplitPaneState.getCurrentEditorStatePos();
    EditorState      sourceEditorState = sourceSplitPaneState.getEditorState(
      editorStatePos);
    EditorAddin sourceEditorAddin = sourceEditorState.getEditorAddin();
    EditorAddin bestDuplicatedEditor =
      tabGroupState.findBestDuplicatedEditor(sourceEditorAddin);
    int newEditorStatePos =
      newSplitPaneState.searchEditorPos(bestDuplicatedEditor);
    // if don't have editor
    boolean canCreateEditor =
      newSplitPaneState.setCurrentEditorStatePos(newEditorStatePos);
    // A false result from setCurrentEditorStatePos means the new pane state has no usable editor.
    // The new state is then dropped without being added.
    if (canCreateEditor)
    {
      // add
      tabGroupState.addSplitPaneState(newSplitPaneState);


      // create split pane
      SplitPane splitPane = getEditorManager().createSplitPane();
      // Links the new pane and its state in both directions, the same way attachCurrentNode does.
      newSplitPaneState.setSplitPane(splitPane);
      splitPane.setSplitPaneState(newSplitPaneState);


      // save editor state's info
      // (file, caret position) from source editor
      // then load them (force showing) into new splitpane editor
      DockLayoutInfoLeaf layoutInfo = _centerPanel.getLayoutInfo(sourceSplitPane);
      // The source pane's preferred size in the dock layout is divided between the source and the
      // new pane below.
      Dimension sizePref = layoutInfo.getSize(2);

      int orient;
      Dimension sizeReal = sourceSplitPane.getSize();
      Dimension sizeNew = new Dimension(sizePref);
      // The source keeps a share of its preferred size in proportion to splitPos over its real
      // size, and the new pane gets the rest. For example, a preferred height of 1000, a real
      // height of 600 and splitPos 300 give 1000*300/600 = 500 for the source and 1000-500 = 500
      // for the new pane. Multiplying before dividing keeps integer precision. A real size of zero
      // makes the division throw ArithmeticException.
      if (splitOrientation == 1)
      {
        int heightToSplit = sizePref.height;
        sizePref.height = heightToSplit * splitPos / sizeReal.height;
        sizeNew.height = heightToSplit - sizePref.height;
        orient = 3;
      }
      else
      {
        int widthToSplit = sizePref.width;
        sizePref.width = widthToSplit * splitPos / sizeReal.width;
        sizeNew.width = widthToSplit - sizePref.width;
        orient = 1;
      }


      // save properties if sourceEditor same as new one
      if (sourceEditorAddin == bestDuplicatedEditor)
      {
        // State is copied only when the best duplicated addin is the source's own addin, so the
        // saved info is loaded into an editor of the same kind. The order matters: the source pane
        // saves its pane state, the source editor state is written to this node, the new current
        // editor state loads it, and then the new pane loads its pane state.
        DefaultStructuredPropertyAccess editorStateInfo =
          new DefaultStructuredPropertyAccess("DUPLICATON");

        // save pane state from source editor
        sourceSplitPane.savePaneState();

        // save source editor state
        sourceEditorState.saveStateInfo(editorStateInfo);

        // load them into destination editor
        EditorState newEditorState = newSplitPaneState.getCurrentEditorState();
        newEditorState.loadStateInfo(editorStateInfo);

        // load pane state
        splitPane.loadPaneState();
      }

      // add split pane
      _centerPanel.add(
        splitPane,
        new DockLayoutConstraint(sourceSplitPane, orient, 1, sizeNew));
      // Makes the dock layout place the new pane, which was docked next to the source pane with
      // the computed size.
      revalidate();
    }
  }

  /**
   * @param tabGroupState
   */
  private boolean setCurrentTabGroupState(TabGroupState tabGroupState)
  {
    // The result is true in both branches, whether or not the state actually changed.
    boolean ret = false;

    // Passing the state that is already current does nothing: no layout is saved or rebuilt, no
    // notification is sent and nothing is repainted.
    if (_currentTabGroupState != tabGroupState)
    {
      // is possible that current node references a closed node
      // if so, focus should not be restored
      boolean shouldRestoreFocus = GraphicsUtils.getFocusedChildComponent(this) != null;

      // detach current node if any
      if (_currentTabGroupState != null)
      {
        // Detaching saves the old state's dock layout into it, so switching back to it later
        // restores the same arrangement.
        detachCurrentNode();
      }

      // switch
      _currentTabGroupState = tabGroupState;

      // attach new current node if any
      if (_currentTabGroupState != null)
      {
        // The focus check is made before detaching, because detaching removes the focused
        // component. Focus is moved to the new editor only if it was inside this group before the
        // switch.
        attachCurrentNode();

        // force display
        if (shouldRestoreFocus)
          focusCurrentEditor();
      }

      // Sent on every real switch, including a switch to null.
      whenCurrentEditorChanges();

      // publish change
      if (tabGroupState != null)
      {
        Context context = tabGroupState.getContext();
        SplitPaneState currentSplitPaneState =
          tabGroupState.getCurrentSplitPaneState();
        EditorState  currentEditorState  =
          currentSplitPaneState.getCurrentEditorState();
        EditorAddin  editorAddin         =
          currentEditorState.getEditorAddin();

        getEditorManager();
      }

      // update display
      revalidate();
      // Revalidating and repainting shows the components that were swapped in or out of the center
      // panel.
      repaint();

      ret = true;
    }
    else
    {
      ret = true;
    }

    return ret;
  }


  /**
   * @param tabGroupState
   */
  void whenCurrentEditorChanges(TabGroupState tabGroupState)
  {
    // Only changes coming from the current state are forwarded to the manager; changes from any
    // other state are ignored.
    TabGroupState currentTabGroupState = getCurrentTabGroupState();
    if (currentTabGroupState == tabGroupState)
      whenCurrentEditorChanges();
  }


  private void whenCurrentEditorChanges()
  {
    // if current editor changes in current tab group only -> notify
    NbEditorManager.getInstance().whenCurrentEditorChanges(this);
  }


  /**
   * @param tabGroupState
   */
  public void whenEditorActivated(TabGroupState tabGroupState)
  {
    // if current node is different, then select it
    TabGroupState currentTabGroupState = getCurrentTabGroupState();
    // The state is switched before the manager is told, so the manager sees the activated state as
    // current when it handles the notification.
    if (currentTabGroupState != tabGroupState)
      setCurrentTabGroupState(tabGroupState);

    // publish even for nodes that remains selected
    // in this case, tabGroupState is always equal to currrentTabGroupState
    NbEditorManager.getInstance().whenEditorActivated(this);
  }


  /**
   * A diagnostic that prints a header, marked with "*" when active, and then each state two spaces
   * deeper, marking the current one.
   */
  void dump(String indent, boolean isActive)
  {
    System.out.println(indent + "TabGroupState" + (isActive? "*": ""));

    int tabGroupStateCount = getTabGroupStateCount();
    for (int i = 0; i < tabGroupStateCount; i++)
    {
      TabGroupState tabGroupState = getTabGroupState(i);
      boolean active = tabGroupState == _currentTabGroupState;
      tabGroupState.dump(indent + "  ", active);
    }
  }


  // layout management

  /**
   * @param leafBox
   */
  public boolean saveLayout(StructuredPropertyAccess leafBox)
  {
    // Without forcing, only states that report themselves restorable at startup are written.
    return saveLayout(leafBox, false);
  }

  /**
   * @param leafBox
   * @param forceSave
   */
  public boolean saveLayout(
    StructuredPropertyAccess leafBox,
    boolean                  forceSave)
  {
    // save current split pane layout
    updateCurrentLayoutState();

    // True only if at least one "state" child was appended, so callers can tell whether anything
    // was written. The dock arrangement is refreshed first so the saved state carries the current
    // pane layout.
    boolean leavesSaved = false;

    // in current version, only one node is possible
    int nbrTabGroupState = getTabGroupStateCount();
    for (int i = 0; i < nbrTabGroupState; i++)
    {
      // node
      TabGroupState tabGroupState = getTabGroupState(i);

      // is node restorable ?
      boolean restorableAtStartup = tabGroupState.isRestorableAtStartup();

      // yes ?
      if (restorableAtStartup || forceSave)
      {
        // save
        DefaultStructuredPropertyAccess stateNode =
          new DefaultStructuredPropertyAccess("state");
        tabGroupState.saveStateInfo(stateNode);
        leafBox.appendChild(stateNode);
        leavesSaved = true;
      }
    }

    return leavesSaved;
  }

  /**
   * @param leafBox
   */
  public static TabGroup loadLayout(StructuredPropertyAccess leafBox)
  {
    // create TabGroup
    TabGroup tabGroup = new TabGroup();
    // Only the first "state" child is read, and any further children are ignored. The result is
    // null when there is no such child or when loading it fails, and the group built here is then
    // dropped.
    boolean ret = false;

    // in current version, only one node is possible
    Iterator childNodes = leafBox.getChildNodes("state");
    if (childNodes.hasNext())
    {
      StructuredPropertyAccess element = (StructuredPropertyAccess)childNodes.next();

      // create node
      TabGroupState tabGroupState = new TabGroupState(tabGroup);

      // load node
      if (tabGroupState.loadStateInfo(element))
      {
        // Setting the loaded state current attaches it. If loading restored a pane structure, that
        // structure is used; otherwise a single new split pane is created.
        tabGroup.addTabGroupState(tabGroupState, -1);
        ret = tabGroup.setCurrentTabGroupState(tabGroupState);
      }
    }

    // Lays out the group before it is returned, even on the failure path.
    tabGroup.validate();

    return ret? tabGroup: null;
  }


  /**
   * @param highlight
   */
  void highlight(final boolean highlight)
  {
  }


  /**
   * @return can activate left
   */
  public boolean canActivateLeftNode()
  {
    // The can/when pairs differ only in direction. Both first locate this group's editor through
    // the window registry.
    return canActivateEditor(Direction.LEFT);
  }

  /**
   * command activate left node
   */
  public void whenActivateLeftNode()
  {
    activateNextEditor(Direction.LEFT);
  }

  /**
   * @return can activate right
   */
  public boolean canActivateRightNode()
  {
    return canActivateEditor(Direction.RIGHT);
  }

  /**
   * command activate right node
   */
  public void whenActivateRightNode()
  {
    activateNextEditor(Direction.RIGHT);
  }
  
  
  /**
   * Returns the editor of the first open editor container found whose tab group is the given one,
   * or null if there is none. The order is whatever the registry's set of opened components
   * yields.
   */
  private Editor getEditor( TabGroup tabGroup ) {
      for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
          if( tc instanceof NbEditorContainer ) {
              NbEditorContainer ec = (NbEditorContainer) tc;
              if( tabGroup == ec.getTabGroup() ) {
                  return ec.getEditor();
              }
          }
      }
      return null;
  }
  
  /**
   * For every open container of this group, looks up its mode and requests activation of the
   * component at the given index in that mode. A mode that is too short, or has a null entry at
   * that index, is skipped. The request is made once per matching container, not just for the
   * first one.
   */
  private void activateEditor( int position ) {
      for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
          if( tc instanceof NbEditorContainer ) {
              NbEditorContainer ec = (NbEditorContainer) tc;
              if( ec.getTabGroup() != this ) {
                  continue;
              }         
              Mode mode = WindowManager.getDefault().findMode(tc);
              TopComponent[] tcs = mode.getTopComponents();
              if( tcs == null || position >= tcs.length ) {
                  continue;
              }
              TopComponent tcForActivation = tcs[position];
              if( tcForActivation == null ) {
                  continue;
              }
              tcForActivation.requestActive();
          }
      }
  }

  /**
   * The first container of this group found decides the answer. A mode with no components returns
   * -1 at once. Otherwise the scan moves from position toward the chosen side and returns the
   * nearest index holding an editor container, skipping other kinds of components. For example,
   * with components [editor, other, editor], position 2 and LEFT, index 1 is skipped and 0 is
   * returned. A position of -1 yields nothing to the left, while a rightward scan starts at 0.
   */
  private int getNextEditor(int position, Direction direction) {
      for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
          if( tc instanceof NbEditorContainer ) {
              NbEditorContainer ec = (NbEditorContainer) tc;
              if( ec.getTabGroup() != this ) {
                  continue;
              }         
              Mode mode = WindowManager.getDefault().findMode(tc);
              TopComponent[] tcs = mode.getTopComponents();
              if( tcs == null || tcs.length == 0 ) {
                  return -1;
              }
              if( direction == Direction.LEFT ) {
                  for( int i=position-1; i>=0; i-- ) {
                      if( tcs[i] instanceof NbEditorContainer ) {
                          return i;
                      }
                  }         
              } else if( direction == Direction.RIGHT ) {
                  for( int i=position+1; tcs.length>i; i++ ) {
                      if( tcs[i] instanceof NbEditorContainer ) {
                          return i;
                      }
                  }
              }
          }
      }
      return -1;
  }
  
  /**
   * True when this group has an editor whose manager-reported position has an editor-container
   * neighbour in the requested direction.
   */
  private boolean canActivateEditor(Direction direction) {
      Editor editor = getEditor(this);
      if( editor == null ) {
          return false;
      }
      int selectedPage = getEditorManager().getEditorPosition(editor);
      return getNextEditor(selectedPage, direction) >= 0;
  }

  /**
   * Does nothing when this group has no editor or no neighbour exists. Otherwise it activates the
   * neighbour found by getNextEditor.
   */
  private void activateNextEditor(Direction direction) {
      Editor editor = getEditor(this);
      if( editor == null ) {
          return;
      }
      int selectedPage = getEditorManager().getEditorPosition(editor);
      int newSelectedPage = getNextEditor(selectedPage, direction);
      if( newSelectedPage >= 0 ) {
          activateEditor(newSelectedPage);
      }
  }


  /**
   * central panel including all split panes
   */
  final private TabGroupPanel  _centerPanel;

  /**
   * current node state
   */
  private TabGroupState _currentTabGroupState;
}
