/* Stand-in for the IDE platform's MessageDialog: modal message and question boxes. */
package oracle.javatools.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class MessageDialog {
  private MessageDialog() {
  }

  public static void information(Component parent, String message, String title, String helpTopic) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void error(Component parent, String message, String title, String helpTopic) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void critical(Component parent, String message, String title, String helpTopic) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static boolean confirm(Component parent, String message, String title, String helpTopic) {
    return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }
}
