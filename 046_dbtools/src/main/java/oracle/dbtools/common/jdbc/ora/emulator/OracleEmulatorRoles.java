package oracle.dbtools.common.jdbc.ora.emulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Roles and grants on the emulator: JavaDB makes roles and takes grants only with SQL authorization, which the
 * emulator's database has not on (every user may do all there). So CREATE ROLE, and GRANT and REVOKE of roles and of
 * privileges on objects, are kept in the dictionary's own tables ROLES and GRANTS, which its views DBA_ROLES,
 * DBA_ROLE_PRIVS, SESSION_ROLES and DBA_TAB_PRIVS read: a grant changes what the dictionary shows, not what a user
 * may do. A system privilege (CREATE PUBLIC SYNONYM, ...) is taken and not kept: each user has them all. JavaDB has
 * no tablespaces either: CREATE and DROP TABLESPACE add and remove a row of the dictionary's TABLESPACES (its files,
 * sizes and other clauses taken and not kept), which DBA_TABLESPACES and USER_TABLESPACES read. SET ROLE of the
 * session's roles is taken (ORA-01924 for another).
 */
final class OracleEmulatorRoles {

    private static final String NAME = "(?:\"[^\"]+\"|[\\w$#]+)";

    private static final Pattern CREATE_ROLE = Pattern.compile("(?is)\\s*create\\s+role\\s+(" + NAME + ")(?:\\s+not\\s+identified)?\\s*;?\\s*");

    private static final Pattern GRANT = Pattern.compile("(?is)\\s*(grant|revoke)\\s+(.+?)(?:\\s+on\\s+(?:(" + NAME + ")\\s*\\.\\s*)?(" + NAME
            + "))?\\s+(?:to|from)\\s+(.+?)(\\s+with\\s+(?:admin|grant)\\s+option)?\\s*;?\\s*");

    /** SET ROLE of roles granted to the session's user: taken, as each user may do all here. */
    static final Pattern SET_ROLE = Pattern.compile("(?is)\\s*set\\s+role\\s+(" + NAME + "(?:\\s*,\\s*" + NAME + ")*)\\s*;?\\s*");

    private static final Pattern TABLESPACE = Pattern.compile("(?is)\\s*(create|drop)\\s+((?:(?:bigfile|smallfile|temporary|undo)\\s+)*)tablespace\\s+(" + NAME
            + ")(?![\\w$#]).*");

    /** What the statement returns once its work is done: a statement that changes nothing. */
    private static final String DONE = "DELETE FROM DICTIONARY.GRANTS WHERE 1 = 0";

    private OracleEmulatorRoles() {
    }

    /** CREATE ROLE, GRANT, REVOKE or CREATE/DROP TABLESPACE done in the dictionary: a statement that changes nothing; null for any other statement. */
    static String define(Connection conn, String sql) throws SQLException {
        Matcher tablespace = TABLESPACE.matcher(sql);
        if (tablespace.matches()) {
            OracleEmulatorDictionary.create(conn);
            String name = OracleEmulatorDictionary.identifier(tablespace.group(3));
            boolean exists = exists(conn, "SELECT 1 FROM DICTIONARY.TABLESPACES WHERE TABLESPACE_NAME = ?", name);
            if (tablespace.group(1).equalsIgnoreCase("drop") != exists) {
                throw exists ? new SQLException("ORA-01543: tablespace '" + name + "' already exists", "42000", 1543)
                        : new SQLException("ORA-00959: tablespace '" + name + "' does not exist", "42000", 959);
            }
            String kind = tablespace.group(2).toUpperCase(Locale.ROOT);
            if (exists) {
                update(conn, "DELETE FROM DICTIONARY.TABLESPACES WHERE TABLESPACE_NAME = ?", name);
            } else {
                update(conn, "INSERT INTO DICTIONARY.TABLESPACES VALUES (?, ?, 'ONLINE', 'NO')", name,
                        kind.contains("TEMPORARY") ? "TEMPORARY" : kind.contains("UNDO") ? "UNDO" : "PERMANENT");
            }
            return DONE;
        }
        Matcher set = SET_ROLE.matcher(sql);
        if (set.matches()) {
            OracleEmulatorDictionary.create(conn);
            for (String name : set.group(1).split("\\s*,\\s*")) {
                if (!set.group(1).matches("(?i)none|all")
                        && !exists(conn, "SELECT 1 FROM DICTIONARY.SESSION_ROLES WHERE ROLE = ?", OracleEmulatorDictionary.identifier(name))) {
                    throw new SQLException("ORA-01924: role '" + OracleEmulatorDictionary.identifier(name) + "' not granted or does not exist", "42000", 1924);
                }
            }
            return DONE;
        }
        Matcher role = CREATE_ROLE.matcher(sql);
        Matcher grant = GRANT.matcher(sql);
        if (!role.matches() && !grant.matches()) {
            return null;
        }
        OracleEmulatorDictionary.create(conn);
        if (role.matches()) {
            String name = OracleEmulatorDictionary.identifier(role.group(1));
            if (exists(conn, "SELECT 1 FROM DICTIONARY.ROLES WHERE ROLE = ? UNION SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = ?", name, name)) {
                throw new SQLException("ORA-01921: role name '" + name + "' conflicts with another user or role name", "42000", 1921);
            }
            update(conn, "INSERT INTO DICTIONARY.ROLES (ROLE, ORACLE_MAINTAINED) VALUES (?, 'N')", name);
            return DONE;
        }
        boolean revoke = grant.group(1).equalsIgnoreCase("revoke");
        String table = grant.group(4) == null ? null : OracleEmulatorDictionary.identifier(grant.group(4));
        // an object named alone: the current schema's own, else the dictionary's (SYS's, as its views and packages)
        String owner = grant.group(3) != null ? OracleEmulatorDictionary.identifier(grant.group(3)) : table == null ? null
                : OracleEmulatorDictionary.ownTable(conn, table) ? conn.getSchema() : "SYS";
        String option = grant.group(6) == null ? "NO" : "YES";
        for (String privilege : grant.group(2).split(",")) {
            privilege = privilege.trim().replaceAll("\\s+", " ");
            privilege = table == null ? OracleEmulatorDictionary.identifier(privilege) : privilege.toUpperCase(Locale.ROOT);
            boolean isRole = table == null && exists(conn, "SELECT 1 FROM DICTIONARY.DBA_ROLES WHERE ROLE = ?", privilege);
            if (table == null && !isRole) {
                if (privilege.indexOf(' ') < 0) { // a system privilege is of several words
                    throw new SQLException("ORA-01919: role '" + privilege + "' does not exist", "42000", 1919);
                }
                continue; // a system privilege: each user has them all
            }
            for (String grantee : grant.group(5).split(",")) {
                grantee = OracleEmulatorDictionary.identifier(grantee.trim());
                String of = "DELETE FROM DICTIONARY.GRANTS WHERE GRANTEE = ? AND PRIVILEGE = ? AND ";
                int revoked = table == null ? update(conn, of + "TABLE_NAME IS NULL", grantee, privilege)
                        : update(conn, of + "OWNER = ? AND TABLE_NAME = ?", grantee, privilege, owner, table);
                if (revoke && revoked == 0) {
                    throw new SQLException(table == null ? "ORA-01951: ROLE '" + privilege + "' not granted to '" + grantee + "'"
                            : "ORA-01927: cannot REVOKE privileges you did not grant", "42000", table == null ? 1951 : 1927);
                } else if (!revoke) {
                    update(conn, "INSERT INTO DICTIONARY.GRANTS (GRANTEE, PRIVILEGE, OWNER, TABLE_NAME, GRANTOR, ADMIN_OPTION) "
                            + "VALUES (?, ?, ?, ?, ?, ?)", grantee, privilege, owner, table, conn.getMetaData().getUserName(), option);
                }
            }
        }
        return DONE;
    }

    static boolean exists(Connection conn, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    private static int update(Connection conn, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i], java.sql.Types.VARCHAR);
            }
            return ps.executeUpdate();
        }
    }
}
