package oracle.dbtools.unit_test.testObjects;

/**
 * A reference to a library entry (a startup, teardown, validation or dynamic value query kept in
 * the library) by its id and name. A reference made from a name only has a null id.
 */
public class UtLibraryRef {
    private String _libId;
    private final String _name;

    public UtLibraryRef(String libId, String name) {
        _libId = libId;
        _name = name;
    }

    public String getLibId() {
        return _libId;
    }

    /** The id of the entry a name-only reference stands for, once it is saved. */
    void setLibId(String libId) {
        _libId = libId;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
