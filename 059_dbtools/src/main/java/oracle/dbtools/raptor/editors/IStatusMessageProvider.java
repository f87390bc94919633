package oracle.dbtools.raptor.editors;

/**
 * An editor or page that has a message for the status bar.
 */
public interface IStatusMessageProvider {
    /** The message to show, or null for none. */
    String getStatusMessage();
}
