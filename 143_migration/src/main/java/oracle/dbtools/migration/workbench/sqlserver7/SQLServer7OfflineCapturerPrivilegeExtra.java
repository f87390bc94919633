package oracle.dbtools.migration.workbench.sqlserver7;

/**
 * The SQL Server 7 privilege queries of an offline capture: the ss7_ copies of sysprotects,
 * sysmembers and sysusers in the repository, of the database whose name is bound first.
 */
public class SQLServer7OfflineCapturerPrivilegeExtra extends SQLServer7AbstractCapturerPrivilegeExtra {

    public SQLServer7OfflineCapturerPrivilegeExtra() {
    }

    /** The tables' prefix: ss7_. */
    protected String getPrefix() {
        return "ss7_"; //$NON-NLS-1$
    }

    @Override
    protected String capturePrivilegesString(String databaseName) {
        String p = getPrefix();
        return "select DISTINCT case a.protecttype when 204 then 'GRANT_W_GRANT' when 205 then 'GRANT' when 206 then 'DENY' end, " //$NON-NLS-1$
                + "case a.action when 193 then 'SELECT' when 195 then 'INSERT' when 196 then 'DELETE' when 197 then 'UPDATE' " //$NON-NLS-1$
                + "when 198 then 'CREATE TABLE' when 203 then 'CREATE DATABASE' when 207 then 'CREATE VIEW' when 222 then 'CREATE PROCEDURE' " //$NON-NLS-1$
                + "when 224 then 'EXECUTE' when 228 then 'BACKUP DATABASE' when 233 then 'CREATE DEFAULT' when 235 then 'BACKUP LOG' " //$NON-NLS-1$
                + "when 236 then 'CREATE RULE' end, a.id, c.type, b.name, g.name, c.name, e.name, a.columns " //$NON-NLS-1$
                + "from " + p + "sysprotects a, " + p + "sysusers b, " + p + "sysobjects c, " + p + "sysusers g, " + p + "sysusers e, " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                + p + "sysdatabases dd where dd.name=? and dd.db_id=1 and a.db_id = dd.dbid and b.db_id = dd.dbid and c.db_id = dd.dbid " //$NON-NLS-1$
                + "and g.db_id = dd.dbid and e.db_id = dd.dbid and a.action != 26 and b.name=? and a.\"UID\" = b.\"UID\" " //$NON-NLS-1$
                + "and g.\"UID\" = a.grantor and e.\"UID\" = c.\"UID\" and c.id = a.id"; //$NON-NLS-1$
    }

    @Override
    protected String captureRoleMembershipString(String databaseName) {
        String p = getPrefix();
        return "SELECT b.name FROM " + p + "sysmembers a, " + p + "sysusers b, " + p + "sysusers c, " + p + "sysdatabases dd " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                + "WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid and b.db_id = dd.dbid and c.db_id = dd.dbid " //$NON-NLS-1$
                + "and a.memberuid = b.\"UID\" AND a.groupuid = c.\"UID\" and c.name=?"; //$NON-NLS-1$
    }
}
