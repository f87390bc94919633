/*
 * Unchecked base exception for secret operations; it extends IllegalStateException and carries the
 * underlying failure as its cause.
 */
package oracle.dbtools.core.secrets;

/**
 * Base exception type for all secrets operations.
 *
 *
 */
public class SecretException extends IllegalStateException {

    private static final long serialVersionUID = -3550314052844242581L;

    protected SecretException(Throwable cause) {
        super(cause);
    }

    /**
     * Package factory that wraps checked failures from mappers, actions and cipher calls into this
     * unchecked type.
     */
    static SecretException of(Throwable cause) {
        return new SecretException(cause);
    }

}
