package oracle.dbtools.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

    /**
     * The object a name (NAME or OWNER.NAME, quoted or not) stands for in the current schema or the owner's, a
     * synonym's target after the schema's own objects; a schema of that name else; null when none (as the
     * older copy of this class, 059's, resolves it; a database link is not looked through).
     */
    @Override
    public Map<String, String> resolveName(String inName) {
        String[] split = inName.split("\\.");
        String owner = split.length == 2 ? scrubObjectName(split[0]) : null;
        String name = scrubObjectName(split.length == 2 ? split[1] : inName);
        Map<String, String> binds = new HashMap<String, String>();
        binds.put("NAME", name);
        binds.put("OWNER", owner);
        List<Map<String, ?>> rows = executeReturnList("select object_type,owner,object_name,rank from ("
            + " select object_type,owner,object_name,0 rank from all_objects where object_name = :NAME"
            + " and UPPER(owner) = nvl(:OWNER,UPPER(sys_context('USERENV', 'CURRENT_SCHEMA'))) and object_type not in ('SYNONYM')"
            + " union all select ao.object_type,ao.owner,ao.object_name,decode(UPPER(syn.owner), nvl(:OWNER,UPPER(sys_context('USERENV', 'CURRENT_SCHEMA'))),10,20)"
            + " from all_objects ao,all_synonyms syn where ao.owner = syn.table_owner and ao.object_name = syn.table_name and syn.synonym_name = :NAME"
            + " and (UPPER(syn.owner) = nvl(:OWNER,UPPER(sys_context('USERENV', 'CURRENT_SCHEMA'))) OR UPPER(syn.owner) = nvl(:OWNER,'PUBLIC')))"
            + " where object_type not in ('PACKAGE BODY') and rownum < 100 order by rank,"
            + " CASE object_type WHEN 'TABLE' THEN 0 WHEN 'VIEW' THEN 1 WHEN 'INDEX' THEN 2 WHEN 'PACKAGE' THEN 3 ELSE 5 END", binds);
        if (rows.isEmpty() && owner == null) { // nothing of that name: a schema so named
            binds.put("OWNER", name);
            rows = executeReturnList("select 'SCHEMA' object_type, :OWNER owner, :OWNER object_name from all_users where username = :OWNER", binds);
        }
        @SuppressWarnings("unchecked")
        Map<String, String> row = rows.isEmpty() ? null : (Map<String, String>) (Map<String, ?>) rows.get(0);
        if (row != null && row.get("OBJECT_TYPE") != null && row.get("OBJECT_TYPE").contains("TABLE PARTITION")) {
            row.put("OBJECT_TYPE", "TABLE");
        }
        return row;
    }

    /** The same, as SHOW ERRORS asks it (DBUtil's form of two arguments, which answered null: no unit was found). */
    @Override
    public Map<String, String> resolveName(String objName, boolean owner) {
        return resolveName(objName);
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
