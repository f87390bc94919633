// Stand-in for the key-value store client library (the maker's library, not served).
package oracle.kv;

public class DurabilityException extends FaultException {
    private static final long serialVersionUID = 1L;

    public DurabilityException(String message) {
        super(message, false);
    }
}
