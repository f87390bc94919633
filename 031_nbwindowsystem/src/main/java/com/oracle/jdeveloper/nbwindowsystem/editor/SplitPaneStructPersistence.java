package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;

import javax.swing.JComponent;

import oracle.ide.util.StructuredPropertyAccess;
import oracle.ideimpl.controls.dockLayout.XMLDockLayoutPersistence;

/**
 * This class extends XMLDockLayoutPersistence to 
 * override saveComponent and loadComponent methods in order to
 * save or load the state of a split pane.
 * 
 * @see oracle.ideimpl.controls.dockLayout.XMLDockLayoutPersistence
 *
 */

final class SplitPaneStructPersistence extends XMLDockLayoutPersistence
{
  private TabGroupState _tabGroupState;
  
  public SplitPaneStructPersistence(TabGroupState tabGroupState)
  {
    this._tabGroupState = tabGroupState;
  }
  
  /**
   * Saves the state of a workarea split pane.
   * 
   * This satisfy the XMLDockLayoutPersistence implementation detail.
   * @param leafBox
   * @param component
   * @return true if the state of the component is saved into the specified layout; false otherwise.
   */
  public boolean saveComponent(StructuredPropertyAccess leafBox, JComponent component)
  {
    SplitPane splitPane = (SplitPane)component;
    SplitPaneState splitPaneState = splitPane.getSplitPaneState();
    // Only the pane's index in the tab group is stored; loadComponent turns this index back into
    // the same state, so the tab group's order must be the same at load time.
    int splitPaneStatePos = this._tabGroupState.indexOf(splitPaneState);
    leafBox.setProperty("pane", Integer.toString(splitPaneStatePos));
    
    return true;
  }

  /**
   * Loads the state of a workarea split pane positioned in the
   * main window tab group.  
   * 
   * This satisfy the XMLDockLayoutPersistence implementation detail
   * 
   * @param leafBox
   * @return the restored split pane, or null if none could be restored.
   */
  public JComponent loadComponent(StructuredPropertyAccess leafBox)
  {
    SplitPane splitPane = null;
    String paneProperty = leafBox.getProperty("pane", null);
    if (paneProperty != null)
    {
      // A non-numeric value makes parseInt throw; an index with no state gives null, so that leaf
      // is left empty.
      int splitPaneStatePos = Integer.parseInt(paneProperty);
      SplitPaneState splitPaneState = this._tabGroupState.getSplitPaneState(splitPaneStatePos);
      if (splitPaneState == null)
        return null;
      
      NbEditorManager editorManager = NbEditorManager.getInstance();
      splitPane = editorManager.createSplitPane();
      // The link is set both ways so the state and the new pane refer to each other.
      splitPaneState.setSplitPane(splitPane);
      splitPane.setSplitPaneState(splitPaneState);
    }
    
    return splitPane; 
  }
}
