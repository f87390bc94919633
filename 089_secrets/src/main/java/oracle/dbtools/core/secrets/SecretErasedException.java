package oracle.dbtools.core.secrets;

/**
 * Triggered when trying to access the underlying secret and when it has already
 * been closed.
 *
 */
public class SecretErasedException extends SecretException {

    private static final long serialVersionUID = -2519156585992585835L;

    /**
     * There is no cause; the exception type alone says the secret was closed.
     */
    SecretErasedException() {
        super(null);
    }

}
