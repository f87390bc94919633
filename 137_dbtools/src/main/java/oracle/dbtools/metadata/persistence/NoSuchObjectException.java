package oracle.dbtools.metadata.persistence;

/** No row of the repository table has the id that was asked for. */
public class NoSuchObjectException extends Exception {
    private final DBObjectId m_id;
    private final String m_type;

    public NoSuchObjectException(DBObjectId id, String type) {
        super(type + " " + id);
        m_id = id;
        m_type = type;
    }

    public DBObjectId getId() {
        return m_id;
    }

    public String getType() {
        return m_type;
    }
}
