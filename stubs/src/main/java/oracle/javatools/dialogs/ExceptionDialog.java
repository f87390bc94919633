/* Stand-in for the IDE platform's ExceptionDialog: shows an error with its details. */
package oracle.javatools.dialogs;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ExceptionDialog {
  private ExceptionDialog() {
  }

  public static void showExceptionDialog(Component parent, Throwable t) {
    showExceptionDialog(parent, t, "Error", t == null ? null : t.getLocalizedMessage(), null);
  }

  public static void showExceptionDialog(Component parent, Throwable t, String title, String message) {
    showExceptionDialog(parent, t, title, message, null);
  }

  /** The error with a title and a message of the caller's (the help topic is not shown here). */
  public static void showExceptionDialog(Component parent, Throwable t, String title, String message, String helpTopic) {
    StringWriter w = new StringWriter();
    if (t != null) {
      t.printStackTrace(new PrintWriter(w));
    }
    JTextArea details = new JTextArea(w.toString(), 12, 60);
    details.setEditable(false);
    JOptionPane.showMessageDialog(parent,  new Object[] {String.valueOf(message), new JScrollPane(details)},
        title, JOptionPane.ERROR_MESSAGE);
  }
}
