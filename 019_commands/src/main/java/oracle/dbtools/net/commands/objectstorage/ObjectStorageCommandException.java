package oracle.dbtools.net.commands.objectstorage;

/**
 * An object storage command that cannot be carried out: a required option missing, options that
 * exclude each other, or the service's error; its message is shown to the user.
 */
public class ObjectStorageCommandException extends Exception {
    private static final long serialVersionUID = 1L;

    public ObjectStorageCommandException(String message) {
        super(message);
    }

    public ObjectStorageCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
