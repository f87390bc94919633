/* Stand-in for the IDE platform's TraversalException: a page refuses to be left (bad input). */
package oracle.ide.panels;

import java.awt.Component;

import javax.swing.JOptionPane;

public class TraversalException extends Exception {
  private static final long serialVersionUID = 1L;
  private String title;

  public TraversalException(String message) {
    super(message);
  }

  /** A refusal with its message and the title of the message box. */
  public TraversalException(String message, String title) {
    super(message);
    this.title = title;
  }

  /** The title of its message box, or null for the dialog's own. */
  public String getTitle() {
    return title;
  }

  /** A refusal for a problem: an exception (its message, and it as the cause) or a message. */
  public TraversalException(Object problem) {
    super(problem instanceof Throwable ? ((Throwable) problem).getMessage() : problem == null ? null
        : problem.toString(), problem instanceof Throwable ? (Throwable) problem : null);
  }

  /** Shows the message over parent. */
  public void showMessageDialog(Component parent) {
    JOptionPane.showMessageDialog(parent, getMessage(), title, JOptionPane.ERROR_MESSAGE);
  }
}
