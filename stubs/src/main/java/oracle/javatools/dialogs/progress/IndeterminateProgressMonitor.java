/*
 * Stand-in for the IDE platform's indeterminate progress monitor: a dialog over the parent with the
 * message, a running bar, an optional detail area and a Cancel button; Cancel (or Escape) tells the
 * cancellation listeners. display()/start() show it (after the pop-up delay), finish() ends the work (and closes
 * the dialog unless it is to stay open), close() disposes it.
 */
package oracle.javatools.dialogs.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.javatools.dialogs.DetailDialog;

public class IndeterminateProgressMonitor {
  private final Component parent;
  private final String title;
  private final ProgressPanel panel;
  private final List<ChangeListener> cancellationListeners = new CopyOnWriteArrayList<>();
  private final JButton cancelButton = new JButton("Cancel");
  private volatile boolean canceled;
  private volatile boolean finished;
  private volatile boolean closed;
  private boolean cancellable;
  private boolean closeOnFinish = true;
  private boolean modal;
  private int millisToPopup;
  private DetailDialog dialog;

  public IndeterminateProgressMonitor(Component parent, String message) {
    this(parent, message, message, null);
  }

  public IndeterminateProgressMonitor(Component parent, String title, String message, String note) {
    this.parent = parent;
    this.title = title;
    this.panel = new ProgressPanel(message, note);
    panel.bar.setIndeterminate(true);
    cancelButton.setVisible(false);
    cancelButton.addActionListener(e -> {
      if (finished) {
        close();
      } else {
        cancel();
      }
    });
  }

  public ProgressPanel getPanel() {
    return panel;
  }

  public JComponent getDetailContent() {
    return panel.getDetail();
  }

  public void setDetailContent(JComponent content) {
    panel.setDetail(content);
    if (dialog != null) {
      dialog.pack();
    }
  }

  /** Shows or hides the detail content below the bar. */
  public void setDetailVisible(boolean visible) {
    if (panel.getDetail() != null) {
      panel.getDetail().setVisible(visible);
    }
  }

  public void setCancellable(boolean cancellable) {
    this.cancellable = cancellable;
    cancelButton.setVisible(cancellable);
  }

  public void setMillisToPopup(int millis) {
    this.millisToPopup = millis;
  }

  public void setCloseOnFinish(boolean closeOnFinish) {
    this.closeOnFinish = closeOnFinish;
  }

  public void setModal(boolean modal) {
    this.modal = modal;
  }

  public void setBarVisible(boolean visible) {
    panel.bar.setVisible(visible);
  }

  public void addCancellationListener(ChangeListener listener) {
    cancellationListeners.add(listener);
  }

  public boolean isCanceled() {
    return canceled;
  }

  public boolean isCancelled() {
    return canceled;
  }

  /** The dialog once shown, else null. */
  public Component getComponent() {
    return dialog;
  }

  /** Shows the monitor; on the event thread a modal monitor blocks until it is closed. */
  public void start() {
    if (SwingUtilities.isEventDispatchThread()) {
      if (millisToPopup > 0) {
        Timer timer = new Timer(millisToPopup, e -> show());
        timer.setRepeats(false);
        timer.start();
      } else {
        show();
      }
    } else {
      SwingUtilities.invokeLater(this::start);
    }
  }

  public void display() {
    start();
  }

  public void finish() {
    finished = true;
    if (closeOnFinish) {
      close();
    } else {
      onEdt(() -> {
        panel.bar.setIndeterminate(false);
        cancelButton.setText("Close");
        cancelButton.setVisible(true);
      });
    }
  }

  public void close() {
    closed = true;
    onEdt(() -> {
      if (dialog != null) {
        dialog.dispose();
      }
    });
  }

  protected void cancel() {
    if (!cancellable || canceled) {
      return;
    }
    canceled = true;
    ChangeEvent event = new ChangeEvent(this);
    for (ChangeListener listener : cancellationListeners) {
      listener.stateChanged(event);
    }
  }

  private void show() {
    if (closed || dialog != null) {
      return;
    }
    dialog = new DetailDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent), title, modal);
    dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(cancelButton);
    dialog.getContentPane().add(panel, BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.getRootPane().registerKeyboardAction(e -> {
      if (cancelButton.isVisible()) {
        cancelButton.doClick();
      }
    }, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);
  }

  private static void onEdt(Runnable r) {
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }
}
