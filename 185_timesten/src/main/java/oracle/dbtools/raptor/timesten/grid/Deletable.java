package oracle.dbtools.raptor.timesten.grid;

import java.awt.Component;

import oracle.javatools.dialogs.MessageDialog;

/**
 * Objects that can be deleted, with an optional confirm-then-delete helper.
 */
public interface Deletable {

    /**
     * Deletes the object and runs a task when deleting finished.
     * @param task task to run afterwards
     */
    public void deleteObject(Runnable task);
    
    /**
     * Shows delete confirmation dialog and deletes the object if the user confirms.
     * @param parent - parent component of the dialog
     * @param message - confirmation message
     * @param title - dialog title
     * @param messageDetails - additional details
     * @param task - task passed on to deleteObject
     */
    public default void deleteConfirmDialog(Component parent, String message, 
                                                      String title, String messageDetails, Runnable task) {
        // The task runs only through deleteObject, so it is skipped entirely when the user
        // declines.
        if (MessageDialog.confirm(parent, message, title, messageDetails, true)) {
            deleteObject(task);
        }
    }
}
