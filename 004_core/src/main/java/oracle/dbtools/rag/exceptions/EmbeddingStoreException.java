package oracle.dbtools.rag.exceptions;

/** The embedding store (a table of vectors) could not be reached or made. */
public class EmbeddingStoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public EmbeddingStoreException(String message) {
        super(message);
    }

    public EmbeddingStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
