package oracle.dbtools.extension.mdb.exceptions;

/**
 * The Access file holds none of what was asked for (tables, saved queries).
 */
public class NoDataAvailableException extends RuntimeException {

    public NoDataAvailableException(String message) {
        super(message);
    }
}
