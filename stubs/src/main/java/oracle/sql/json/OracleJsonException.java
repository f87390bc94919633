/*
 * Stand-in for the maker's SQL value type OracleJsonException (not served by any registry): JSON
 * that cannot be read.
 */
package oracle.sql.json;

public class OracleJsonException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OracleJsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
