package oracle.dbtools.raptor.datatypes;

/**
 * The connection a data type works on could not be had, checked or released.
 */
public class DataTypeConnectionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DataTypeConnectionException(Throwable cause) {
        super(cause);
    }
}
