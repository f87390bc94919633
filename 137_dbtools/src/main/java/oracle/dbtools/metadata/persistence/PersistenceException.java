package oracle.dbtools.metadata.persistence;

/** A failure of the migration repository: the SQL error that a read or write of the model met. */
public class PersistenceException extends Exception {
    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
    }
}
