package oracle.dbtools.raptor.navigator.model;

/**
 * Listing the children of a navigator item was stopped (the user cancelled it) before it ended.
 */
public class AbortException extends Exception {
    public AbortException() {
    }

    public AbortException(String message) {
        super(message);
    }
}
