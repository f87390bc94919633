/*
 * A checked exception with no extra state; callers must catch or declare it, and its five
 * constructors simply delegate to Exception.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class InstallFileDoesNotExist extends Exception {

    public InstallFileDoesNotExist() {
        super();
    }

    public InstallFileDoesNotExist(String message) {
        super(message);
    }

    public InstallFileDoesNotExist(String message, Throwable cause) {
        super(message, cause);
    }

    public InstallFileDoesNotExist(Throwable cause) {
        super(cause);
    }

    /**
     * Reachable only from subclasses or this package; it controls suppression and writable stack
     * traces.
     */
    protected InstallFileDoesNotExist(String message, Throwable cause,
                                boolean enableSuppression,
                                boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
