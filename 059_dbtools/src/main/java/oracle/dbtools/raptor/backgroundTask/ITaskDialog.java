package oracle.dbtools.raptor.backgroundTask;

import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;

/**
 * The dialog in which a modal task is shown; the manager creates one per modal task from its
 * default dialog.
 */
public interface ITaskDialog {

    ITaskDialog createNewDialog(ITaskUI taskUI, RaptorTask<?> task, boolean runInBackgroundEnabled);

    void showDelayedDialog(RaptorTask<?> task);

    void setButtonListener(ActionListener actionListener);

    void setWindowCloseListener(WindowListener listener);

    void setVisible(boolean visible);

    boolean isVisible();

    boolean isDisplayable();

    void dispose();
}
