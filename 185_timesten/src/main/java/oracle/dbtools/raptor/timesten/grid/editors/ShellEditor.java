/*
 * Hosts an interactive shell panel connected to the working host of the grid currently selected
 * under the navigator root. The constructor looks up that grid and opens the panel with the host's
 * address, admin user, password, key file, instance home and environment path. getGUI returns the
 * shell panel itself rather than the base display panel, and this editor handles no IDE commands.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.Component;

import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.shell.swing.TimesTenShellPanel;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

public class ShellEditor extends TTBaseEditor {
  private TimesTenShellPanel _shellPanel;

  public ShellEditor() {
    setEditorAttribute("scrollable", false);
    // The grid is read from the navigator root's current selection instead of from setCurrentGrid.
    currentGrid = TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid());
    GridCommandExecutor.WorkingHost workingHost = currentGrid.getExecutor().getWorkingHost();
    showShellTab(workingHost.getIPaddress(), workingHost.getInstanceAdmin(), workingHost.getPwd(), 
      workingHost.getKeyFile(), workingHost.getInstanceHome(), currentGrid.getExecutor().getWorkingHost().getSystemInfo().getTTEnvPath());
  }
  
  public void showShellTab(String ipAddress, String instanceAdmin, char[] pwd, String keyFile, String instanceHome, String ttEnvPath) {
    // A panel is created only when none exists; the close callback clears the field, so a later
    // call opens a new connection.
    if (_shellPanel == null) {
      _shellPanel = new TimesTenShellPanel(ipAddress, instanceAdmin, pwd, keyFile, instanceHome,false, ttEnvPath);
      _shellPanel.requestComponentFocus();
      _shellPanel.runOnClose(new Runnable() {
        @Override
        public void run() {
          _shellPanel = null;
        }

      });
    }
  }
  @Override
  public void updateContent() {
  }
  
  @Override
  public void setContext(Context context) {
    super.setContext(context);
  }
  
  @Override
  public Component getGUI() {
    return _shellPanel;
  }
  
  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    return false;
  }
}
