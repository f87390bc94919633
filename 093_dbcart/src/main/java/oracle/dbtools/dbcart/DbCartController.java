/*
 * Builds the cart toolbar from the tool registry and refreshes tool state, through one shared
 * instance. installToolbar adds registry groups 0, 2, 1 and 3 in that order and stores each
 * created button on its action under "BUTTON". It then binds accelerators for the toolbar and the
 * cart panel and calls toggleToolbar. toggleToolbar lets every registered tool run toolWillEnable
 * and enables script actions on the current tab page. The context-menu and action-listener
 * callbacks do nothing, and update always reports disabled.
 */
package oracle.dbtools.dbcart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import oracle.dbtools.dbcart.tools.DbCartToolRegistry;
import oracle.dbtools.dbcart.tools.IDbCartTool;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;

public class DbCartController implements ContextMenuListener, ActionListener
{
  private static DbCartController _instance;

  private DbCartController() {

  }

  /**
   * Creates the instance on first call; synchronized so that concurrent first calls cannot create
   * two.
   */
  static public synchronized DbCartController getInstance() {
    if (_instance == null) {
      _instance = new DbCartController();
    }

    return _instance;
  }

  public boolean update(IdeAction ideAction, Context context) {
    boolean enabled = false;

    return enabled;
  }

  public void menuWillShow(ContextMenu contextMenu) {

  }

  public void menuWillHide(ContextMenu contextMenu) {

  }

  public boolean handleDefaultAction(Context context) {
    return false;
  }

  public void actionPerformed(ActionEvent actionEvent) {

  }

  public void installToolbar(Toolbar toolbar) {
    // tool groups, in toolbar order
    loadToolbarGroup(toolbar,0);
    // Group 2 goes before group 1, so a button's toolbar position does not follow its group
    // number.
    loadToolbarGroup(toolbar,2);
    loadToolbarGroup(toolbar,1);
    loadToolbarGroup(toolbar,3);
    UIUtils.setupAccelerators(toolbar, "oracle/dbtools/dbcart/accelerators.xml");
    UIUtils.addIdeKeyBindings(DbCartUtil.getPanel(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, "oracle/dbtools/dbcart/accelerators.xml");
    // Runs only after every group's buttons exist and are stored on their actions.
    toggleToolbar();
  }

  private void loadToolbarGroup(Toolbar toolbar,int loadGroup)
  {
    // The separator is added before the group's tools are read, so the first group gets no leading
    // separator, but an empty later group still adds one.
    if (toolbar.getComponentCount()>0) toolbar.addSeparator();
    for (String type:DbCartToolRegistry.getTypes(loadGroup)) {
      IDbCartTool tool = DbCartToolRegistry.getTool(type);
      IdeAction action = tool.getAction();
      // Sets the initial enabled state; toggleToolbar later lets each tool recompute it.
      action.setEnabled(tool.isEnabled());
      handleButton(action,toolbar,tool.isVisible());
    }
  }

  private void handleButton(IdeAction action,Toolbar toolbar,boolean visible) {
    JComponent button = toolbar.add(action);
    button.setVisible(visible);
    // The button is named after the action's NAME value, so an action without a NAME throws
    // NullPointerException here.
    button.setName(action.getValue(IdeAction.NAME).toString());
    action.putValue("BUTTON",button);
  }

  public void toggleToolbar() {
    for (String type:DbCartToolRegistry.getTypes()) {
      DbCartToolRegistry.getTool(type).toolWillEnable();
    }
    // The tab page can be null, for example when no cart page exists yet.
    if (DbCartUtil.getTabPage() != null) {
      DbCartUtil.getTabPage().enableScriptActions();
    }
  }
}
