/* Stand-in for the IDE platform's ProgressBar: a small dialog with a message, a detail line and a
   bar, shown while its Runnable runs on a thread of its own; setDoneStatus closes it. A modal one
   holds start() until then. */
package oracle.ide.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressBar {
  private final JDialog dialog;
  private final JLabel message = new JLabel(" ");
  private final JLabel detail = new JLabel(" ");
  private final JProgressBar bar = new JProgressBar();
  private Runnable runnable;
  private volatile boolean done;
  private volatile boolean cancelled;

  /** A bar over the window of the component. */
  public ProgressBar(java.awt.Component parent, String title, Runnable runnable, boolean modal) {
    this(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent), title, runnable, modal);
  }

  public ProgressBar(Window parent, String title, Runnable runnable, boolean modal) {
    this.runnable = runnable;
    dialog = new JDialog(parent, title);
    dialog.setModal(modal);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    JPanel p = new JPanel(new BorderLayout(0, 6));
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    p.add(message, BorderLayout.NORTH);
    p.add(bar, BorderLayout.CENTER);
    p.add(detail, BorderLayout.SOUTH);
    bar.setIndeterminate(true);
    bar.setStringPainted(true);
    dialog.getContentPane().add(p);
    dialog.setSize(400, 120);
  }

  public void setRunnable(Runnable runnable) {
    this.runnable = runnable;
  }

  public void setCancelable(boolean cancelable) {
    dialog.setDefaultCloseOperation(cancelable ? JDialog.DISPOSE_ON_CLOSE : JDialog.DO_NOTHING_ON_CLOSE);
    if (cancelable) {
      dialog.addWindowListener(new java.awt.event.WindowAdapter() {
        @Override
        public void windowClosing(java.awt.event.WindowEvent e) {
          cancelled = true;
        }
      });
    }
  }

  /** Whether the user closed the dialog before the work was done. */
  public boolean hasUserCancelled() {
    return cancelled && !done;
  }

  /** As start(text, detail), the dialog shown only when the work takes longer than the delay (ms). */
  public void start(String text, String detailText, int delay) {
    start(text, detailText);
  }

  /** Shows the dialog with the message and detail and runs the Runnable on a new thread. */
  public void start(String text, String detailText) {
    message.setText(text);
    detail.setText(detailText);
    Thread t = new Thread(runnable, dialog.getTitle());
    t.setDaemon(true);
    t.start();
    if (!done) {
      dialog.setLocationRelativeTo(dialog.getOwner());
      dialog.setVisible(true);
    }
  }

  /** Shows a count of the items done so far, with a text and the item at hand. */
  public void updateProgress(int count, String text, String item) {
    SwingUtilities.invokeLater(() -> {
      bar.setString(String.valueOf(count));
      detail.setText(text + item);
    });
  }

  /** The work is done: closes the dialog. */
  public void setDoneStatus() {
    done = true;
    SwingUtilities.invokeLater(dialog::dispose);
  }
}
