// Stand-in for the wallet library's secret store exception (the maker's library, not served).
package oracle.security.pki;

public class OracleSecretStoreException extends Exception {
    public OracleSecretStoreException(String message) {
        super(message);
    }
}
