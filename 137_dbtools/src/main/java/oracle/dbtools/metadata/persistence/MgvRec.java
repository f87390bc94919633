package oracle.dbtools.metadata.persistence;

import java.util.Map;

/** A row of one of the repository's MGV_ views, by column name (see MgvIterator). */
public abstract class MgvRec {
    Map<String, Object> m_row;

    protected String getString(String column) {
        Object v = m_row.get(column);
        return v == null ? null : v.toString();
    }

    protected DBObjectId getId(String column) {
        Object v = m_row.get(column);
        return v == null ? null : new DBObjectId(((Number) v).longValue());
    }
}
