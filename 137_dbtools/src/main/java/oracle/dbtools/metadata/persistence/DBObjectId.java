package oracle.dbtools.metadata.persistence;

/**
 * The key of an object of the migration repository: the value of its ID column, drawn from the
 * repository's one sequence (DBOBJECTID_SEQUENCE), so that it is unique across all the MD_ tables.
 */
public class DBObjectId {
    private final long m_id;

    public DBObjectId(long id) {
        m_id = id;
    }

    public long getId() {
        return m_id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DBObjectId && ((DBObjectId) o).m_id == m_id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_id);
    }

    @Override
    public String toString() {
        return String.valueOf(m_id);
    }
}
