package oracle.dbtools.raptor.navigator;

import java.io.IOException;

/**
 * An error of the database (opening a connection, reading its dictionary) handed on where only an
 * IOException may be thrown; its cause is the error.
 */
public class WrappedException extends IOException {
    public WrappedException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
