package oracle.dbtools.rag.exceptions;

/** The cloud's embedding service failed to embed a text. */
public class OciEmbeddingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OciEmbeddingException(String message) {
        super(message);
    }

    public OciEmbeddingException(String message, Throwable cause) {
        super(message, cause);
    }
}
