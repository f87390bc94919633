package oracle.dbtools.core.oci.objectstorage;

/**
 * Utility class used by object storage client.
 *
 */
public class ObjectStorageUtils {

    /**
     * Rethrow OCI exception with more details.
     * 
     * @param cause
     *            exception cause
     * @param errMsg
     *            error message
     * @param msg
     *            message used in constructing new error message
     */
    public static void rethrowException(Throwable cause, String errMsg, String msg) {

        // A wrapped cause is rethrown without the formatted message; an Error is thrown unchanged
        // rather than wrapped.
        if (cause != null) {
            if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new ObjectStorageException(cause);
            }
        } else {
            // Without a cause the message is the operation text, a newline, then the service
            // message.
            StringBuilder sb = new StringBuilder(msg).append("\n").append(errMsg); //$NON-NLS-1$
            throw new ObjectStorageException(sb.toString());
        }
    }
} // end ObjectStorageUtils class
