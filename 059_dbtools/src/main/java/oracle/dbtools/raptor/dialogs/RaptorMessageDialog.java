package oracle.dbtools.raptor.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * An error box with two buttons; true when the user chose the first.
 */
public final class RaptorMessageDialog {
  private RaptorMessageDialog() {
  }

  public static boolean errorAction(Component parent, Object message, String title, String help, String buttonOne,
      String buttonTwo) {
    Object[] options = {buttonOne, buttonTwo};
    return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
        null, options, options[0]) == 0;
  }
}
