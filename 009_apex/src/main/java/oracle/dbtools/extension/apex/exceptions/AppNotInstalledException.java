package oracle.dbtools.extension.apex.exceptions;

/**
 * The connected database has no application builder, or the connection may not see it.
 */
public class AppNotInstalledException extends Exception {
    private static final long serialVersionUID = 1L;

    public AppNotInstalledException() {
    }

    public AppNotInstalledException(String message) {
        super(message);
    }
}
