package oracle.dbtools.rag.exceptions;

/** The table recording the embedding tables' models and documents could not be made or read. */
public class MetadataTableException extends Exception {
    private static final long serialVersionUID = 1L;

    public MetadataTableException(String message) {
        super(message);
    }

    public MetadataTableException(String message, Throwable cause) {
        super(message, cause);
    }
}
