/* Stand-in for the IDE platform's MessageDialog: modal message and question boxes. */
package oracle.javatools.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class MessageDialog {
  private MessageDialog() {
  }

  public static void information(Component parent, Object message, String title, String helpTopic) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void error(Component parent, Object message, String title, String helpTopic) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void critical(Component parent, Object message, String title, String helpTopic) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  /** A question with the given button texts; true for the first (the default when defaultNo is false). */
  public static boolean confirm(Component parent, Object message, String title, String helpTopic, boolean defaultNo,
      String yes, String no) {
    Object[] options = {yes, no};
    return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
        null, options, options[defaultNo ? 1 : 0]) == 0;
  }

  public static boolean confirm(Component parent, Object message, String title, String helpTopic) {
    return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }
}
