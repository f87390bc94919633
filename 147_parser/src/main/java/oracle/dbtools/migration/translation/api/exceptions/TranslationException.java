/*
 * A checked exception, so callers must catch or declare it; each constructor passes its arguments
 * straight to Exception.
 */
package oracle.dbtools.migration.translation.api.exceptions;

/** A statement could not be translated. */
public class TranslationException extends Exception {
    public TranslationException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString.
     */
    public TranslationException(Throwable cause) {
        super(cause);
    }

    public TranslationException(String message, Throwable cause) {
        super(message, cause);
    }
}
