// Stand-in for the key-value store client library (the maker's library, not served): a failure of the store.
package oracle.kv;

public class FaultException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FaultException(String message, boolean isRemote) {
        super(message);
    }
}
