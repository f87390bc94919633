package oracle.dbtools.migration.convert;

/** The conversion of a captured model failed. */
public class ConvertException extends Exception {
    public ConvertException(String message) {
        super(message);
    }

    public ConvertException(Throwable cause) {
        super(cause);
    }
}
