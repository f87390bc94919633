package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;

import java.awt.Graphics;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;

import oracle.ide.editor.Editor;
import oracle.ideimpl.controls.dockLayout.AbstractDockLayoutInfoNode;
import oracle.ideimpl.controls.dockLayout.DockDivider;
import oracle.ideimpl.controls.dockLayout.DockLayout;
import oracle.ideimpl.controls.dockLayout.DockLayoutInfo;
import oracle.ideimpl.controls.dockLayout.DockLayoutInfoLeaf;
import oracle.ideimpl.controls.dockLayout.DockLayoutPanel;
import oracle.javatools.ui.themes.Theme;
import oracle.javatools.ui.themes.Themes;

/**
 * Specializes DockLayoutPanel to:
 * - paint the themed background behind the split panes
 * - handle splitpane closure when user moves the
 * appropriate divider close to an edge
 */
public final class TabGroupPanel extends DockLayoutPanel
                                 implements ContainerListener
{
  public TabGroupPanel()
  {
    super();
    // The panel listens to its own add and remove events so splitter visibility stays in step with
    // the number of panes.
    addContainerListener(this);
    // Dividers are not painted by the base class; paintComponent draws only the vertical ones
    // itself.
    setPaintingDividers(false);
  }

  private TabGroup getTabGroup()
  {
    return (TabGroup)getParent();
  }

  /**
   * Override to handle the special tabgroup way of 
   * closing splitpanes.
   */
  protected void whenDividerMoved()
  {
    // A drag released within CLOSE_SENSIBILITY (50) pixels of an edge closes the pane on that side
    // instead of resizing: for a horizontal drag ending at x = 30, the layout before the divider
    // is closed; on a 1000 pixel wide panel, ending past x = 950 closes the layout after it.
    if (_draggedIsHorz && _draggedPtLast.x < CLOSE_SENSIBILITY)
      whenDividerCloses(_draggedDivider.getBefore());
    else if (_draggedIsHorz && _draggedPtLast.x > getWidth()-CLOSE_SENSIBILITY)
      whenDividerCloses(_draggedDivider.getAfter());
    else if (!_draggedIsHorz && _draggedPtLast.y < CLOSE_SENSIBILITY)
      whenDividerCloses(_draggedDivider.getBefore());
    else if (!_draggedIsHorz && _draggedPtLast.y > getHeight()-CLOSE_SENSIBILITY)
      whenDividerCloses(_draggedDivider.getAfter());
    else
      super.whenDividerMoved();
  }

  protected void paintComponent(Graphics g)
  {
    if (Themes.isThemed())
    {
      Theme t = Themes.getActiveTheme();
      // The themed background is painted first so that child panes and the vertical dividers paint
      // on top of it.
      t.getStateProperties("onionskinbottom", "normal").getPainter("bg").paint(g, 0, 0,
                                                               getWidth(), getHeight());
    }
    super.paintComponent(g);
    paintDivider(g, _layout.getVertDividers(this), true);
  }

  private void whenDividerCloses(DockLayoutInfo layoutInfo)
  {
    // dispose of underlying components ...
    closePanels( layoutInfo );
    // reset state
    _draggedDivider = null;
    // The drag has ended in a close, so the divider reference is cleared and the resize cursor is
    // reset to the default.
    setCursor(null);
  }

  /**
   * Closes the side of the divider that does not contain the
   * current split pane.
   */
  protected void whenDividerDoubleClicked(final DockDivider divider,
                                          final int orientation)
  {
    // we need close the OTHER side...
    final SplitPane currentSplitPane =
                                    getTabGroup().getCurrentSplitPane();
    DockLayoutInfo before = divider.getBefore();
    DockLayoutInfo sideToClose;
    // The side that holds the current split pane is kept, so a double click always closes the
    // opposite side.
    if (isSplitPaneInDockLayoutInfo(currentSplitPane, before))
      sideToClose = divider.getAfter();
    else
      sideToClose = before;
    closePanels( sideToClose );
  }

  private boolean isSplitPaneInDockLayoutInfo( SplitPane splitPane,
                                               DockLayoutInfo dockLayoutInfo )
  {
    if ( dockLayoutInfo.isLeaf() )
    {
      DockLayoutInfoLeaf dockLayoutInfoLeaf =
                               (DockLayoutInfoLeaf)dockLayoutInfo;
      return dockLayoutInfoLeaf.getComponent() == splitPane;
    }
    int n = dockLayoutInfo.getNodeCount();
    // The search returns true at the first leaf whose component is the given pane, checking
    // children from last to first.
    for ( int i = n - 1; i >= 0; i-- )
    {
      DockLayoutInfo child = dockLayoutInfo.getNode(i);
      if ( isSplitPaneInDockLayoutInfo(splitPane, child) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @todo fix focus issue.
   * Compute the pane being closed.
   * If it contains the current editor, then explicitly give the
   * focus to its complement
   */
  private void closePanels(final DockLayoutInfo sideToClose)
  {
    // The list is sized for the usual case of a single pane on the closed side.
    ArrayList/*Editor*/ editors = new ArrayList(1); // normally 1
    collectEditorsToClose( sideToClose, editors );
    TabGroup tabGroup = getTabGroup();
    SplitPane currentSplitPane = tabGroup.getCurrentSplitPane();
    Editor currentEditor = currentSplitPane.getCurrentEditor();
    Editor splitPaneEditorToFocus = null;
    NbEditorManager nbEditorManager = NbEditorManager.getInstance();
    // When the current editor is among those being closed, the first split pane of the current tab
    // group whose editor survives is picked as the focus candidate; the loop stops as soon as one
    // is found.
    if ( editors.contains(currentEditor) )
    {
      TabGroupState currentTabGroupState =
                                 tabGroup.getCurrentTabGroupState();
      for ( int i = 0; splitPaneEditorToFocus == null &&
                       i < currentTabGroupState.getSplitPaneStateCount(); i++ )
      {
        SplitPane splitPane = currentTabGroupState.getSplitPane(i);
        Editor splitPaneEditor = splitPane.getCurrentEditor();
        if ( false == editors.contains(splitPaneEditor) )
        {
          splitPaneEditorToFocus = splitPaneEditor;
        }
      }
    }
    // Closing runs whether or not a focus candidate was found; the candidate is not passed on, so
    // focus is not moved here.
    closePanels( editors );
  }

  /**
   * Collect editors to be closed within a DockLayoutInfo subtree.
   *
   * @param layoutInfo a single subtree or leaf of the known subtrees.
   * @param editors tally of editors who've been added so far from some
   *   iterative step(call this method recursively to iterate).
   */
  private void collectEditorsToClose(DockLayoutInfo layoutInfo,
                                     ArrayList editors)
  {
    if ( layoutInfo.isLeaf() )
    {
      DockLayoutInfoLeaf dockLayoutInfoLeaf =
                              (DockLayoutInfoLeaf)layoutInfo;
      SplitPane splitPane =
                (SplitPane)dockLayoutInfoLeaf.getComponent();
      SplitPaneState splitPaneState =
                               splitPane.getSplitPaneState();
      // A pane without a state has no current editor, so it adds nothing and its slot is simply
      // skipped.
      if ( splitPaneState != null )
      {
        EditorState currentEditorState =
                              splitPaneState.getCurrentEditorState();
        Editor editor = currentEditorState.getEditor();
        editors.add( editor );
      }
    }
    else
    {
      int n = layoutInfo.getNodeCount();
      for ( int i = n - 1; i >= 0; i-- )
      {
        DockLayoutInfo child = layoutInfo.getNode(i);
        collectEditorsToClose( child, editors );
      }
    }
  }

  /**
   * Close one or several components.
   */
  private void closePanels(ArrayList editors)
  {
    // note: does not give focus.
    NbEditorManager nbEditorManager = NbEditorManager.getInstance();
    EditorPathImpl editorPath = new EditorPathImpl();
    for ( int i = 0; i < editors.size(); i++ )
    {
      Editor editor = (Editor)editors.get(i);
      EditorCriteriaImpl editorCriteria =
                                 new EditorCriteriaImpl(editor);
      // An editor that searchEditor cannot locate is skipped; on success the path is filled in and
      // used for the close.
      if ( nbEditorManager.searchEditor(editorPath, editorCriteria) )
      {
        closePanel( editorPath );
      }
      // The layout is revalidated after each editor so that remaining panes resize even when some
      // editors were not found.
      revalidate();

    }
  }

  /**
   * Close editor given its path.
   *
   * @param editorPath path leading to a specific editor.
   */
  void closePanel(EditorPathImpl editorPath)
  {
    TabGroupState tabGroupState = editorPath.getTabGroupState();
    SplitPaneState splitPaneState = editorPath.getSplitPaneState();
    SplitPane splitPane = splitPaneState.getSplitPane();
    // ...propagate closure
    tabGroupState.closeSplitPaneState( editorPath._panePos );
    // A state may have no split pane component, in which case only the state is closed.
    if ( splitPane != null )
    {
      remove(splitPane);
    }
  }

  /**
   * Implement ContainerListener. Callback used to reflect whether one
   * or more splitpanes are showing dividers.
   *
   * @param e an event fired by a TabGroupPanel suggesting that
   *   a direct offspring has been added.
   */
  public void componentAdded(ContainerEvent e)
  {
    whenSplitPaneAddedOrRemoved();
  }

  /**
   * Implement ContainerListener. Callback used to reflect whether one
   * or more splitpanes are showing dividers.
   *
   * @param e an event fired by a TabGroupPanel suggesting that
   *   a direct offspring has been removed.
   * @see #whenSplitPaneAddedOrRemoved
   */
  public void componentRemoved(ContainerEvent e)
  {
    whenSplitPaneAddedOrRemoved();
  }

  /**
   * Callback used when a splitpane is added or removed from TabGroup.
   * Scan sub-splitpanes to keep everyone in line as far as presence of
   * dividers is concerned.
   */
  private void whenSplitPaneAddedOrRemoved()
  {
    DockLayout layout = (DockLayout)getLayout();
    DockLayoutInfo constraints = layout.getConstraints();
    recWalkSplitPanes( constraints );
  }

  /**
   * Locate SplitPanes, making a note of orientation. Set divider isVisible
   * based on position, orientation, and component's idea of its splitability.
   *
   * @param constraints a layout hierarchy of components, revealing best pathways to
   * every component.
   */
  private void recWalkSplitPanes(DockLayoutInfo constraints)
  {
    AbstractDockLayoutInfoNode abstractDockLayoutInfoNode =
                              (AbstractDockLayoutInfoNode)constraints;
    int nodeCount = constraints.getNodeCount();
    // Orientation code 2 is passed as the layout library defines it; isVertical then selects which
    // splitter flags depend on the child's position.
    boolean isVertical = abstractDockLayoutInfoNode.isSameOrientation(2);
    for ( int i = 0; i < nodeCount; i++ )
    {
      DockLayoutInfo node = constraints.getNode(i);
      if ( node.isLeaf() )
      {
        DockLayoutInfoLeaf leaf = (DockLayoutInfoLeaf)node;
        SplitPane splitPane = (SplitPane)leaf.getComponent();
        SplitPaneState splitPaneState = splitPane.getSplitPaneState();
        // Every leaf here is cast to SplitPane and its state is read without a null check, so this
        // walk assumes each child already has a SplitPaneState.
        boolean canSplit = splitPaneState.isSplitable();
        if ( isVertical )
        {
          // In a vertical group only the first child (i == 0) shows the vertical splitter, and in
          // a horizontal group only the last child shows the horizontal one, so each splitter
          // appears once per group rather than on every pane.
          splitPane.setVertSplitterVisible(canSplit && i == 0);
          splitPane.setHorzSplitterVisible(canSplit);
        }
        else
        {
          splitPane.setVertSplitterVisible(canSplit);
          splitPane.setHorzSplitterVisible(canSplit && i == nodeCount - 1);
        }
      }
      else
      {
        recWalkSplitPanes( node );
      }
    }
  }
  // distance in pixels from an edge within which a dragged divider closes a pane
  private static final int CLOSE_SENSIBILITY = 50;
}
