package oracle.dbtools.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The {@link DBUtil} for Oracle connections; it also knows the SQL reserved words, which must be
 * quoted when used as names.
 */
final class OracleUtil extends DBUtil {
    private static final Set<String> RESERVED = Collections.unmodifiableSet(new TreeSet<String>(Arrays.asList(
        "ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY", "CHAR", "CHECK",
        "CLUSTER", "COLUMN", "COMMENT", "COMPRESS", "CONNECT", "CREATE", "CURRENT", "DATE", "DECIMAL", "DEFAULT",
        "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "EXCLUSIVE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM",
        "GRANT", "GROUP", "HAVING", "IDENTIFIED", "IMMEDIATE", "IN", "INCREMENT", "INDEX", "INITIAL", "INSERT",
        "INTEGER", "INTERSECT", "INTO", "IS", "LEVEL", "LIKE", "LOCK", "LONG", "MAXEXTENTS", "MINUS", "MLSLABEL",
        "MODE", "MODIFY", "NOAUDIT", "NOCOMPRESS", "NOT", "NOWAIT", "NULL", "NUMBER", "OF", "OFFLINE", "ON",
        "ONLINE", "OPTION", "OR", "ORDER", "PCTFREE", "PRIOR", "PUBLIC", "RAW", "RENAME", "RESOURCE", "REVOKE",
        "ROW", "ROWID", "ROWNUM", "ROWS", "SELECT", "SESSION", "SET", "SHARE", "SIZE", "SMALLINT", "START",
        "SUCCESSFUL", "SYNONYM", "SYSDATE", "TABLE", "THEN", "TO", "TRIGGER", "UID", "UNION", "UNIQUE", "UPDATE",
        "USER", "VALIDATE", "VALUES", "VARCHAR", "VARCHAR2", "VIEW", "WHENEVER", "WHERE", "WITH")));

    OracleUtil(String cname, Connection conn) {
        super(cname, conn);
    }

    /** The reserved words, in upper case. */
    static Set<String> getReservedWords() {
        return RESERVED;
    }

    /**
     * The lines DBMS_OUTPUT holds for the session, each ending in a new line; a lone new line when
     * there are none (or the database has no DBMS_OUTPUT).
     */
    @Override
    public String getDBMSOUTPUT() {
        StringBuilder lines = new StringBuilder();
        try (CallableStatement cs = m_conn.prepareCall("begin dbms_output.get_line(?, ?); end;")) { //$NON-NLS-1$
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.registerOutParameter(2, Types.INTEGER);
            while (true) {
                cs.execute();
                if (cs.getInt(2) != 0) {
                    break;
                }
                String line = cs.getString(1);
                lines.append(line == null ? "" : line).append('\n'); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            LOGGER.fine(e.getMessage());
        }
        return lines.length() == 0 ? "\n" : lines.toString(); //$NON-NLS-1$
    }

    /** True while the session answers. */
    @Override
    protected boolean isOracleConnectionAlive() {
        try {
            return !m_conn.isClosed() && m_conn.isValid(10);
        } catch (SQLException e) {
            return false;
        }
    }
}
