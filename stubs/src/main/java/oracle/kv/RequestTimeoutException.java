// Stand-in for the key-value store client library (the maker's library, not served).
package oracle.kv;

public class RequestTimeoutException extends FaultException {
    private static final long serialVersionUID = 1L;

    public RequestTimeoutException(String message) {
        super(message, false);
    }
}
