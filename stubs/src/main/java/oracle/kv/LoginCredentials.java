// Stand-in for the key-value store client library (the maker's library, not served).
package oracle.kv;

public interface LoginCredentials {
    String getUsername();
}
