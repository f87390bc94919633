/* Stand-in for the IDE platform's determinate progress monitor: the indeterminate one with a bar that counts up to a maximum. */
package oracle.javatools.dialogs.progress;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class DeterminateProgressMonitor extends IndeterminateProgressMonitor {
  public DeterminateProgressMonitor(Component parent, String message) {
    super(parent, message);
    getPanel().bar.setIndeterminate(false);
  }

  /** A monitor titled over a message and a note, its bar from min to max (no maximum: max below min). */
  public DeterminateProgressMonitor(Component parent, String title, String message, String note, int min, int max) {
    super(parent, title, message, note);
    getPanel().bar.setIndeterminate(max < min);
    getPanel().bar.setMinimum(min);
    getPanel().bar.setMaximum(Math.max(min, max));
  }

  public void setMaximum(int maximum) {
    getPanel().bar.setMaximum(maximum);
  }

  public void incProgress() {
    SwingUtilities.invokeLater(() -> getPanel().bar.setValue(getPanel().bar.getValue() + 1));
  }
}
