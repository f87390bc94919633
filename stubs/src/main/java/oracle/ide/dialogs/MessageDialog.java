/* Stand-in for the IDE platform's MessageDialog of the ide.dialogs package: the same message and
   question boxes as oracle.javatools.dialogs.MessageDialog. */
package oracle.ide.dialogs;

import java.awt.Component;

public final class MessageDialog {
  private MessageDialog() {
  }

  public static boolean confirm(Component parent, Object message, String title, String helpTopic) {
    return oracle.javatools.dialogs.MessageDialog.confirm(parent, message, title, helpTopic);
  }

  public static void information(Component parent, Object message, String title, String helpTopic) {
    oracle.javatools.dialogs.MessageDialog.information(parent, message, title, helpTopic);
  }

  public static void error(Component parent, Object message, String title, String helpTopic) {
    oracle.javatools.dialogs.MessageDialog.error(parent, message, title, helpTopic);
  }
}
