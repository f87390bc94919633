/* Stand-in for the IDE platform's MenuToolButton: a tool button with a drop-down of buttons. */
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JButton;

public class MenuToolButton extends JButton {
  public MenuToolButton(Action a) {
    super(a);
  }
}
