package oracle.dbtools.raptor.controls.display;

/**
 * Told of the errors of a report's output as they happen, by kind: the file could not be written,
 * the connection could not be opened, the query failed, or anything else.
 */
public interface IErrorHandler {
    enum Category {
        FILE, CONNECTION, SQL, OTHER
    }

    void handleError(Category category, Throwable error);

    boolean hasErrors();
}
