package oracle.dbtools.rag.exceptions;

/** The models' configuration file could not be read or written. */
public class ModelConfigPersistenceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ModelConfigPersistenceException(String message) {
        super(message);
    }

    public ModelConfigPersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
