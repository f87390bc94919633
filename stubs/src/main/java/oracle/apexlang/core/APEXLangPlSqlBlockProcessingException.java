// Stand-in for the maker's application-language compiler (not served by any registry): a block of the
// installation script that its processor could not run; the cause says why.
package oracle.apexlang.core;

public class APEXLangPlSqlBlockProcessingException extends Exception {
    private static final long serialVersionUID = 1L;

    public APEXLangPlSqlBlockProcessingException(Throwable cause) {
        super(cause);
    }
}
