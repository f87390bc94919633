package oracle.dbtools.raptor.timesten;

/**
 * The kinds of database object the extension works on; each tag is the object type as the data
 * dictionary names it (an object's type is compared with, or begins with, its tag).
 */
public enum SupportedObjectType {
    TABLE("TABLE"),
    VIEW("VIEW"),
    INDEX("INDEX"),
    SEQUENCE("SEQUENCE"),
    PACKAGE("PACKAGE"),
    PROCEDURE("PROCEDURE"),
    FUNCTION("FUNCTION"),
    MATERIALIZED_VIEW_LOGS("MATERIALIZED VIEW LOG"),
    REPLICATION("REPLICATION"),
    USER("USER");

    private final String _tag;

    SupportedObjectType(String tag) {
        _tag = tag;
    }

    public String getTag() {
        return _tag;
    }
}
