package oracle.dbtools.raptor.newscriptrunner.commands.bridge;

/**
 * A table could not be copied from the source connection to the target.
 */
public class BridgeException extends Exception {

    public BridgeException(String message) {
        super(message);
    }
}
