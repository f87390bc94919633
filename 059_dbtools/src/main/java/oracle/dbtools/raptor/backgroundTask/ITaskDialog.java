package oracle.dbtools.raptor.backgroundTask;

import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;

/**
 * The dialog a modal background task shows (after a short delay) with its view and the buttons
 * whose action commands are cancel_task, run_in_background and close_dialog.
 */
public interface ITaskDialog {
  ITaskDialog createNewDialog(ITaskUI ui, RaptorTask<?> task, boolean canRunInBackground);

  void showDelayedDialog(RaptorTask<?> task);

  void setButtonListener(ActionListener l);

  void setWindowCloseListener(WindowListener l);

  void setVisible(boolean b);

  boolean isVisible();

  boolean isDisplayable();

  void dispose();
}
