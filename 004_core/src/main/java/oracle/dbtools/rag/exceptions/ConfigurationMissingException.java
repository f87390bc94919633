package oracle.dbtools.rag.exceptions;

/** No model is configured for what the command needs (see model config). */
public class ConfigurationMissingException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigurationMissingException(String message) {
        super(message);
    }

    public ConfigurationMissingException(String message, Throwable cause) {
        super(message, cause);
    }
}
