package oracle.dbtools.raptor.datatypes;

/**
 * Raised when a value cannot be held as a value of a data type (e.g. converting a value of one
 * type to another it has no form in).
 */
public class DataTypeIllegalArgumentException extends IllegalArgumentException {
    public DataTypeIllegalArgumentException(String message) {
        super(message);
    }

    public DataTypeIllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
