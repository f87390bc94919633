package oracle.dbtools.migration.workbench.sqlserver7;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdGroupMember;
import oracle.dbtools.metadata.persistence.MdPrivilege;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * The capture of a SQL Server database's object privileges and role members, by the queries of a
 * subclass: capturePrivilegesString lists the grants to the user (or role) bound to its ? (rows:
 * GRANT/GRANT_W_GRANT/DENY, the privilege, the object's id and type, the grantee, the grantor, the
 * object and its owner, the columns), captureRoleMembershipString the members of the role bound
 * to its ?. Offline, the database's name is bound before them.
 */
public abstract class SQLServer7AbstractCapturerPrivilegeExtra {

    protected abstract String capturePrivilegesString(String databaseName);

    protected abstract String captureRoleMembershipString(String databaseName);

    /** The privileges granted to the role, else to the user, stored in the context's schema. */
    public void capturePrivileges(Connection connection, MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> roles, MdGroup role, MdUser user,
            boolean online) throws SQLException, PersistenceException {
        String grantee = role != null ? role.getGroupName() : user.getUsername();
        String db = SQLServer7AbstractCapturer.getSqlServerDatabaseToUse();
        PreparedStatement ps = prepare(connection, capturePrivilegesString(db), online, db, grantee);
        try {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                if (rs.getString(1) == null || rs.getString(2) == null) {
                    continue;
                }
                MdPrivilege privilege = new MdPrivilege((DBObjectId) context.getContextVariable("SCHEMAID"), trim(rs.getString(4)), //$NON-NLS-1$
                        "GRANT_W_GRANT".equals(rs.getString(1)) ? "GRANT" : rs.getString(1), //$NON-NLS-1$ //$NON-NLS-2$
                        rs.getString(2) + " ON " + rs.getString(8) + "." + rs.getString(7), null); //$NON-NLS-1$ //$NON-NLS-2$
                privilege.setAdminOption("GRANT_W_GRANT".equals(rs.getString(1)) ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                storer.storeObject(privilege);
            }
        } finally {
            ps.close();
        }
    }

    /** Each role's members that are users of the context's schema. */
    public void captureRoleMembership(Connection connection, MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> roles, boolean online)
            throws SQLException, PersistenceException {
        String db = SQLServer7AbstractCapturer.getSqlServerDatabaseToUse();
        DBObjectId schemaId = (DBObjectId) context.getContextVariable("SCHEMAID"); //$NON-NLS-1$
        for (MdGroup role : roles) {
            PreparedStatement ps = prepare(connection, captureRoleMembershipString(db), online, db, role.getGroupName());
            try {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    DBObjectId userId = storer.getPersistenceUtility().getIdForUser(schemaId, rs.getString(1));
                    if (userId != null) {
                        MdGroupMember member = new MdGroupMember(role.getKey());
                        member.setUserId(userId);
                        storer.storeObject(member);
                    }
                }
            } finally {
                ps.close();
            }
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, boolean online, String db, String name) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        int i = 1;
        if (!online) {
            ps.setString(i++, db);
        }
        ps.setString(i, name);
        return ps;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
