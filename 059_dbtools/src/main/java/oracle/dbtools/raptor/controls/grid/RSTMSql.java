package oracle.dbtools.raptor.controls.grid;

/**
 * The query of a result set grid as it is run: the statement without the terminator a worksheet
 * leaves on it (a trailing semicolon, unless it ends a PL/SQL block, or a trailing slash line).
 */
public class RSTMSql {
    private final String m_sql;
    private final String m_modified;

    public RSTMSql(String sql) {
        m_sql = sql;
        m_modified = sql == null ? null : sanitizeSql(sql);
    }

    public String getSql() {
        return m_sql;
    }

    /** The statement as it is sent to the database. */
    public String getModifiedSql() {
        return m_modified;
    }

    /** The statement without its terminator: "select 1 from t;" gives "select 1 from t". */
    public static String sanitizeSql(String sql) {
        String s = sql.trim();
        if (s.endsWith("/") && s.lastIndexOf('\n') == s.length() - 2) { //$NON-NLS-1$
            s = s.substring(0, s.length() - 1).trim();
        }
        if (s.endsWith(";") && !endsWithEndKeyword(s)) { //$NON-NLS-1$
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }

    private static boolean endsWithEndKeyword(String s) {
        String u = s.toUpperCase();
        if (!u.endsWith("END;")) { //$NON-NLS-1$
            return false;
        }
        int i = u.length() - 5;
        if (i < 0) {
            return true;
        }
        char c = u.charAt(i);
        return !(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#');
    }
}
