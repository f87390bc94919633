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
    StringWriter w = new StringWriter();
    t.printStackTrace(new PrintWriter(w));
    JTextArea details = new JTextArea(w.toString(), 12, 60);
    details.setEditable(false);
    JOptionPane.showMessageDialog(parent, new Object[] {String.valueOf(t.getLocalizedMessage()), new JScrollPane(details)},
        "Error", JOptionPane.ERROR_MESSAGE);
  }
}
