/*
 * Provides a base for grid editors. init builds a DisplayPanel whose toolbar carries a refresh
 * toggle, plus a tabbed pane that subclasses fill with their own tabs. The editor registers itself
 * as the controller for the refresh command. handleEvent turns that command into a rebuild of the
 * current grid's navigator tree. close unregisters the editor and then saves and restores the
 * tree's expansion state. Subclasses implement updateContent, which reads the context and grid
 * supplied through setContext and setCurrentGrid.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.icons.OracleIcons;

public abstract class TTBaseEditor extends Editor implements Controller{

  protected DisplayPanel _panel;
  protected JTabbedPane _tabbedPane;
  protected Toolbar _toolbar;
  protected ToggleToolButton _refreshToggle;
  /**
   * The command id is found or created once when the class loads, and all grid editors share it.
   */
  protected static final int REFRESH_ID = Ide.findOrCreateCmdID("Grid_Editor.Refresh");
  protected IdeAction _refreshAction;
  protected Context context;
  protected HelpInfo helpInfo;
  protected boolean _isPinned;
  protected boolean initialized = false;
  protected GridObject currentGrid;

  protected void init() {
    // The null check on _panel makes repeated init calls harmless, so the controller is registered
    // only once; subclasses use the separate initialized flag for their own tabs.
    if (_panel == null) {
      _refreshAction = IdeAction.get(REFRESH_ID);
      _refreshAction.addController(this);
      _panel = new DisplayPanel(null);
      _toolbar = _panel.getToolbar();
      buildToolbar();
      _tabbedPane = new JTabbedPane();
      _panel.add(_tabbedPane);
    }
  }
  
  protected void buildToolbar() {
    // The button is added only when the toolbar is empty, so a second call adds no duplicate
    // toggle.
    if (_toolbar.getComponentCount() == 0) {
      _refreshToggle = _toolbar.addToggleButton(_refreshAction);
      _refreshToggle.setToolTipText(Messages.getString("CGWhere.Refresh"));
      _refreshToggle.setIcon(OracleIcons.getIcon("refresh.png"));
    }
  }

  @Override
  public void setContext(Context context) {
    super.setContext(context);
    this.context = context;
  }

  public void update(Object object, UpdateMessage message) {
  }

  @Override
  public void open() {
  }
  
  public abstract void updateContent();

  public void setCurrentGrid(GridObject currentGrid) {
    this.currentGrid = currentGrid;
  }

  @Override
  public Component getGUI() {
    return _panel;
  }

  public boolean getPinned() {
    return _isPinned;
  }

  public void setPinned(boolean pinned) {
    _isPinned = pinned;
  }

  @Override
  public void close() {
    super.close();
    if (_refreshAction != null) {
      _refreshAction.removeController(this);
    }
    // The state is saved now, but the restore is deferred with invokeLater so it runs after events
    // already queued on the event thread.
    GridMouseListener.expander.saveExpansionState();
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        GridMouseListener.expander.restoreExpansionState();
      }
    });
  }
  
  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    // Only the refresh command is handled and returns true; every other command returns false.
    if (action.getCommandId() == REFRESH_ID) {
      refreshInfo();
      return true;
    }
    return false;
  }

  @Override
  public boolean update(IdeAction action, Context context) {
      return false;
  }

  private void refreshInfo() {
    // With no grid set, a refresh does nothing. Otherwise the grid's own tree is rebuilt for the
    // version it is showing, with both boolean options false.
    if (currentGrid != null) {
      GridMouseListener.updateGridInfo(currentGrid.getGridNode().getCustomTree(), null, currentGrid, false, false, currentGrid.getShowingVersion());
    }

  }
  
  /**
   * This returns whatever topic a subclass init stored, or null if none was set.
   */
  public HelpInfo getHelpInfo() {
    return helpInfo;
  }
}
