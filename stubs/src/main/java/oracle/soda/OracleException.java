// Stand-in for the maker's document store (SODA) driver library, not served: the error of a store operation.
package oracle.soda;

public class OracleException extends Exception {
    private static final long serialVersionUID = 1L;

    public OracleException(String message) {
        super(message);
    }

    public OracleException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
