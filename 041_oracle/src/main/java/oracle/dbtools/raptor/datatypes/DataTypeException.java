package oracle.dbtools.raptor.datatypes;

/**
 * A value could not be read, converted or shown as its data type requires.
 */
public class DataTypeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DataTypeException(String message) {
        super(message);
    }

    public DataTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
