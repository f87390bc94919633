/* Stand-in for the IDE platform's TraversalException: a page refuses to be left (bad input). */
package oracle.ide.panels;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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

  /** Shows the message over parent, under its title or, where it has none, its parent dialog's. */
  public void showMessageDialog(Component parent) {
    Window w = parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
    JOptionPane.showMessageDialog(parent, getMessage(), title != null || !(w instanceof Dialog) ? title : ((Dialog) w).getTitle(), JOptionPane.ERROR_MESSAGE);
  }
}
