package oracle.dbtools.raptor.backgroundTask.ui;

/**
 * A task UI shown in the modal task dialog that may keep the dialog open after its task has ended
 * (for example to let the user read a summary).
 */
public interface IModalTaskUI extends ITaskUI {

    /** Whether the dialog may close itself now that the task has ended. */
    boolean canCloseDialog();
}
