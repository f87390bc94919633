package oracle.dbtools.core.oci.objectstorage;

/**
 * Exception that is thrown when error occurs during object storage operation
 * that is not found in SDK exception.
 */
public class ObjectStorageException extends IllegalStateException {

    /**
     * Construct an instance.
     *
     * @param cause
     *            the cause
     */
    public ObjectStorageException(Throwable cause) {
        super(cause);
    }

    /**
     * Construct an instance.
     *
     * @param msg
     *            the message
     */
    public ObjectStorageException(String msg) {
        super(msg);
    }

    /**
     * Construct an instance.
     *
     * @param msg
     *            the message
     * @param cause
     *            the cause
     */
    public ObjectStorageException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
