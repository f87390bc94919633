package oracle.dbtools.db;

import java.util.List;

/**
 * A statement rewritten for a driver without named binds: the text with '?' markers and the
 * values in marker order.
 */
public class PrepareResult {
    private final String m_sql;
    private final List<?> m_binds;

    public PrepareResult(String sql, List<?> binds) {
        m_sql = sql;
        m_binds = binds;
    }

    public String getSQL() {
        return m_sql;
    }

    public List<?> getBinds() {
        return m_binds;
    }
}
