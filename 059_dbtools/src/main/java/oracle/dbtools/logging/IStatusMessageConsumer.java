package oracle.dbtools.logging;

/**
 * Shows the status messages a producer publishes (with the exception behind one, if any).
 */
public interface IStatusMessageConsumer {
    void setStatusMessage(String message, Exception e);
}
