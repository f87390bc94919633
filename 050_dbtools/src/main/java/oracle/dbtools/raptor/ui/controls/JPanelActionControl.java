package oracle.dbtools.raptor.ui.controls;

import javax.swing.JPanel;

/**
 * Places a panel of the caller's own components in an action dialog.
 */
public class JPanelActionControl extends JComponentActionControl {
  public JPanelActionControl(String name, String label, JPanel panel) {
    super(name, label, panel);
  }
}
