package oracle.dbtools.unit_test.testObjects;

/**
 * Raised when a test object cannot be written to the repository, or was changed there by someone
 * else since it was read.
 */
public class ObjectUpdateException extends Exception {
    public ObjectUpdateException() {
        super();
    }

    public ObjectUpdateException(String message) {
        super(message);
    }

    public ObjectUpdateException(Throwable cause) {
        super(cause);
    }
}
