package oracle.dbtools.migration.capture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A statement of an enterprise capture definition: its SQL and the attributes it was given
 * (the source and target table, a stage table's name, ...). Markers such as <code>/*DBNAME*&#47;</code>
 * in the SQL are replaced by the values handed to {@link #getSQL(List)}.
 */
public class EMSQL {
    private final String m_sql;
    private final Map<String, String> m_properties = new HashMap<String, String>();

    public EMSQL(String sql) {
        m_sql = sql == null ? "" : sql.trim();
    }

    void setProperty(String name, String value) {
        m_properties.put(name, value);
    }

    /** The attribute of that name, or null where the definition gives none. */
    public String getProperty(String name) {
        return m_properties.get(name);
    }

    public String getSQL() {
        return m_sql;
    }

    /** The SQL with each key replaced by its value (a key without value stays). */
    public String getSQL(List<CaptureCmd.KeyValue> values) {
        String sql = m_sql;
        for (CaptureCmd.KeyValue kv : values) {
            if (kv.getKey() != null && kv.getValue() != null) {
                sql = sql.replace(kv.getKey(), kv.getValue());
            }
        }
        return sql;
    }
}
