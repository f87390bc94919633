package oracle.dbtools.unit_test.utils;

/**
 * Who created and last updated a repository row, and when, as the row's who columns hold them.
 */
public class UtWhoObject {
    private final String _createdOn;
    private final String _createdBy;
    private final String _updatedOn;
    private final String _updatedBy;

    public UtWhoObject(String createdOn, String createdBy, String updatedOn, String updatedBy) {
        _createdOn = createdOn;
        _createdBy = createdBy;
        _updatedOn = updatedOn;
        _updatedBy = updatedBy;
    }
}
