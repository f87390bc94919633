/*
 * Stand-in for the maker's connection pool library (not served by any registry): the pool's checked exception, with its error code.
 */
package oracle.ucp;

public class UniversalConnectionPoolException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Every connection of a pool at its maximum size is borrowed. */
    public static final int ALL_CONNECTIONS_IN_USE = 45064;
    /** No pool has the name asked for. */
    public static final int POOL_NOT_FOUND = 45051;
    /** A pool of that name exists already. */
    public static final int POOL_EXISTS = 45052;

    private final int errorCode;

    public UniversalConnectionPoolException(String message) {
        this(message, 0, null);
    }

    public UniversalConnectionPoolException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
