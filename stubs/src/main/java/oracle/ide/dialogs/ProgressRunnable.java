/*
 * Stand-in for the IDE platform's ProgressRunnable: doWork() runs on a thread of its own while a
 * small wait dialog shows (none without a display); start() waits for it, then calls finish()
 * with the result, or throws a ProgressException with doWork's failure.
 */
package oracle.ide.dialogs;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import oracle.ide.Ide;

public abstract class ProgressRunnable {
  private String title = "";
  private boolean cancelable = true;
  private volatile Object result;
  private volatile Throwable failure;

  protected abstract Object doWork() throws Exception;

  /** Called when the user cancels; the work is not stopped unless it checks. */
  protected void doCancel() {
  }

  /** Called with doWork's result once it has ended without failure. */
  protected void finish(Object result) {
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
  }

  public Object getResult() {
    return result;
  }

  /** Runs the work, showing the wait dialog (modal or not) meanwhile, and returns its result. */
  public Object start(boolean modal) throws ProgressException {
    Thread worker = new Thread(() -> {
      try {
        result = doWork();
      } catch (Throwable t) {
        failure = t;
      }
    }, "ProgressRunnable " + title);
    JDialog dialog = GraphicsEnvironment.isHeadless() ? null : createDialog(modal);
    if (dialog != null) {
      worker.start();
      new Thread(() -> {
        join(worker);
        SwingUtilities.invokeLater(dialog::dispose);
      }).start();
      if (SwingUtilities.isEventDispatchThread()) {
        dialog.setVisible(true);
      } else {
        SwingUtilities.invokeLater(() -> {
          if (worker.isAlive()) {
            dialog.setVisible(true);
          }
        });
      }
    } else {
      worker.start();
    }
    join(worker);
    if (failure != null) {
      throw new ProgressException(failure);
    }
    finish(result);
    return result;
  }

  private JDialog createDialog(boolean modal) {
    Window owner = Ide.getMainWindow();
    JDialog dialog = new JDialog(owner, title);
    dialog.setModal(modal);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    JPanel p = new JPanel(new BorderLayout(0, 6));
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    p.add(new JLabel(title), BorderLayout.NORTH);
    JProgressBar bar = new JProgressBar();
    bar.setIndeterminate(true);
    p.add(bar, BorderLayout.CENTER);
    if (cancelable) {
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(e -> doCancel());
      p.add(cancel, BorderLayout.SOUTH);
    }
    dialog.getContentPane().add(p);
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    return dialog;
  }

  private static void join(Thread t) {
    try {
      t.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
