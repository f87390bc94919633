package oracle.dbtools.raptor.ui.controls;

import javax.swing.JSeparator;

/**
 * A horizontal line between the controls of an action dialog.
 */
public class SeperatorActionControl extends JComponentActionControl {
  public SeperatorActionControl() {
    super("separator", "", new JSeparator());
  }
}
