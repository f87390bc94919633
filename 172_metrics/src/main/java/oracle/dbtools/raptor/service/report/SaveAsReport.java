package oracle.dbtools.raptor.service.report;

/**
 * Saves a query as a user-defined report, through the report dialog.
 */
public interface SaveAsReport {
    void save(String description);

    void save(String description, String id);
}
