/*
 * Stand-in for the maker's network library type NLException (not served by any registry): a
 * fault in a parameter file (such as tnsnames.ora).
 */
package oracle.net.jdbc.nl;

public class NLException extends Exception {

    private static final long serialVersionUID = 1L;

    public NLException(String message) {
        super(message);
    }
}
